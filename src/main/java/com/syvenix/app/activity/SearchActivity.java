/*
 * Offers live school-name suggestions while the user types, and starts a full search on demand.
 * Each non-empty text change posts the text as a "keyword" JSON body to the school/name endpoint.
 * The parsed SchoolFast list then replaces the rows of FastListAdapter. Only the latest request is
 * held in mRequest, and each new one cancels the last. The response also sets mShowEnglish, which
 * the adapter reads when binding rows. Tapping a row opens SchoolDetailActivity with that school's
 * id. The search button or the keyboard's search action opens SchoolListActivity for a result, and
 * a RESULT_OK return closes this screen as well.
 */
package com.syvenix.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvenix.app.R;
import com.syvenix.app.base.BaseActivity;
import com.syvenix.app.network.school.SchoolFast;
import com.syvenix.app.utils.ComUtil;
import com.syvenix.app.utils.GsonHandler;
import com.syvenix.app.utils.HttpUtil;
import com.syvenix.app.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

	public static String TAG;

	private EditText mSearchEt;
	private ListView mFastList;

	private FastListAdapter mFastAdapter;

	/**
	 * Holds the most recent suggestion request, so the next keystroke or clearing the box can
	 * cancel it.
	 */
	private StringRequest mRequest;

	/**
	 * Written by the response handler and read by getView on every bind, so a single response
	 * switches every visible row's language. It starts true, so rows show English names until a
	 * response decides otherwise.
	 */
	private boolean mShowEnglish = true;

	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			Log.v(TAG, "beforeTextChanged:" + s.toString());
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Log.v(TAG, "onTextChanged:" + s.toString());
			String key = s.toString();
			// Empty text clears the suggestions locally without a request, and cancels any request
			// still in flight, so its response cannot refill the list.
			if (!TextUtils.isEmpty(key)) {
				fastRequest(key);
			} else {
				if (mRequest != null) {
					mRequest.cancel();
				}
				List<SchoolFast> items = new LinkedList<>();
				mFastAdapter.setItems(items);
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.v(TAG, "afterTextChanged:" + s.toString());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setSupportSwipeBack(false);
		super.onCreate(savedInstanceState);
		TAG = getClass().getSimpleName();
		setContentView(R.layout.activity_search);

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_operator1).setOnClickListener(this);
		mSearchEt = (EditText)findViewById(R.id.et_search);
		mSearchEt.setOnEditorActionListener(this);
		mSearchEt.addTextChangedListener(mTextWatcher);
		mFastList = (ListView)findViewById(R.id.lv_school_list_fast);
		mFastAdapter = new FastListAdapter(this);
		mFastList.setAdapter(mFastAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v(TAG, "onResume:" + TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v(TAG, "onPause:" + TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_operator1:
				startSearch();
				break;
		}
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			startSearch();
		}
		// Returning false leaves the action unconsumed, so the editor's default handling still
		// runs after startSearch.
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// Matches the request code passed in startSearch. Other codes and non-OK results
				// leave this screen open.
				case 99:
					finish();
					break;
			}
		}
	}

	private void fastRequest(final String key) {
		// Volley does not deliver responses for cancelled requests, so a slower reply to an older
		// prefix cannot overwrite newer suggestions.
		if ((mRequest != null) && (!mRequest.isCanceled())) {
			mRequest.cancel();
			mRequest = null;
		}

		// The body is built later in getBody from the captured key, and the URL comes from
		// HttpUtil with no extra parameters.
		mRequest = new StringRequest(Request.Method.POST, HttpUtil.getUrl(this, "school/name", null),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.v(TAG, "onResponse = " + response);
						try {
							JSONArray jsonArray = new JSONArray(response);
							List<SchoolFast> items = GsonHandler.getInstance().parseJson2List(jsonArray, SchoolFast.class);
							// A null parse result keeps the current rows, while an empty list
							// clears them.
							if (items != null) {
								if (!items.isEmpty()) {
									SchoolFast first = items.get(0);
									// Only the first item decides the language for the whole list.
									// For example, if "Har" is found in the first item's en_name
									// "Harvard University", rows show English. If the key is found
									// only in zh_name, rows show Chinese. If it matches neither,
									// StringUtil.isChinese(key) chooses.
									if (first.en_name != null && first.en_name.contains(key))
										mShowEnglish = true;
									else if (first.zh_name != null && first.zh_name.contains(key))
										mShowEnglish = false;
									else if (StringUtil.isChinese(key))
										mShowEnglish = false;
									else
										mShowEnglish = true;
								}

								mFastAdapter.setItems(items);
							}
						} catch (Exception e) {
							// Malformed JSON or a parsing failure leaves the list as it was.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Failures are only logged, so the previous suggestions stay on screen.
				Log.v(TAG, "fast fail");
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<>();
				headers.put("x-access-from", "app");
				headers.put("x-language", "zh");
				Log.v(TAG, "header = " + headers.keySet().toString());
				return headers;
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("keyword", key);
				JSONObject jsonObject = new JSONObject(params);
				Log.v(TAG, "body = " + jsonObject.toString());
				// String.getBytes() uses the platform default charset, which is UTF-8 on Android,
				// so Chinese keywords are sent as UTF-8.
				return jsonObject.toString().getBytes();
			}
		};
		HttpUtil.addRequest(this, mRequest);
	}

	private void startSearch() {
		MobclickAgent.onEvent(this, "search_view_click");
		ComUtil.hideSoftKeyboard(this, mSearchEt);

		// The text is trimmed, so input made only of whitespace shows the toast instead of opening
		// a search.
		String keyword = mSearchEt.getText().toString().trim();
		if (!TextUtils.isEmpty(keyword)) {
			Intent intent = new Intent(this, SchoolListActivity.class);
			intent.putExtra("keyword", keyword);
			startActivityForResult(intent, 99); // 返回RESULT_OK时直接finish
		} else {
			Toast.makeText(this, "请输入你要搜索都关键字", Toast.LENGTH_SHORT).show();
		}
	}

	/* 智能提示列表适配器 */
	public class FastListAdapter extends BaseAdapter {
		private List<SchoolFast> mItems;
		private Context mContext;

		public FastListAdapter(Context context) {
			this.mContext = context;
		}

		/**
		 * Stores the caller's list reference rather than a copy, and redraws the ListView at once.
		 */
		public void setItems(List<SchoolFast> items) {
			this.mItems = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Before the first setItems, mItems is null, so the list reports zero rows.
			return mItems != null ? mItems.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SchoolFast fast = mItems.get(position);
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_string_list_item, null);
				holder.title = (TextView)convertView.findViewById(R.id.tv_string_list_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			// The listener is set again on every bind, so a recycled row opens the school now
			// shown in it, not the one it showed before.
			convertView.findViewById(R.id.ll_string_list_item).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 带参数跳转到对应学校的详情页
					Intent intent = new Intent(mContext, SchoolDetailActivity.class);
					intent.putExtra("school_uid", fast.id);
					mContext.startActivity(intent);
				}
			});

			// 根据不同关键字，显示不同语言都搜索结果
			if (mShowEnglish) {
				// Either branch falls back to the other name when the preferred one is null or
				// empty.
				holder.title.setText(!TextUtils.isEmpty(fast.en_name) ? fast.en_name : fast.zh_name);
			} else {
				holder.title.setText(!TextUtils.isEmpty(fast.zh_name) ? fast.zh_name : fast.en_name);
			}

			return convertView;
		}

		class ViewHolder {
			TextView title;
		}
	}
}
