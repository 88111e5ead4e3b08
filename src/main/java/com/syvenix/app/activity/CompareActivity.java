/*
 * Shows every saved comparison school side by side in a table with a fixed header row and a fixed
 * first column. onCreate loads all DbCompare records and hands them to CompareTableAdapter. The
 * adapter turns them into three titled sections of label-led rows, plus one name per school for
 * the header row. The table asks the adapter for counts, sizes, view types and cells by row and
 * column, with -1 standing for the fixed header row or the fixed column. The adapter maps each row
 * index either to a section title row or to a row inside a section.
 */
package com.syvenix.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvenix.app.R;
import com.syvenix.app.base.BaseActivity;
import com.syvenix.app.base.SchoolApplication;
import com.syvenix.app.database.DbCompare;
import com.syvenix.app.database.DbCompareDao;
import com.syvenix.app.utils.DipUtil;
import com.syvenix.app.view.table.TableFixHeaders;
import com.syvenix.app.view.table.adapter.BaseTableAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CompareActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setSupportSwipeBack(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare);

        TableFixHeaders tableFixHeaders = (TableFixHeaders) findViewById(R.id.compare_table);
        CompareTableAdapter baseTableAdapter = new CompareTableAdapter(this);
        tableFixHeaders.setAdapter(baseTableAdapter);

        // The table shows whatever is in the compare table when the activity is created; nothing
        // in this activity reloads it later.
        DbCompareDao compareDao = SchoolApplication.getDaoSession().getDbCompareDao();
        List<DbCompare> compares = compareDao.loadAll();
        baseTableAdapter.setItems(compares);
    }

    /**
     * Builds the grid from parallel string lists. Table column c (0-based) maps to element c + 1
     * of the header list and of every row list, because element 0 of each holds the label shown in
     * the fixed column (column -1).
     */
    public class CompareTableAdapter extends BaseTableAdapter {
        /**
         * Three sections, rebuilt on every setItems call; their index order is their order on
         * screen.
         */
        private SchoolSection[] sections;

        private Context mContext;
        /**
         * Element 0 is the corner label, then one display name per school in load order, so its
         * size minus one is the column count.
         */
        private List<String> headers;

        public CompareTableAdapter(Context context) {
            mContext = context;
        }

        public void setItems(List<DbCompare> compares) {
            sections = new SchoolSection[]{new SchoolSection("基本信息"), new SchoolSection("学生信息"), new SchoolSection("教学信息"),};

            // Each itemNN list becomes one table row: the first digit matches the section index it
            // is added to below, and element 0 is the row label added before any school values.
            headers = new LinkedList<>();
            List<String> item01 = new LinkedList<>();
            List<String> item02 = new LinkedList<>();
            List<String> item03 = new LinkedList<>();
            List<String> item04 = new LinkedList<>();
            List<String> item05 = new LinkedList<>();
            List<String> item06 = new LinkedList<>();
            List<String> item07 = new LinkedList<>();
            List<String> item08 = new LinkedList<>();
            List<String> item09 = new LinkedList<>();
            List<String> item010 = new LinkedList<>();
            List<String> item011 = new LinkedList<>();

            List<String> item11 = new LinkedList<>();
            List<String> item12 = new LinkedList<>();
            List<String> item13 = new LinkedList<>();
            List<String> item14 = new LinkedList<>();
            List<String> item15 = new LinkedList<>();

            List<String> item21 = new LinkedList<>();
            List<String> item22 = new LinkedList<>();
            List<String> item23 = new LinkedList<>();
            List<String> item24 = new LinkedList<>();
            List<String> item25 = new LinkedList<>();

            headers.add("学校名称");
            item01.add("官网");
            item02.add("所在地区");
            item03.add("建校时间");
            item04.add("校园面积");
            item05.add("在校人数");
            item06.add("师生比例");
            item07.add("学校年级");
            item08.add("国际学生");
            item09.add("宗教背景");
            item010.add("学校类型");
            item011.add("住宿方式");

            item11.add("白人");
            item12.add("黑人");
            item13.add("亚裔");
            item14.add("西班牙裔");
            item15.add("其他");

            item21.add("ESL课程");
            item22.add("AP课程");
            item23.add("荣誉课程");
            item24.add("课外活动");
            item25.add("社团组织");

            // One value is appended to the header list and to every row list per school, so all 22
            // lists stay the same length (schools + 1); a shorter row would make getItem read past
            // its end for later columns.
            for (DbCompare compare : compares) {
                // Falls back to the English name when the Chinese name is null or empty.
                headers.add(!TextUtils.isEmpty(compare.getSchool_name_zh()) ? compare.getSchool_name_zh() : compare.getSchool_name_en());

                item01.add(compare.getSchool_official_site());
                item02.add(compare.getSchool_city_zh());
                // Suffixed values become blank when the source is missing, e.g. a birth value of
                // "1850" shows as "1850年" and an empty one as "".
                item03.add(!TextUtils.isEmpty(compare.getSchool_birth()) ? compare.getSchool_birth() + "年" : "");
                item04.add((compare.getSchool_acreage() != null) ? compare.getSchool_acreage() + "英亩" : "");
                item05.add(!TextUtils.isEmpty(compare.getSchool_student_num()) ? compare.getSchool_student_num() + "人" : "");
                // The stored rate becomes the second term of a ratio, e.g. "8" shows as "1 : 8".
                item06.add(!TextUtils.isEmpty(compare.getSchool_teacher_student_rate()) ? "1 : " + compare.getSchool_teacher_student_rate() : "");
                item07.add(compare.getSchool_grade_text());
                // A null, zero or negative international rate is shown blank rather than as "1 :
                // 0".
                item08.add((compare.getSchool_international_student_rate() != null && compare.getSchool_international_student_rate() > 0) ? "1 : " + compare.getSchool_international_student_rate() : "");
                item09.add(compare.getSchool_religion());
                item010.add(compare.getSchool_type());
                item011.add(compare.getSchool_type_public());

                // A missing rate is left blank, like the suffixed values above.
                item11.add((compare.getSchool_student_white_rate() != null) ? compare.getSchool_student_white_rate() + "%" : "");
                item12.add((compare.getSchool_student_black_rate() != null) ? compare.getSchool_student_black_rate() + "%" : "");
                item13.add((compare.getSchool_student_asia_rate() != null) ? compare.getSchool_student_asia_rate() + "%" : "");
                item14.add((compare.getSchool_student_spanish_rate() != null) ? compare.getSchool_student_spanish_rate() + "%" : "");
                item15.add((compare.getSchool_student_other_rate() != null) ? compare.getSchool_student_other_rate() + "%" : "");

                // A null ESL flag counts as not offered, so this cell is never blank.
                item21.add((compare.getSchool_has_esl() != null && compare.getSchool_has_esl()) ? "提供" : "不提供");
                item22.add(compare.getSchool_ap_course());
                item23.add(compare.getSchool_honor_course());
                item24.add(compare.getSchool_ext_activity());
                item25.add(compare.getSchool_social_group());
            }

            // Rows are added in display order within each section; getRowValues depends on this
            // order and on the section sizes 11, 5 and 5.
            sections[0].list.add(item01);
            sections[0].list.add(item02);
            sections[0].list.add(item03);
            sections[0].list.add(item04);
            sections[0].list.add(item05);
            sections[0].list.add(item06);
            sections[0].list.add(item07);
            sections[0].list.add(item08);
            sections[0].list.add(item09);
            sections[0].list.add(item010);
            sections[0].list.add(item011);

            sections[1].list.add(item11);
            sections[1].list.add(item12);
            sections[1].list.add(item13);
            sections[1].list.add(item14);
            sections[1].list.add(item15);

            sections[2].list.add(item21);
            sections[2].list.add(item22);
            sections[2].list.add(item23);
            sections[2].list.add(item24);
            sections[2].list.add(item25);

            // Makes the table query counts and views again now that sections and headers are
            // filled.
            notifyDataSetChanged();
        }

        @Override
        public int getRowCount() {
            // Fixed total of one title row per section plus its rows: 3 + 11 + 5 + 5 = 24. It must
            // change whenever a row list or section is added or removed in setItems.
            return 24;
        }

        @Override
        public int getColumnCount() {
            // One column per school, since the first header entry labels the fixed column; 0 until
            // setItems has run.
            return headers != null ? headers.size() - 1 : 0;
        }

        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {
            View view = null;
            // Dispatches on the codes from getItemViewType: 0 corner, 1 column header, 2 row
            // label, 3 data cell, 4 section row.
            switch (getItemViewType(row, column)) {
                case 0:
                    view = getFirstHeader(row, column, convertView, parent);
                    break;
                case 1:
                    view = getHeader(row, column, convertView, parent);
                    break;
                case 2:
                    view = getFirstItem(row, column, convertView, parent);
                    break;
                case 3:
                    view = getItem(row, column, convertView, parent);
                    break;
                case 4:
                    view = getSectionView(row, column, convertView, parent);
                    break;
            }
            return view;
        }

        @Override
        public int getWidth(int column) {
            // Column -1 is the fixed label column, narrower than the school columns.
            if (column == -1)
                return DipUtil.dp2px(mContext, 80);
            else return DipUtil.dp2px(mContext, 140);
        }

        @Override
        public int getHeight(int row) {
            // The header row and ordinary rows share one height; only section title rows use the
            // section height.
            if (row == -1) {
                return mContext.getResources().getDimensionPixelSize(R.dimen.simple_list_item_height);
            } else if (isSectionRow(row)) {
                return mContext.getResources().getDimensionPixelSize(R.dimen.list_text_section_height);
            } else {
                return mContext.getResources().getDimensionPixelSize(R.dimen.simple_list_item_height);
            }
        }

        @Override
        public int getItemViewType(int row, int column) {
            int itemViewType;
            // The checks run in this order so the corner wins over the header row, and a section
            // row gets type 4 in every column, the fixed one included.
            if (row == -1 && column == -1) {
                itemViewType = 0;
            } else if (row == -1) {
                itemViewType = 1;
            } else if (isSectionRow(row)) {
                itemViewType = 4;
            } else if (column == -1) {
                itemViewType = 2;
            } else {
                itemViewType = 3;
            }

            return itemViewType;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover the five codes 0 to 4 returned by getItemViewType, so recycled views are
            // reused only for cells of the same type.
            return 5;
        }

        private View getFirstHeader(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.table_header_first, parent, false);
            }

            TextView fh = (TextView) convertView.findViewById(R.id.tv_table_header_first_title);
            fh.setText(headers.get(0));
            return convertView;
        }

        private View getHeader(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.table_header, parent, false);
            }

            TextView fh = (TextView) convertView.findViewById(R.id.tv_table_header_title);
            // Shifted by one past the corner label: column 0 shows headers[1], the first school.
            fh.setText(headers.get(column + 1));
            return convertView;
        }

        private View getSectionView(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.table_section, parent, false);
            }
            String title = "";
            // Only the fixed-column cell of a section row carries the title; other columns get an
            // empty string, so a recycled view does not keep old text.
            if (column == -1) {
                SchoolSection section = getSection(row);
                title = section.sectionName;
            }

            TextView fh = (TextView) convertView.findViewById(R.id.tv_table_section_title);
            fh.setText(title);
            return convertView;
        }

        private View getFirstItem(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.table_item_first, parent, false);
            }

            TextView fh = (TextView) convertView.findViewById(R.id.tv_table_item_first_title);
            // Column is -1 here, so this reads element 0, the row label.
            fh.setText(getRowValues(row).get(column + 1));
            return convertView;
        }

        private View getItem(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.table_item, parent, false);
            }

            TextView item = (TextView) convertView.findViewById(R.id.tv_table_item_title);
            // Element column + 1 is this school's value for the row.
            item.setText(getRowValues(row).get(column + 1));
            return convertView;
        }

        /**
         * Walks the sections, subtracting each block of title row plus rows (12, 6, 6); landing
         * exactly on 0 means a title row. E.g. row 18: 18 - 12 = 6, 6 - 6 = 0, the third section's
         * title; row 5: 5 - 12 = -7, not a title.
         */
        private boolean isSectionRow(int row) {
            int currentRow = row;
            int i = 0;
            while (currentRow > 0) {
                SchoolSection section = sections[i++];
                currentRow -= section.size() + 1;
            }
            return currentRow == 0;
        }

        /**
         * Unlike isSectionRow, the loop also runs when the remainder is 0, so it stops one block
         * past the row's own start and returns the last section entered. E.g. row 12: 12 - 12 = 0,
         * then 0 - 6 = -6 with i = 2, giving sections[1].
         */
        private SchoolSection getSection(int row) {
            int currentRow = row;
            int i = 0;
            while (currentRow >= 0) {
                SchoolSection section = sections[i++];
                currentRow -= section.size() + 1;
            }
            return sections[i - 1];
        }

        /**
         * After the walk, currentRow is the negative distance from the end of the row's block, and
         * adding the section size gives the 0-based row inside it. E.g. row 13: 13 - 12 = 1, 1 - 6
         * = -5, offset 5 + (-5) = 0, the first row of the second section. Meant for non-title rows
         * only.
         */
        private List<String> getRowValues(int row) {
            int currentRow = row;
            int i = 0;
            while (currentRow >= 0) {
                SchoolSection section = sections[i++];
                currentRow -= section.size() + 1;
            }
            int offset = sections[i - 1].size() + currentRow;
            return sections[i - 1].get(offset);
        }
    }


    /**
     * One titled block of table rows; each row is a list with its label first and then one value
     * per school.
     */
    private class SchoolSection {
        private final List<List<String>> list;
        private final String sectionName;

        SchoolSection(String sectionName) {
            this.sectionName = sectionName;
            list = new ArrayList<>();
        }

        public int size() {
            return list.size();
        }

        public List<String> get(int i) {
            return list.get(i);
        }
    }
}
