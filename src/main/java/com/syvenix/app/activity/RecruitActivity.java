/*
 * Lists recruitment information per agency, and the agency headers stay pinned at the top while
 * their rows scroll. The agencies come from the launching Intent. The adapter's constructor
 * flattens them into one Item list: each agency becomes a SECTION entry followed by one ITEM entry
 * per recruit record. The stored user role decides both the flattening and the rendering. Role 1
 * sees only the first agency and one record, no fee, and a link to join as a consultant. Other
 * roles see all agencies and can open each agency's home page from its header.
 */
package com.syvenix.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvenix.app.R;
import com.syvenix.app.base.BaseActivity;
import com.syvenix.app.network.school.recruit.Agency;
import com.syvenix.app.network.school.recruit.RecruitInfo;
import com.syvenix.app.utils.SpHandler;
import com.syvenix.app.utils.StringUtil;
import com.syvenix.app.view.PinnedSectionListView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 所有招生信息 （按照机构列表）
 */
public class RecruitActivity extends BaseActivity {

    private List<Agency> mAuthorized;                                   //所有授权的机构信息（含有招生信息）
    private PinnedSectionListView mListView;                            //机构招生信息ListView

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recruit);
        Bundle extra = getIntent().getExtras();

        if(extra != null) {
            // Without extras no list or adapter is set up, though the consultant entry below is
            // still configured.
            mAuthorized = (List<Agency>) extra.getSerializable("authorized");
            mListView = (PinnedSectionListView) findViewById(R.id.lv_recruit_info_list);
            mListView.setShadowVisible(false);
            // The adapter must be built after mAuthorized is assigned, because its constructor
            // fills every row from that field.
            RecruitAdapter mAdapter = new RecruitAdapter(this);
            mListView.setAdapter(mAdapter);
        }

        //判断是否是role为1的用户，为其显示加入顾问入口
        int currentRole = SpHandler.getInstance(this).getInteger("user_role");
        // This reads the same preference key the adapter reads, so the entry shown here and the
        // rows the adapter draws follow the same role.
        if(currentRole == 1) {
            findViewById(R.id.ll_join_consultant).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_join_consultant).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent goIntent = new Intent(RecruitActivity.this, ConsultantJoinActivity.class);
                    startActivity(goIntent);
                }
            });
        }
        else {
            findViewById(R.id.ll_join_consultant).setVisibility(View.GONE);
        }
    }


    /**
     * Item类 统一 Item与Section,其中 0为 Item, 1为 Section
     */
    class Item {

        /**
         * These values double as list view types, so they must stay 0 and 1 to fall within the
         * view type count of 2 that the adapter reports.
         */
        public static final int ITEM = 0;
        public static final int SECTION = 1;

        /**
         * Section entries fill only the agency fields and item entries only the recruitment
         * fields; the rest stay null.
         */
        public int type;                     //当前 Item的类型 Item or Section

        public Long agencyId;                //机构ID
        public String agencyLogo;            //机构logo
        public String agencyName;            //机构名称
        public String updateTime;            //机构信息更新时间

        /*招生信息*/
        public String seasonName;            //季节名称
        public String recruitQuota;          //招生名额
        public String recruitRequirement;    //录取要求
        public String recruitFee;            //报名费
    }

    /**
     * 招生Adapter , RecruitActivity的Listview的Adapter
     */
    class RecruitAdapter extends ArrayAdapter<Item> implements PinnedSectionListView.PinnedSectionListAdapter {

        private LayoutInflater mInflater = null;
        private int mRole;

        public RecruitAdapter(Context context) {
            // Resource id 0 is passed because getView inflates its own layouts. Rows are added
            // with add in the constructor, so the list is full before it is attached.
            super(context, 0);
            mInflater = LayoutInflater.from(context);
            // The role is read once, so every row of this adapter is built and drawn for one role.
            mRole = SpHandler.getInstance(context).getInteger("user_role");

            if(mRole == 1){
                generateDataSet1();
            }
            else {
                generateDataSet();           //为role为2或3的用户做的兼容
            }
        }


        /**
         * 根据 获取数据生成的 数据集（for role 1）,简单版
         */
        public void generateDataSet1(){
            // Only the first agency is used. Its header's update time stays null when admission is
            // missing, and a single item row from element 0 of all_recruit is added only when that
            // list has entries.
            if(mAuthorized != null && !mAuthorized.isEmpty()){
                Agency item = mAuthorized.get(0);
                Item section = new Item();
                section.type = Item.SECTION;
                section.agencyId = item.organization.id;
                section.agencyLogo = item.organization.logo;
                section.agencyName = item.organization.name;
                if(item.admission != null) {
                    section.updateTime = StringUtil.getFullDate(item.admission.update_time) + "更新";
                }
                add(section);
                //只取最新的招生信息
                if(item.admission != null && item.admission.all_recruit != null && !item.admission.all_recruit.isEmpty()) {
                    RecruitInfo recruit = item.admission.all_recruit.get(0);
                    Item recruitInfo = new Item();
                    recruitInfo.type = Item.ITEM;
                    recruitInfo.seasonName = recruit.season;
                    recruitInfo.recruitQuota = recruit.quota;
                    recruitInfo.recruitRequirement = recruit.requirement;
                    recruitInfo.recruitFee = recruit.fee;
                    add(recruitInfo);
                }
            }
        }


        /**
         * 根据 获取数据生成的 数据集（for role 2 3 ）
         */
        public void generateDataSet(){
            // Every agency gives a header followed by one row per record, in order; agencies with
            // 2 and 0 records give header, row, row, header. This path requires each agency's
            // admission and its all_recruit to be non-null.
            if(mAuthorized != null){
                for(Agency item : mAuthorized){
                    //添加Section
                    Item section = new Item();
                    section.type = Item.SECTION;
                    section.agencyId = item.organization.id;
                    section.agencyLogo = item.organization.logo;
                    section.agencyName = item.organization.name;
                    section.updateTime = StringUtil.getFullDate(item.admission.update_time) + "更新";
                    add(section);

                    //内部的招生信息
                    for (RecruitInfo recruit : item.admission.all_recruit){
                        Item recruitInfo = new Item();
                        recruitInfo.type = Item.ITEM;
                        recruitInfo.seasonName = recruit.season;
                        recruitInfo.recruitQuota = recruit.quota;
                        recruitInfo.recruitRequirement = recruit.requirement;
                        recruitInfo.recruitFee = recruit.fee;
                        add(recruitInfo);
                    }
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // getItemViewType returns the Item type, so the list only hands back a convertView of
            // the same type, and the tag cast below is the holder built for that layout.
            final Item item = getItem(position);

            if(item.type == Item.SECTION){
                ViewHolder holder;
                if(convertView == null){
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.view_recruit_info_section, null);
                    holder.agencyLogo = (ImageView) convertView.findViewById(R.id.tv_recruit_info_agency_logo);
                    holder.agencyName = (TextView) convertView.findViewById(R.id.tv_recruit_info_agency_name);
                    holder.updateTimeRole1 = (TextView) convertView.findViewById(R.id.tv_recruit_info_update_time_role1);
                    holder.updateTimeRole23 = (TextView) convertView.findViewById(R.id.tv_recruit_info_update_time_role23);
                    convertView.setTag(holder);
                }
                else{
                    holder = (ViewHolder) convertView.getTag();
                }
                // Picasso rejects an empty path string but accepts null and shows the placeholder,
                // so an empty logo URL is turned into null.
                Picasso.with(RecruitActivity.this).load(TextUtils.isEmpty(item.agencyLogo) ? null : item.agencyLogo).placeholder(R.mipmap.default_logo).into(holder.agencyLogo);
                holder.agencyName.setText(item.agencyName);
                // Each role hides the other role's header views; mRole never changes for this
                // adapter, so a recycled header keeps the right views hidden.
                if(mRole == 1){
                    holder.updateTimeRole1.setText(item.updateTime);
                    convertView.findViewById(R.id.tv_recruit_info_for_role23).setVisibility(View.GONE);
                }
                else {
                    holder.updateTimeRole23.setText(item.updateTime);
                    convertView.findViewById(R.id.tv_recruit_info_for_role1).setVisibility(View.GONE);
                    // The listener is set again on every bind, so a recycled header opens the
                    // agency it shows now, not the one it was first built for.
                    convertView.findViewById(R.id.tv_recruit_info_for_role23).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //前往机构主页
                            Intent goIntent = new Intent(RecruitActivity.this, AgencyHomeActivity.class);
                            goIntent.putExtra("org_id", item.agencyId);
                            startActivity(goIntent);
                        }
                    });
                }
            }
            else{
                ViewHolder holder;
                if(convertView == null){
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.view_recruit_info_item, null);
                    holder.seasonName = (TextView) convertView.findViewById(R.id.tv_recruit_info_season);
                    holder.recruitQuota = (TextView) convertView.findViewById(R.id.tv_recruit_info_quota);
                    holder.recruitRequirement = (TextView) convertView.findViewById(R.id.tv_recruit_info_requirement);
                    holder.recruitFee = (TextView) convertView.findViewById(R.id.tv_recruit_info_fee);
                    convertView.setTag(holder);
                }
                else{
                    holder = (ViewHolder) convertView.getTag();
                }

                // A missing season hides its label, and a present one sets it visible again
                // because a recycled row may have hidden it.
                if(item.seasonName == null){
                    holder.seasonName.setVisibility(View.GONE);
                }
                else{
                    holder.seasonName.setVisibility(View.VISIBLE);
                    holder.seasonName.setText(item.seasonName);
                }
                // An empty or null quota, requirement or fee shows the text 暂无 instead of a blank.
                holder.recruitQuota.setText(!TextUtils.isEmpty(item.recruitQuota) ? item.recruitQuota : "暂无");
                holder.recruitRequirement.setText(!TextUtils.isEmpty(item.recruitRequirement) ? item.recruitRequirement : "暂无");
                holder.recruitFee.setText(!TextUtils.isEmpty(item.recruitFee) ? item.recruitFee : "暂无");
                //不同角色的显示处理方式 **** role == 1
                if(mRole == 1){
                    // Role 1 rows never show the fee or its title; other roles leave them as
                    // inflated.
                    convertView.findViewById(R.id.tv_recruit_info_fee_title).setVisibility(View.GONE);
                    convertView.findViewById(R.id.tv_recruit_info_fee).setVisibility(View.GONE);
                }
            }
            return convertView;
        }


        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).type;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Only header entries are pinned, so the current agency's header stays on top while
            // its recruit rows scroll past.
            return viewType == Item.SECTION;
        }


        /**
         * One holder type serves both layouts: a header fills only the first four fields and a row
         * only the last four.
         */
        class ViewHolder{
            public ImageView agencyLogo;
            public TextView agencyName;
            public TextView updateTimeRole1;
            public TextView updateTimeRole23;

            public TextView seasonName;
            public TextView recruitQuota;
            public TextView recruitRequirement;
            public TextView recruitFee;
        }
    }
}
