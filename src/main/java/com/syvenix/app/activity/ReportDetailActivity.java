/*
 * Loads one monthly report by the id passed in the launching intent and shows it as a single
 * scrolling list. onCreate wires the list to an empty view and starts a Volley GET. On success the
 * JSON is parsed into a Report, transcript items are paired into score rows, a header is added,
 * and then the adapter is attached. The adapter flattens the report's sections into typed row
 * descriptors and reads mReport and mScores when rendering, so both must be filled before it is
 * built. Parse failures and network failures show a tap-to-retry empty view that repeats the same
 * request.
 */
package com.syvenix.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvenix.app.R;
import com.syvenix.app.base.BaseActivity;
import com.syvenix.app.network.report.Name_Value_Point;
import com.syvenix.app.network.report.Report;
import com.syvenix.app.utils.DataFormatUtil;
import com.syvenix.app.utils.GsonHandler;
import com.syvenix.app.utils.HttpUtil;
import com.syvenix.app.utils.SpHandler;
import com.syvenix.app.utils.StringUtil;
import com.syvenix.app.view.PhotoGirdView;
import com.syvenix.app.view.ToolBarView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ReportDetailActivity extends BaseActivity {
    /**
     * getLongExtra falls back to 0 when the "report_id" extra is absent, so the request is then
     * made for id 0 rather than failing here.
     */
    private Long mReportId;
    private String mSchool;
    /**
     * Stays null until a response parses; the header, mScores and every adapter row read from it.
     */
    private Report mReport;
    private ListView mReportListView;
    private ReportDetailAdapter mReportAdapter;

    /**
     * Each map always holds "lNameValue" and holds "rNameValue" only when a second item exists for
     * that row.
     */
    private List<Map> mScores;
    private View mEmptyView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);
        Intent intent = getIntent();
        // With no intent nothing is requested and the list keeps no adapter.
        if (intent != null) {
            mReportId = intent.getLongExtra("report_id", 0);
            mSchool = intent.getStringExtra("school");
            mReportListView = (ListView) findViewById(R.id.lv_report_detail_list);
            mEmptyView = findViewById(R.id.empty_view);
            // AdapterView shows the empty view while the adapter is null, so it stands in for the
            // list during loading and after failures.
            mReportListView.setEmptyView(mEmptyView);
            reportRequest(mReportId);
        }
    }

    private void initHeader() {
        ToolBarView toolBarView = (ToolBarView) findViewById(R.id.tool_bar_view);
        // The toolbar title is the report's month followed by a fixed suffix.
        toolBarView.getTitle().setText(mReport.month + "份报告");

        View header = LayoutInflater.from(this).inflate(R.layout.view_report_detail_header, null);
        ((TextView) (header.findViewById(R.id.tv_report_header_school))).setText(mSchool);
        ((TextView) (header.findViewById(R.id.tv_report_header_time))).setText("发布日期" + StringUtil.getFullDate(mReport.create_time));
        // Called from onResponse before setAdapter, because older ListView versions reject
        // addHeaderView once an adapter is set.
        mReportListView.addHeaderView(header);
    }


    /**
     * A non-empty tip shows that message and attaches no click handler. A null or empty tip turns
     * the empty-view text into a retry control that shows the progress bar again and re-sends the
     * request.
     */
    private void showEmptyView(String tip) {
        if (!TextUtils.isEmpty(tip)) {
            mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.VISIBLE);
            ((TextView) (mEmptyView.findViewById(R.id.empty_view_text))).setText(tip);
        } else {
            mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.VISIBLE);
            // setOnClickListener replaces any earlier listener, so repeated failures never stack
            // retry handlers.
            mEmptyView.findViewById(R.id.empty_view_text).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mEmptyView.findViewById(R.id.empty_view_progress_bar).setVisibility(View.VISIBLE);
                    mEmptyView.findViewById(R.id.empty_view_text).setVisibility(View.GONE);
                    reportRequest(mReportId);
                }
            });
        }
    }

    private void reportRequest(Long reportId) {
        // No query parameters are passed, so only the id in the path selects the report.
        Map<String, String> params = null;
        StringRequest reportRequest = new StringRequest(Request.Method.GET, HttpUtil.getUrl(this, "month-report/detail/" + reportId.toString(), params), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley delivers this callback on the main thread, which is why the views below
                // can be touched directly.
                Log.v(TAG, "onResponse = " + response);
                try {
                    // Any exception here, including from handleScore, initHeader or the adapter
                    // constructor reading nested fields, falls into the catch and offers a retry.
                    mReport = GsonHandler.getInstance().parseJson2Obj(response, Report.class);
                    if (mReport != null ) {
                        handleScore();
                        initHeader();
                        mReportAdapter = new ReportDetailAdapter(ReportDetailActivity.this);
                        mReportListView.setAdapter(mReportAdapter);
                    } else {
                        // A null parse result gets a fixed message and no retry handler, unlike
                        // the exception path.
                        showEmptyView("月报加载失败，退出重新打开");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showEmptyView(null);
                }
            }
        }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley asks for headers when it sends the request, so the token is read from
                // SpHandler at that moment rather than when the request object is built.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-access-token", SpHandler.getInstance(ReportDetailActivity.this).getString("token"));
                headers.put("x-access-from", "app");
                headers.put("x-language", "zh");
                // Only header names are logged, keeping the token value out of the log.
                Log.v(TAG, "header = " + headers.keySet().toString());
                return headers;
            }
        };
        // If HttpUtil.addRequest reports failure, the retry view is shown at once instead of
        // leaving the progress bar up.
        boolean success = HttpUtil.addRequest(this, reportRequest);
        if (!success) {
            showEmptyView(null);
        }
    }

    // Groups transcript items in pairs, one pair per score row (left and right column).
    private void handleScore() {
        // Rebuilt on every successful response. With 5 items the rows are (0,1), (2,3) and (4
        // alone). After the inner ++i reaches 5, the loop's own i++ makes it 6 and the loop ends.
        // That gives ceil(n/2) rows; an empty list gives none.
        mScores = new LinkedList<Map>();
        List<Name_Value_Point> items = mReport.transcripts.items;
        for (int i = 0; i < items.size(); i++) {
            Map<String, Name_Value_Point> map = new HashMap<String, Name_Value_Point>();
            Name_Value_Point item = items.get(i);
            map.put("lNameValue", item);

            // This increment plus the loop's own increment advance two items per row.
            ++i;
            if (i < items.size()) {
                Name_Value_Point item2 = items.get(i);
                map.put("rNameValue", item2);
            }
            mScores.add(map);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // Shows the retry view after the base class has handled the error.
        showEmptyView(null);
    }

    /**
     * The constructor fixes the row order once: school content, transcript heading, optional
     * transcript images, one row per score pair, attendance heading, one row per attendance item,
     * home-stay content and agency comment. For example, 5 transcript items with images and 2
     * attendance items give 2+1+3+1+2+2 = 11 rows.
     */
    class ReportDetailAdapter extends BaseAdapter {
        private List<Item> mItems = null;
        private Context mContext = null;
        private LayoutInflater mInflater = null;

        public ReportDetailAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);

            // The meaning of Item.index depends on type. For SCHOOL_SECTION, 0 is the transcript
            // heading and 1 is the attendance heading. For score and attendance rows it is the
            // position in mScores or attendance.items.
            mItems = new ArrayList<Item>();
            mItems.add(new Item(Item.SCHOOL_CONTENT,0));
            mItems.add(new Item(Item.SCHOOL_SECTION,0));
            // The image row is added only when there are transcript images, so getView never has
            // to handle an empty grid for SCHOOL_SCORE_IMAGE.
            if (mReport.transcripts.imgs.size() > 0) {
                mItems.add(new Item(Item.SCHOOL_SCORE_IMAGE,0));
            }

            for (int i = 0; i < mScores.size(); i++) {
                mItems.add(new Item(Item.SCHOOL_SCORE_ITEM,i));
            }

            mItems.add(new Item(Item.SCHOOL_SECTION,1));
            for (int i = 0; i < mReport.attendance.items.size(); i++) {
                mItems.add(new Item(Item.SCHOOL_ATTEND_ITEM,i));
            }

            mItems.add(new Item(Item.HOME_STAY_CONTENT,0));
            mItems.add(new Item(Item.AGENCY_CONTENT,0));
        }
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the Item descriptor.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A row descriptor; getView dispatches on its type.
         */
        class Item {
            public static final int SCHOOL_CONTENT = 0;
            public static final int SCHOOL_SECTION = 1;
            public static final int SCHOOL_SCORE_IMAGE = 2;
            public static final int SCHOOL_SCORE_ITEM = 3;
            public static final int SCHOOL_ATTEND_ITEM = 4;
            public static final int HOME_STAY_CONTENT = 5;
            public static final int AGENCY_CONTENT = 6;

            public int type;
            /**
             * Ignored by the content and image row types, which are always built with 0.
             */
            public int index;

            public Item(int type, int index) {
                this.type = type;
                this.index = index;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Every branch inflates a fresh view and never reuses convertView. Because
            // getViewTypeCount keeps BaseAdapter's default of 1, a recycled view could come from
            // any of the different row layouts. The type constants are distinct, so at most one
            // block below runs.
            Item item = mItems.get(position);
            if (item.type == Item.SCHOOL_CONTENT) {
                convertView = mInflater.inflate(R.layout.view_report_detail_base, null);
                // The base layout is shared by the school, transcript-image, home-stay and agency
                // rows, and each of them hides the parts it does not use.
                PhotoGirdView photoGirdView = (PhotoGirdView) convertView.findViewById(R.id.ll_report_image_gird);
                TextView report_content = (TextView) convertView.findViewById(R.id.tv_report_content);
                TextView report_title = (TextView) convertView.findViewById(R.id.tv_report_title);
                if (mReport.school.imgs.size() > 0) {
                    photoGirdView.setUrlImageList(mReport.school.imgs);
                    // Tapping an image opens the preview screen with the whole school image list
                    // converted to media items plus the tapped position, so the preview can page
                    // through all of them.
                    photoGirdView.setOnItemClickListener(new PhotoGirdView.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            Intent intent = new Intent(mContext, PhotoPreviewActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("media_image_list", (Serializable) DataFormatUtil.StringList2MediaList(mReport.school.imgs));
                            bundle.putInt("index", position);
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        }
                    });
                } else {
                    // With no school images the grid is hidden, leaving only the title and text.
                    photoGirdView.setVisibility(View.GONE);

                }

                report_content.setText(mReport.school.text);
                report_title.setText("学校内容");
            }

            if (item.type == Item.SCHOOL_SECTION) {
                convertView = mInflater.inflate(R.layout.view_report_detail_section, null);
                TextView report_title = (TextView) convertView.findViewById(R.id.tv_report_title);
                if (item.index == 0) {
                    report_title.setText("成绩单");
                } else {
                    report_title.setText("出勤情况");
                }
            }

            if (item.type == Item.SCHOOL_SCORE_IMAGE) {
                convertView = mInflater.inflate(R.layout.view_report_detail_base, null);
                // Section bar, text and title are hidden so the row shows only the transcript
                // images. No empty check is needed because the constructor adds this row only when
                // images exist.
                convertView.findViewById(R.id.v_report_section).setVisibility(View.GONE);
                convertView.findViewById(R.id.tv_report_content).setVisibility(View.GONE);
                convertView.findViewById(R.id.ll_report_title).setVisibility(View.GONE);
                PhotoGirdView photoGirdView = (PhotoGirdView) convertView.findViewById(R.id.ll_report_image_gird);
                photoGirdView.setUrlImageList(mReport.transcripts.imgs);
                photoGirdView.setOnItemClickListener(new PhotoGirdView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent intent = new Intent(mContext, PhotoPreviewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("media_image_list", (Serializable) DataFormatUtil.StringList2MediaList(mReport.transcripts.imgs));
                        bundle.putInt("index", position);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                });
            }

            if (item.type == Item.SCHOOL_SCORE_ITEM) {
                convertView = mInflater.inflate(R.layout.view_report_detail_score, null);

                TextView report_score_name1 = (TextView) convertView.findViewById(R.id.tv_report_score_name1);
                TextView report_score1 = (TextView) convertView.findViewById(R.id.tv_report_score1);
                TextView report_score_name2 = (TextView) convertView.findViewById(R.id.tv_report_score_name2);
                TextView report_score2 = (TextView) convertView.findViewById(R.id.tv_report_score2);

                // item.index is within mScores because the constructor adds exactly mScores.size()
                // score rows.
                Map<String, Name_Value_Point> map = mScores.get(item.index);

                // The left entry is present in every map handleScore builds.
                Name_Value_Point lItem = map.get("lNameValue");
                report_score_name1.setText(lItem.name);
                report_score1.setText(formatScore(lItem));

                // The right entry is null only for the last row of an odd-sized transcript, and
                // its two views are then blanked.
                Name_Value_Point rItem = map.get("rNameValue");
                if (rItem != null) {
                    report_score_name2.setText(rItem.name);
                    report_score2.setText(formatScore(rItem));
                } else {
                    report_score_name2.setText("");
                    report_score2.setText("");
                }
            }

            if (item.type == Item.SCHOOL_ATTEND_ITEM) {
                convertView = mInflater.inflate(R.layout.view_report_detail_attend, null);
                TextView report_attend_name = (TextView) convertView.findViewById(R.id.tv_report_attend_name);
                TextView report_attend_status = (TextView) convertView.findViewById(R.id.tv_report_attend_status);
                // The attendance value is shown as-is, with no point suffix as score rows have.
                Name_Value_Point nameValue = mReport.attendance.items.get(item.index);
                report_attend_name.setText(nameValue.name);
                report_attend_status.setText(nameValue.value);
            }

            if (item.type == Item.HOME_STAY_CONTENT) {
                convertView = mInflater.inflate(R.layout.view_report_detail_base, null);
                PhotoGirdView photoGirdView = (PhotoGirdView) convertView.findViewById(R.id.ll_report_image_gird);
                TextView report_content = (TextView) convertView.findViewById(R.id.tv_report_content);
                TextView report_title = (TextView) convertView.findViewById(R.id.tv_report_title);
                // Mirrors the school-content branch, using the home-stay text and images.
                if (mReport.homestay.imgs.size() > 0) {
                    photoGirdView.setUrlImageList(mReport.homestay.imgs);
                    photoGirdView.setOnItemClickListener(new PhotoGirdView.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            Intent intent = new Intent(mContext, PhotoPreviewActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("media_image_list", (Serializable) DataFormatUtil.StringList2MediaList(mReport.homestay.imgs));
                            bundle.putInt("index", position);
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        }
                    });
                } else {
                    photoGirdView.setVisibility(View.GONE);

                }

                report_content.setText(mReport.homestay.text);
                report_title.setText("住家内容");
            }

            if (item.type == Item.AGENCY_CONTENT) {
                convertView = mInflater.inflate(R.layout.view_report_detail_base, null);
                // The agency row never shows images; its text comes from the report's summary
                // field.
                convertView.findViewById(R.id.ll_report_image_gird).setVisibility(View.GONE);
                TextView report_content = (TextView) convertView.findViewById(R.id.tv_report_content);
                TextView report_title = (TextView) convertView.findViewById(R.id.tv_report_title);
                report_content.setText(mReport.summary);
                report_title.setText("机构评注");
            }

            return convertView;
        }

        /**
         * Appends the point in parentheses when present. A value of "A" with point "4.0" gives "A
         * (4.0)", while a null or empty point gives just "A", since TextUtils.isEmpty treats both
         * alike.
         */
        String formatScore(Name_Value_Point item) {
            if (!TextUtils.isEmpty(item.point)) {
                return item.value + " (" + item.point + ")";
            }
            return item.value;
        }
    }

}
