/*
 * Shows followed users grouped into sticky sections by the first character of their name, with
 * section lookup for fast scrolling, in one of two modes. In normal mode rows show an update time,
 * and a tap reports the row position. In select mode rows carry check boxes: checked uids are
 * collected in mSelects and each change is reported. The row whose uid matches the one set through
 * setUid is shown checked and locked. The layout is picked only when a row view is first inflated,
 * so the mode must be set before rows are built; a recycled holder from the other mode lacks the
 * check box or the time view.
 */
package com.syvenix.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.syvenix.app.R;
import com.syvenix.app.network.timeline.UserInfo;
import com.syvenix.app.utils.CharacterParser;
import com.syvenix.app.utils.StringUtil;
import com.syvenix.app.view.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class TimelineFollowAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
    /**
     * Mode values for setMode; TIMELINE_FOLLOW_NORMAL (0) is also the id reported on normal-mode
     * row taps.
     */
    private static final int TIMELINE_FOLLOW_NORMAL = 0;
    private static final int TIMELINE_FOLLOW_SELECT = 1;
    private List<UserInfo> mItems;
    private int[] mSectionIndices;
    private Character[] mSectionLetters;
    private LayoutInflater mInflater;
    private OnTimelineFollowListener mListener;
    /**
     * Selections are keyed by uid rather than position, so they survive scrolling and row
     * recycling, and checking the same uid twice keeps one entry.
     */
    private Set<String> mSelects;
    private int mMode = TIMELINE_FOLLOW_NORMAL;
    private final Context mContext;
    private String mUid;

    public TimelineFollowAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        mSelects = new HashSet<String>();
    }

    public void setOnTimelineFollowClickListener(OnTimelineFollowListener listener) {
        this.mListener = listener;
    }

    public void setItems(List<UserInfo> items) {
        this.mItems = items;
        this.mSectionIndices = getSectionIndices();
        this.mSectionLetters = getSectionLetters();
        notifyDataSetChanged();
    }

    /**
     * Does not notify the list; the new mode only affects views bound afterwards.
     */
    public void setMode(int mode) {
        this.mMode = mode;
    }

    /**
     * The uid whose row select mode shows checked and disabled; it is compared with each item's
     * uid through equals.
     */
    public void setUid(String uid) {
        this.mUid = uid;
    }

    /**
     * Returns the adapter's own set, so later check changes show up in it and changes made through
     * it affect the restored check state.
     */
    public Set getSelects() {
        return mSelects;
    }

    /**
     * No items give no sections. For example, names starting A, A, B give {0, 2}.
     */
    private int[] getSectionIndices() {
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        // Returning early here keeps the read of item 0 below from failing on an empty list.
        if (mItems.isEmpty()) {
            return new int[0];
        }
        char lastFirstChar = CharacterParser.getInstance().getFirstChar(mItems.get(0).name);
        sectionIndices.add(0);
        // Only neighbours are compared, so a name that returns later starts a new section: A, B, A
        // gives {0, 1, 2}.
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
     * Builds an array parallel to mSectionIndices holding each section's first character. For
     * starts {0, 2} over A, A, B this gives {A, B}.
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
        return (mItems != null) ? mItems.size() : 0;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // A check row is inflated in select mode and a timed row otherwise. The holder keeps
            // only the views of the layout it was built from.
            if (mMode == TIMELINE_FOLLOW_SELECT) {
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

        if (mMode == TIMELINE_FOLLOW_SELECT) {
            // info.uid must be non-null, since equals is called on it.
            if (info.uid.equals(mUid)) {
                // check自己不能选取
                convertView.findViewById(R.id.ll_follow_list_check_item).setEnabled(false);
                convertView.findViewById(R.id.ll_follow_list_check_item).setOnClickListener(null);

                // The listener is cleared before forcing the box checked, so a listener left by a
                // previous row cannot add or remove a uid here.
                holder.check.setOnCheckedChangeListener(null);
                holder.check.setChecked(true);
                holder.check.setEnabled(false);
            } else {
                convertView.findViewById(R.id.ll_follow_list_check_item).setEnabled(true);
                convertView.findViewById(R.id.ll_follow_list_check_item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping anywhere on the row toggles the box, which runs the change
                        // listener below.
                        holder.check.setChecked(!holder.check.isChecked());
                    }
                });

                // This listener is attached before the state is restored below, so restoring can
                // run it. That happens when the recycled box's state differs, and the resulting
                // add or remove leaves mSelects unchanged because the state came from mSelects.
                holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            mSelects.add(info.uid);
                        } else {
                            mSelects.remove(info.uid);
                        }

                        // Called after mSelects is updated, so the listener already sees the new
                        // selection.
                        mListener.onTimelineFollowClick(R.id.cb_follow_check, position);
                    }
                });
                holder.check.setEnabled(true);

                // Restores the box from mSelects, because the recycled check box still holds the
                // previous row's state.
                if (mSelects.contains(info.uid)) {
                    holder.check.setChecked(true);
                } else {
                    holder.check.setChecked(false);
                }
            }
        } else {
            // Rebound on each bind, so a tap reports the position this view now shows.
            convertView.findViewById(R.id.ll_follow_list_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onTimelineFollowClick(TimelineFollowAdapter.TIMELINE_FOLLOW_NORMAL, position);
                }
            });
            // Normal-mode rows show lastUpdate, formatted relative to now by StringUtil.
            holder.time.setText(StringUtil.prettyDateWithReference(info.lastUpdate));
        }

        // An empty header URL becomes null so Picasso falls back to the placeholder head.
        Picasso.with(mContext).load(TextUtils.isEmpty(info.header) ? null : info.header).placeholder(R.mipmap.default_head_g).into(holder.userHead);
        holder.userName.setText(info.name);
        if ((info.attributes != null) && (info.attributes.school != null)) {
            // Uses zh_name unless it is empty, else en_name; the fixed placeholder text is shown
            // when attributes or school is missing.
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
        // The label comes from the same name that getHeaderId groups by, so a header always
        // matches its rows.
        String letter = CharacterParser.getInstance().getFirstString(mItems.get(position).name);
        holder.text.setText(letter);

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Consecutive rows with the same first character share an id and therefore one sticky
        // header.
        return CharacterParser.getInstance().getFirstChar(mItems.get(position).name);
    }

    @Override
    public int getPositionForSection(int section) {
        if (mSectionIndices.length == 0) {
            return 0;
        }
        // Clamps section into range: with 2 sections, section 7 gives the start of section 1.
        if (section >= mSectionIndices.length) {
            section = mSectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return mSectionIndices[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Finds the first start past position and returns the section before it. With starts {0,
        // 2}, position 1 gives 0 and position 5 gives 1.
        for (int i = 0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
    }

    @Override
    public Object[] getSections() {
        // Parallel to mSectionIndices; index i labels the section starting at mSectionIndices[i].
        return mSectionLetters;
    }

    class ViewHolder {
        CircleImageView userHead;
        TextView userName;
        TextView school;
        TextView time;
        CheckBox check;
    }

    class HeaderViewHolder {
        TextView text;
    }

    /**
     * Interface definition for a callback to be invoked when a fixed button in list
     * is clicked.
     */
    public interface OnTimelineFollowListener {
        /**
         * id is R.id.cb_follow_check for check changes in select mode, or TIMELINE_FOLLOW_NORMAL
         * for row taps in normal mode.
         */
        void onTimelineFollowClick(int id, int position);
    }
}
