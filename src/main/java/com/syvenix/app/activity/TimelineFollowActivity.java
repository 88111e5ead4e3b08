/*
 * Shows a sortable, letter-sectioned list of users, either as a browse list that opens a user's
 * timeline or as a multi-select picker that returns chosen user ids. onCreate picks the mode from
 * intent extras and the stored user role, then fires one of two Volley GET requests. Each request
 * parses its response into UserInfo objects, sorts them with CharComparator and hands them to
 * TimelineFollowAdapter, which builds section indices for sticky headers and the side index. The
 * activity and adapter share the adapter's selection set: row checkboxes and the select-all box
 * both change it, and the done button reads it to build the result intent.
 */
package com.syvenix.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvenix.app.R;
import com.syvenix.app.base.BaseActivity;
import com.syvenix.app.network.timeline.UserInfo;
import com.syvenix.app.network.timeline.User_Info;
import com.syvenix.app.utils.CharacterParser;
import com.syvenix.app.utils.GsonHandler;
import com.syvenix.app.utils.HttpUtil;
import com.syvenix.app.utils.SpHandler;
import com.syvenix.app.utils.StringUtil;
import com.syvenix.app.view.CircleImageView;
import com.syvenix.app.view.IndexView;
import com.syvenix.app.view.ToolBarView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Handles the toolbar done button through onClick and the select-all checkbox through
 * onCheckedChanged; row events come back from the adapter through onTimelineFollowClick.
 */
public class TimelineFollowActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Doubles as the viewId that onTimelineFollowClick uses for a plain row tap.
     */
    private final static int TIMELINE_FOLLOW_NORMAL = 0;
    private final static int TIMELINE_FOLLOW_SELECT = 1;

    /**
     * Sorted list shared with the adapter through setItems, so indexes into it match list
     * positions; null until the first successful response.
     */
    private List<UserInfo> mFollows;
    private TimelineFollowAdapter mFollowAdapter;
    private StickyListHeadersListView mFollowList;

    private View mEmptyView;
    private ToolBarView mToolBar;

    // follow select page
    private TextView mSelectCount;
    /**
     * Only found and wired when role is 3 and the select mode is active; elsewhere it stays null.
     */
    private CheckBox mAllCheckBox;
    private String mName;
    /**
     * In select mode this id's row is shown pre-checked and locked, and it is left out of every
     * selection.
     */
    private String mUid;
    /**
     * Becomes TIMELINE_FOLLOW_SELECT only when both the name and uid extras are non-empty.
     */
    private int mMode = TIMELINE_FOLLOW_NORMAL;

    /**
     * Request code for opening a user's timeline; a RESULT_OK reply triggers a list reload.
     */
    private final static int REQUEST_CODE_RELOAD = 5555;

    /**
     * Orders users so names whose first char from CharacterParser is outside 'A'..'Z' come first,
     * letters after; within each group it orders by that char, then by the full name. Example:
     * first chars '#' and 'B' give -1 for '#', putting it first; 'C' against 'B' gives 1; two 'B'
     * names fall back to String.compareTo. This keeps every first char contiguous, which
     * getHeaderId and getSectionIndices depend on.
     */
    public class CharComparator implements Comparator<UserInfo> {
        @Override
        public int compare(UserInfo lhs, UserInfo rhs) {
            char LhsLetter = CharacterParser.getInstance().getFirstChar(lhs.name);
            char RhsLetter = CharacterParser.getInstance().getFirstChar(rhs.name);

            boolean isLhsLetter = false;
            boolean isRhsLetter = false;
            if (LhsLetter >= 'A' && LhsLetter <= 'Z') {
                isLhsLetter = true;
            }

            if (RhsLetter >= 'A' && RhsLetter <= 'Z') {
                isRhsLetter = true;
            }


            if (isLhsLetter && !isRhsLetter) {
                return 1;
            } else if (!isLhsLetter && isRhsLetter) {
                return -1;
            } else {
                if (LhsLetter == RhsLetter) {
                    return lhs.name.compareTo(rhs.name);
                } else {
                    return LhsLetter - RhsLetter;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Select mode needs both extras; a caller passing only one gets the plain browse list.
        Intent intent = getIntent();
        if(intent != null) {
            mName = intent.getStringExtra("name");
            mUid = intent.getStringExtra("uid");

            if(!TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mUid)) {
                mMode = TIMELINE_FOLLOW_SELECT;
            }
        }

        if(mMode == TIMELINE_FOLLOW_SELECT) {
            // The theme has to be set before setContentView, otherwise the inflated views would
            // not pick it up.
            setTheme(R.style.PopGreenTheme);
        }

        setContentView(R.layout.activity_timeline_follow);

        mToolBar = (ToolBarView) findViewById(R.id.tool_bar_view);
        mToolBar.getOperator1().setVisibility(View.GONE);
        mEmptyView = findViewById(R.id.empty_view);
        mFollowAdapter = new TimelineFollowAdapter(this);
        mFollowList = (StickyListHeadersListView) findViewById(R.id.lv_timeline_follow_list);
        mFollowList.setDivider(new ColorDrawable(getResources().getColor(R.color.divider_line_color)));
        mFollowList.setDividerHeight(1);
        mFollowList.setVerticalScrollBarEnabled(false);
        mFollowList.setEmptyView(mEmptyView);
        // The empty view appears whenever the adapter reports zero items, so it doubles as the
        // loading and error area until setItems is called.
        mFollowList.setAdapter(mFollowAdapter);


        TextView selectIndexView = (TextView) findViewById(R.id.tv_select_index);
        IndexView indexView = (IndexView) findViewById(R.id.ll_index);
        // The side index is tied to the list and the letter popup; it relies on the adapter's
        // SectionIndexer methods, which read arrays built in setItems.
        indexView.init(mFollowList, selectIndexView);

        // Role 3 loads the student list and is the only path that configures the picker UI; other
        // roles always get the followed-users list in browse mode, whatever the extras say.
        if(SpHandler.getInstance(this).getInteger("user_role") == 3) {
            if(mMode == TIMELINE_FOLLOW_SELECT) {
                mToolBar.getTitle().setText("选择学生");
                mToolBar.getBack().setImageDrawable(getResources().getDrawable(R.mipmap.toolbar_close_n));
                mToolBar.getOperator1().setVisibility(View.VISIBLE);
                mToolBar.getOperator1().setImageDrawable(getResources().getDrawable(R.mipmap.toolbar_done_g));
                mToolBar.getOperator1().setOnClickListener(this);

                findViewById(R.id.ll_timeline_follow_bottom).setVisibility(View.VISIBLE);
                mSelectCount = (TextView) findViewById(R.id.tv_timeline_follow_count);
                // Starts the counter at zero; later updates come only from onTimelineFollowClick.
                mSelectCount.setText(getString(R.string.timeline_follow_selected, 0));
                mAllCheckBox = (CheckBox) findViewById(R.id.cb_timeline_follow_all);
                mAllCheckBox.setOnCheckedChangeListener(this);

                // The mode must reach the adapter before any row is inflated, since recycled rows
                // are assumed to match the layout for the current mode.
                mFollowAdapter.setMode(mMode);
                mFollowAdapter.setUid(mUid);
            } else {
                mToolBar.getTitle().setText("我的学生");
                mFollowAdapter.setMode(mMode);
            }

            // The title set here is overwritten with a count once the request succeeds.
            studentListRequestForRole3();
        } else {
            mToolBar.getTitle().setText("我的关注");
            followRequestForRole12();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_operator1:
                // An empty selection does nothing, so the picker stays open; otherwise the set is
                // copied into an ArrayList under "select_result" and returned with RESULT_OK.
                if(mFollowAdapter.getSelects().size() > 0) {
                    Intent intent = new Intent();
                    List selectedList = Arrays.asList(mFollowAdapter.getSelects().toArray(new String[0]));
                    ArrayList<String> result = new ArrayList<>(selectedList);
                    intent.putStringArrayListExtra("select_result", result);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking selects every loaded uid except mUid, whose row is always shown checked;
        // unchecking clears the set. notifyDataSetChanged rebinds the visible rows so their
        // checkboxes follow the set.
        if(isChecked) {
            if(mFollows != null) {
                mFollowAdapter.getSelects().clear();
                for(UserInfo info : mFollows) {
                    if(!info.uid.equals(mUid)) {
                        mFollowAdapter.getSelects().add(info.uid);
                    }
                }
                mFollowAdapter.notifyDataSetChanged();
            }
        } else {
            mFollowAdapter.getSelects().clear();
            mFollowAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives row events from the adapter: viewId TIMELINE_FOLLOW_NORMAL is a row tap in browse
     * mode, R.id.cb_follow_check is a checkbox change in select mode.
     */
    public void onTimelineFollowClick(int viewId, int position) {
        switch (viewId) {
            case TIMELINE_FOLLOW_NORMAL:
                UserInfo info = mFollows.get(position);
                Intent intent = new Intent(this, TimelineActivity.class);
                intent.putExtra("name", info.name);
                intent.putExtra("uid", info.uid);
                intent.putExtra("status", info.status);
                if(info.attributes != null && info.attributes.school != null) {
                    // Prefers the Chinese school name and falls back to the English one; with no
                    // school data a fixed placeholder is sent, matching what the row shows.
                    intent.putExtra("school", !TextUtils.isEmpty(info.attributes.school.zh_name) ? info.attributes.school.zh_name :
                            info.attributes.school.en_name);
                } else {
                    intent.putExtra("school", "暂无");
                }

                startActivityForResult(intent, REQUEST_CODE_RELOAD);
                break;

            case R.id.cb_follow_check:
                // The listener is detached while the box is set in code, otherwise
                // onCheckedChanged would run and select or clear everything.
                mAllCheckBox.setOnCheckedChangeListener(null);
                // The count is compared with one less than the list size because the mUid row is
                // shown checked but is never in the set. Example: five users including mUid and
                // four selected gives 4 == 5 - 1, so the box turns on.
                if(mFollowAdapter.getSelects().size() == mFollows.size() - 1) {
                    mAllCheckBox.setChecked(true);
                } else {
                    mAllCheckBox.setChecked(false);
                }
                mAllCheckBox.setOnCheckedChangeListener(this);
                mSelectCount.setText(getString(R.string.timeline_follow_selected, mFollowAdapter.getSelects().size()));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                // A RESULT_OK return from the timeline screen reloads whichever list the current
                // role uses.
                case REQUEST_CODE_RELOAD:
                    if(SpHandler.getInstance(this).getInteger("user_role") == 3) {
                        studentListRequestForRole3();
                    } else {
                        followRequestForRole12();
                    }
                    break;
            }
        }
    }

    /**
     * Both requests pass this activity as their Volley error listener, so any network or server
     * error ends here and shows the retry view.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        showEmptyView(null);
    }

    /**
     * A non-empty tip shows that text as a plain message; null shows the text as a retry button
     * that restores the spinner and reissues the role's request.
     */
    private void showEmptyView(String tip) {
        if(!TextUtils.isEmpty(tip)) {
            mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.VISIBLE);
            ((TextView)mEmptyView.findViewById(R.id.empty_view_text)).setText(tip);
        } else {
            mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.VISIBLE);
            mEmptyView.findViewById(R.id.empty_view_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.VISIBLE);
                    mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.GONE);
                    // The role is read again on each tap, so the retry uses the same branch
                    // onCreate chose.
                    if(SpHandler.getInstance(TimelineFollowActivity.this).getInteger("user_role") == 3) {
                        studentListRequestForRole3();
                    } else {
                        followRequestForRole12();
                    }
                }
            });
        }
    }

    /**
     * Expects the body to be a bare JSON array of UserInfo objects; a non-empty result sets the
     * counted title, sorts the list and passes it to the adapter, and an empty one shows a
     * message.
     */
    private void followRequestForRole12() {
        String url = HttpUtil.getUrl(this, "timeline/follow", null);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "onResponse = " + response);

                try {
                    JSONArray array = new JSONArray(response);
                    mFollows = GsonHandler.getInstance().parseJson2List(array, UserInfo.class);
                    // setItems is only reached with at least one item, which getSectionIndices
                    // needs since it reads item 0.
                    if(mFollows != null && mFollows.size() > 0) {
                        mToolBar.getTitle().setText(String.format("我的关注(%d人)", mFollows.size()));
                        Collections.sort(mFollows, new CharComparator());
                        mFollowAdapter.setItems(mFollows);
                    } else {
                        showEmptyView("无关注学生");
                    }
                } catch (Exception e) {
                    // If parsing fails, the list is left as it was and the retry view is shown.
                    e.printStackTrace();
                    showEmptyView(null);
                }

            }
        }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();

                header.put("x-access-token", SpHandler.getInstance(TimelineFollowActivity.this).getString("token"));
                header.put("x-access-from", "app");
                header.put("x-language", "zh");

                Log.v(TAG, "header = " + header.keySet().toString());

                return header;
            }
        };

        // When HttpUtil.addRequest returns false no response will come, so the retry view is shown
        // straight away instead of leaving the spinner running.
        if(!HttpUtil.addRequest(this, request)) {
            showEmptyView(null);
        }
    }

    /**
     * Expects a JSON object whose "items" array holds User_Info entries; these are converted to
     * UserInfo so the sorting and the adapter can stay the same for both roles.
     */
    private void studentListRequestForRole3() {
        String url = HttpUtil.getUrl(this, "timeline/student", null);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "onResponse = " + response);

                try {
                    JSONArray array = new JSONObject(response).getJSONArray("items");
                    List<User_Info> students = GsonHandler.getInstance().parseJson2List(array, User_Info.class);

                    if(students != null && students.size() > 0) {
                        // The count comes from the parsed list before conversion; the conversion
                        // keeps one entry per student, so the number matches.
                        mToolBar.getTitle().setText(String.format("我的学生(%d人)", students.size()));
                        mFollows = User_Info2UserInfo(students);
                        Collections.sort(mFollows, new CharComparator());
                        mFollowAdapter.setItems(mFollows);
                    } else {
                        showEmptyView("请到官网campus-portal.example添加学生");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showEmptyView(null);
                }

            }
        }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();

                header.put("x-access-token", SpHandler.getInstance(TimelineFollowActivity.this).getString("token"));
                header.put("x-access-from", "app");
                header.put("x-language", "zh");

                Log.v(TAG, "header = " + header.keySet().toString());

                return header;
            }
        };

        if(!HttpUtil.addRequest(this, request)) {
            showEmptyView(null);
        }
    }

    /**
     * Maps each User_Info to a UserInfo in the same order. Missing nested objects never cause a
     * null dereference: the name falls back to an empty string, and the avatar URL and attributes
     * fall back to null. Example: a student with user_id 42 and no user_info gets uid "42" and
     * name "".
     */
    private List<UserInfo> User_Info2UserInfo(List<User_Info> follows) {
        List<UserInfo> list = new LinkedList<>();
        for(User_Info temp : follows) {
            UserInfo info = new UserInfo();
            info.uid = String.valueOf(temp.user_id);
            info.name = (temp.user_info != null && !TextUtils.isEmpty(temp.user_info.name)) ? temp.user_info.name : "";
            info.header = (temp.user != null && temp.user.attributes != null && !TextUtils.isEmpty(temp.user.attributes.header)) ?
                    temp.user.attributes.header : null;
            info.attributes = temp.user != null ? temp.user.attributes : null;
            info.lastUpdate = temp.lastUpdate;
            info.status = temp.status;

            list.add(info);
        }

        return list;
    }

    /**
     * Binds the sorted users to rows, gives sticky headers from each name's first char, and serves
     * sections for the side index. The section arrays are rebuilt only in setItems, so any other
     * change to the list leaves them stale.
     */
    public class TimelineFollowAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

        /**
         * Shared with the activity through getSelects; holds uids of checked rows, and a HashSet
         * keeps repeated checks of one uid from counting twice.
         */
        private Set<String> mSelects;

        private final static int TIMELINE_FOLLOW_NORMAL = 0;
        private final static int TIMELINE_FOLLOW_SELECT = 1;

        private List<UserInfo> mItems;
        private final Context mContext;
        private int[] mSectionIndices;
        private Character[] mSectionLetters;
        private LayoutInflater mInflater;
        private int mMode = TIMELINE_FOLLOW_NORMAL;
        private String mUid;

        public TimelineFollowAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mSelects = new HashSet<>();
        }

        /**
         * Rebuilds the section arrays before notifying the list, so header and index lookups
         * during the redraw see the new data. The list must not be empty.
         */
        public void setItems(List<UserInfo> items) {
            mItems = items;
            mSectionIndices = getSectionIndices();
            mSectionLetters = getSectionLetters();
            notifyDataSetChanged();
        }

        public void setMode(int mode) {
            mMode = mode;
        }

        public void setUid(String uid) {
            mUid = uid;
        }

        public Set getSelects() {
            return mSelects;
        }

        /**
         * Walks the sorted list and records each position where the first char changes. Example:
         * first chars A, A, B, B, B, D give [0, 2, 5]. Because the list is sorted first, each char
         * starts exactly one section.
         */
        private int[] getSectionIndices() {
            ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
            char lastFirstChar = CharacterParser.getInstance().getFirstChar(mItems.get(0).name);
            sectionIndices.add(0);
            for (int i = 1; i < mItems.size(); i++) {
                if (CharacterParser.getInstance().getFirstChar(mItems.get(i).name) != lastFirstChar) {
                    lastFirstChar = CharacterParser.getInstance().getFirstChar(mItems.get(i).name);
                    sectionIndices.add(i);
                }
            }
            int[] sections = new int[sectionIndices.size()];
            for (int i = 0; i < sectionIndices.size(); i++) {
                sections[i] = sectionIndices.get(i);
            }
            return sections;
        }

        /**
         * Builds a parallel array with the first char at each section start; for the example
         * above, [A, B, D].
         */
        private Character[] getSectionLetters() {
            Character[] letters = new Character[mSectionIndices.length];
            for (int i = 0; i < mSectionIndices.length; i++) {
                letters[i] = CharacterParser.getInstance().getFirstChar(mItems.get(mSectionIndices[i]).name);
            }
            return letters;
        }

        @Override
        public int getCount() {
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

        /**
         * Inflates the check layout or the plain layout depending on mode and caches its views in
         * a ViewHolder. In the plain layout check is null, so select-mode code must not run
         * against it.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                if(mMode == TIMELINE_FOLLOW_SELECT) {
                    convertView = mInflater.inflate(R.layout.view_follow_check_item, parent, false);

                    holder.userHead = (CircleImageView) convertView.findViewById(R.id.iv_follow_user_head);
                    holder.userName = (TextView) convertView.findViewById(R.id.tv_follow_user_name);
                    holder.school = (TextView) convertView.findViewById(R.id.tv_follow_school);
                    holder.check = (CheckBox) convertView.findViewById(R.id.cb_follow_check);
                } else {
                    convertView = mInflater.inflate(R.layout.view_follow_item, parent, false);

                    holder.userHead = (CircleImageView) convertView.findViewById(R.id.iv_follow_user_head);
                    holder.userName = (TextView) convertView.findViewById(R.id.tv_follow_user_name);
                    holder.school = (TextView) convertView.findViewById(R.id.tv_follow_school);
                    holder.time = (TextView) convertView.findViewById(R.id.tv_follow_time);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final UserInfo info = mItems.get(position);
            if(mMode == TIMELINE_FOLLOW_SELECT) {
                // The mUid row gets its listener removed before it is checked, so the forced check
                // never adds that uid to the set; row and checkbox are disabled so it cannot be
                // unticked.
                if(info.uid.equals(mUid)) {
                    convertView.findViewById(R.id.ll_follow_list_check_item).setEnabled(false);
                    convertView.findViewById(R.id.ll_follow_list_check_item).setOnClickListener(null);
                    holder.check.setOnCheckedChangeListener(null);
                    holder.check.setChecked(true);
                    holder.check.setEnabled(false);
                } else {
                    convertView.findViewById(R.id.ll_follow_list_check_item).setEnabled(true);
                    // Tapping anywhere on the row flips the checkbox, which then runs the listener
                    // below.
                    convertView.findViewById(R.id.ll_follow_list_check_item).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.check.setChecked(!holder.check.isChecked());
                        }
                    });
                    // The listener is attached before the state is restored from mSelects, so a
                    // recycled checkbox whose old state differs fires it; the add or remove then
                    // matches the set and onTimelineFollowClick refreshes the counter and the
                    // select-all box.
                    holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if(isChecked) {
                                mSelects.add(info.uid);
                            } else {
                                mSelects.remove(info.uid);
                            }
                            onTimelineFollowClick(R.id.cb_follow_check, position);
                        }
                    });
                    holder.check.setEnabled(true);
                    if(mSelects.contains(info.uid)) {
                        holder.check.setChecked(true);
                    } else {
                        holder.check.setChecked(false);
                    }
                }
            } else {
                // The position is captured in the click listener at bind time, so a recycled row
                // always reports its latest position.
                convertView.findViewById(R.id.ll_follow_list_item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTimelineFollowClick(TIMELINE_FOLLOW_NORMAL, position);
                    }
                });
                holder.time.setText(StringUtil.prettyDateWithReference(info.lastUpdate));
            }

            String header = null;
            // An empty URL is turned into null so Picasso shows the placeholder instead of trying
            // to load an empty path.
            header = !TextUtils.isEmpty(info.header) ? info.header : null;
            Picasso.with(mContext).load(header).placeholder(R.mipmap.default_head_g)
                    .into(holder.userHead);

            // the check item layout has no time view
            if(info.status == 1) {
                holder.userName.setText(info.name);
                holder.userName.setTextColor(mContext.getResources().getColor(R.color.text_primary_color));
                holder.school.setTextColor(mContext.getResources().getColor(R.color.text_secondary_color));
                if(holder.time != null) {
                    holder.time.setTextColor(mContext.getResources().getColor(R.color.text_secondary_color));
                }
            } else {
                holder.userName.setText(info.name + "(停用)");
                holder.userName.setTextColor(mContext.getResources().getColor(R.color.text_third_color));
                holder.school.setTextColor(mContext.getResources().getColor(R.color.text_third_color));
                if(holder.time != null) {
                    holder.time.setTextColor(mContext.getResources().getColor(R.color.text_third_color));
                }
            }

            // Same school fallback as the intent sent in onTimelineFollowClick, so the list and
            // the timeline screen agree.
            if(info.attributes != null && info.attributes.school != null) {
                String s = !TextUtils.isEmpty(info.attributes.school.zh_name) ? info.attributes.school.zh_name :
                        info.attributes.school.en_name;
                holder.school.setText(s);
            } else {
                holder.school.setText("暂无");
            }

            return convertView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = mInflater.inflate(R.layout.view_follow_section, parent, false);
                holder.text = (TextView) convertView.findViewById(R.id.tv_follow_section_name);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            //set header text as first char in name
            String firstChar = CharacterParser.getInstance().getFirstString(mItems.get(position).name);
            holder.text.setText(firstChar);

            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // The first char is widened to a long; rows with the same id share one sticky header,
            // which works because sorting keeps them adjacent.
            return CharacterParser.getInstance().getFirstChar(mItems.get(position).name);
        }


        @Override
        public int getPositionForSection(int section) {
            if (mSectionIndices.length == 0) {
                return 0;
            }

            if (section >= mSectionIndices.length) {
                section = mSectionIndices.length - 1;
            } else if (section < 0) {
                section = 0;
            }
            return mSectionIndices[section];
        }

        @Override
        public int getSectionForPosition(int position) {
            for (int i = 0; i < mSectionIndices.length; i++) {
                if (position < mSectionIndices[i]) {
                    return i - 1;
                }
            }
            return mSectionIndices.length - 1;
        }

        @Override
        public Object[] getSections() {
            // Gives the side index the letters from setItems; it is null until data has arrived.
            return mSectionLetters;
        }

        class HeaderViewHolder {
            TextView text;
        }

        class ViewHolder {
            CircleImageView userHead;
            TextView userName, school, time;
            CheckBox check;
        }
    }
}
