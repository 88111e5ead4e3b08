/*
 * Shows a list of users grouped by the first character of their name, for a list with sticky
 * section headers and fast-scroll section lookup. setItems stores the list and builds two parallel
 * arrays: the start position of each run of items sharing a first character, and that character.
 * The header methods and the SectionIndexer methods read these arrays. Each row shows avatar,
 * name, school and a relative update time, and tapping a row opens ReportListActivity for that
 * user. Only a change between neighbouring items starts a new section, so the list must already be
 * ordered with equal first characters adjacent.
 */
package com.syvenix.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.syvenix.app.R;
import com.syvenix.app.activity.ReportListActivity;
import com.syvenix.app.network.timeline.UserInfo;
import com.syvenix.app.utils.CharacterParser;
import com.syvenix.app.utils.StringUtil;
import com.syvenix.app.view.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ReportFollowAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
    private List<UserInfo> mItems;
    private int[] mSectionIndices;
    private Character[] mSectionLetters;
    private LayoutInflater mInflater;
    private final Context mContext;

    public ReportFollowAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Rebuilds the section arrays before notifying, so the list never redraws against sections
     * from the previous data.
     */
    public void setItems(List<UserInfo> items) {
        this.mItems = items;
        // Indices must be computed before letters, because getSectionLetters reads
        // mSectionIndices.
        this.mSectionIndices = getSectionIndices();
        this.mSectionLetters = getSectionLetters();
        notifyDataSetChanged();
    }

    /**
     * Walks the list once, recording position 0 and each position whose first character differs
     * from the item before it. For example, names starting A, A, B, C, C give {0, 2, 3}. Item 0 is
     * read unconditionally, so the list must hold at least one item.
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
     * Takes the first character at each section start, giving an array parallel to
     * mSectionIndices. For starts {0, 2, 3} over A, A, B, C, C this gives {A, B, C}.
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
        // mItems is null until setItems runs, so the list shows no rows before then.
        return (mItems != null) ? mItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position alone, so it is not stable once setItems replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row view is inflated only when none is recycled. Its child views are cached in a
        // ViewHolder tag so later binds skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.view_follow_item, parent, false);
            holder.userHead = (CircleImageView) convertView.findViewById(R.id.iv_follow_user_head);
            holder.userName = (TextView) convertView.findViewById(R.id.tv_follow_user_name);
            holder.school = (TextView) convertView.findViewById(R.id.tv_follow_school);
            holder.time = (TextView) convertView.findViewById(R.id.tv_follow_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final UserInfo info = mItems.get(position);
        // The click listener is rebound on every bind, so a recycled row opens the user it now
        // shows rather than the one it was created for.
        convertView.findViewById(R.id.ll_follow_list_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ReportListActivity.class);
                intent.putExtra("name", info.name);
                intent.putExtra("uid", info.uid);
                if ((info.attributes != null) && (info.attributes.school != null)) {
                    // zh_name wins unless it is empty, in which case en_name is used. A fixed
                    // placeholder text is sent when attributes or school is missing, matching the
                    // text bound to the row below.
                    String schoolName = (!TextUtils.isEmpty(info.attributes.school.zh_name))? info.attributes.school.zh_name:info.attributes.school.en_name;
                    intent.putExtra("school", schoolName);
                } else {
                    intent.putExtra("school", "暂无");
                }
                mContext.startActivity(intent);
            }
        });

        // The row's time comes from lastMonthUpdate, formatted relative to now by StringUtil.
        holder.time.setText(StringUtil.prettyDateWithReference(info.lastMonthUpdate));
        // An empty header URL is turned into null so Picasso shows the placeholder head instead of
        // loading an empty path.
        Picasso.with(mContext).load(TextUtils.isEmpty(info.header) ? null : info.header).placeholder(R.mipmap.default_head_g).into(holder.userHead);
        holder.userName.setText(info.name);
        if ((info.attributes != null) && (info.attributes.school != null)) {
            String schoolName = (!TextUtils.isEmpty(info.attributes.school.zh_name))? info.attributes.school.zh_name:info.attributes.school.en_name;
            holder.school.setText(schoolName);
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
        // The header text is derived from the same name as getHeaderId, so each header's label
        // matches the group it heads.
        String letter = CharacterParser.getInstance().getFirstString(mItems.get(position).name);
        holder.text.setText(letter);

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with equal ids share one sticky header. The id is the first character's numeric
        // value, so 'A' gives 65.
        return CharacterParser.getInstance().getFirstChar(mItems.get(position).name);
    }

    @Override
    public int getPositionForSection(int section) {
        if (mSectionIndices.length == 0) {
            return 0;
        }
        // An out-of-range section is clamped to the nearest valid one. With 3 sections, section 5
        // returns the start of section 2, and section -1 returns position 0.
        if (section >= mSectionIndices.length) {
            section = mSectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return mSectionIndices[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the last section whose start is not after position. With starts {0, 2, 3},
        // position 1 stops at i = 1 and returns 0, while position 4 passes every start and returns
        // 2.
        for (int i = 0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
    }

    @Override
    public Object[] getSections() {
        // Letters are parallel to mSectionIndices, so getSections()[i] labels the section that
        // begins at getPositionForSection(i).
        return mSectionLetters;
    }

    class ViewHolder {
        CircleImageView userHead;
        TextView userName;
        TextView school;
        TextView time;
    }

    class HeaderViewHolder {
        TextView text;
    }
}
