/*
 * Binds Timeline posts to rows in one of two layouts chosen at construction. Single mode leaves
 * out the author's avatar and name and adds a top-right like counter; normal mode shows the
 * author. The bottom two buttons depend on the user role read once from SpHandler: role 3 gets the
 * delete and forward icons, other roles get the like and share icons. Avatar and bottom-button
 * clicks are passed to OnTimelineClickListener with the clicked view id and row position; image
 * taps open PhotoPreviewActivity directly. A listener must be set before any of these clicks
 * happen.
 */
package com.syvenix.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvenix.app.R;
import com.syvenix.app.activity.PhotoPreviewActivity;
import com.syvenix.app.network.timeline.Timeline;
import com.syvenix.app.utils.ComUtil;
import com.syvenix.app.utils.DataFormatUtil;
import com.syvenix.app.utils.SpHandler;
import com.syvenix.app.utils.StringUtil;
import com.syvenix.app.view.CircleImageView;
import com.syvenix.app.view.DrawableTextView;
import com.syvenix.app.view.PhotoGirdView;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.List;

public class TimelineAdapter extends BaseAdapter {
    private List<Timeline> mItems;
    private LayoutInflater mInflater = null;
    private OnTimelineClickListener mListener;
    private boolean mShowHeader = false;
    private boolean mSingle = false;
    private Context mContext;
    /**
     * Read once in the constructor, so a role stored later has no effect on an existing adapter.
     */
    private int mRole;

    public TimelineAdapter(Context context, boolean single) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mSingle = single;
        mRole = SpHandler.getInstance(context).getInteger("user_role");
    }

    /**
     * Sets the listener which will get notified when the user clicks on a control of a timeline item.
     */
    public void setOnTimelineClickListener(OnTimelineClickListener listener) {
        this.mListener = listener;
    }

    /**
     * When show is true, isEmpty reports false even with zero items, so a ListView keeps its
     * normal content instead of swapping to its empty view.
     */
    public void showHeaderWhenEmpty(boolean show) {
        mShowHeader = show;
        notifyDataSetChanged();
    }

    public void setItems(List<Timeline> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (mItems != null) ? mItems.size() : 0;
    }

    @Override
    public boolean isEmpty() {
        return mShowHeader ? false : super.isEmpty();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, not the Timeline. Callers needing the post must
        // index their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final Timeline timeline = mItems.get(position);
        ViewHolder holder;

        // mSingle never changes after construction, so a recycled view always has the layout this
        // mode expects. Holder fields belonging to the other layout stay null; for example,
        // userHead is null in single mode.
        if (convertView == null) {
            holder = new ViewHolder();

            if (mSingle) {
                // Inflated without a parent, so the row is not attached here; the ListView
                // attaches the returned view itself.
                convertView = mInflater.inflate(R.layout.view_timeline_single_item, null);
                holder.occurDate = (TextView) convertView.findViewById(R.id.tv_timeline_occur_date);
                holder.occurAddress = (TextView) convertView.findViewById(R.id.tv_timeline_occur_addr);
                holder.content = (TextView) convertView.findViewById(R.id.tv_timeline_content);
                holder.imageContainer = (PhotoGirdView) convertView.findViewById(R.id.ll_timeline_image_gird);
                holder.topRight = (DrawableTextView) convertView.findViewById(R.id.tv_top_right);
                holder.bottomLeft = (DrawableTextView) convertView.findViewById(R.id.tv_bottom_left);
                holder.bottomRight = (DrawableTextView) convertView.findViewById(R.id.tv_bottom_right);
            }
            else {
                convertView = mInflater.inflate(R.layout.view_timeline_item, null);
                holder.userHead = (CircleImageView) convertView.findViewById(R.id.iv_timeline_user_head);
                holder.userName = (TextView) convertView.findViewById(R.id.tv_timeline_user_name);
                holder.occurDate = (TextView) convertView.findViewById(R.id.tv_timeline_occur_date);
                holder.occurAddress = (TextView) convertView.findViewById(R.id.tv_timeline_occur_addr);
                holder.content = (TextView) convertView.findViewById(R.id.tv_timeline_content);
                holder.imageContainer = (PhotoGirdView) convertView.findViewById(R.id.ll_timeline_image_gird);
                holder.bottomLeft = (DrawableTextView) convertView.findViewById(R.id.tv_bottom_left);
                holder.bottomRight = (DrawableTextView) convertView.findViewById(R.id.tv_bottom_right);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mSingle) {
            // For role 3 the top-right label shows the like count in orange, with the count
            // appended after a plus sign. For example, four likers append "+4". With no likers,
            // the plain label is shown in secondary grey.
            if (mRole == 3) {
                holder.topRight.setVisibility(View.VISIBLE);
                if ((timeline.likes_user != null) && (timeline.likes_user.size() > 0)) {
                    holder.topRight.setTextViewStatus(R.mipmap.icon_timeline_like_small_r, "喜欢+" + timeline.likes_user.size(), R.color.orange_color);
                } else {
                    holder.topRight.setTextViewStatus(R.mipmap.icon_timeline_like_small_n, "喜欢", R.color.text_secondary_color);
                }
            } else {
                holder.topRight.setVisibility(View.GONE);
            }
        }
        else {
            // position is final and captured, so each bind installs a listener reporting the row
            // it now shows.
            holder.userHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onTimelineClick(R.id.iv_timeline_user_head, position, null);
                }
            });

            // In normal mode timeline.userinfo must be non-null, since its header and name are
            // read without a check.
            Picasso.with(mContext).load(timeline.userinfo.header).placeholder(R.mipmap.default_head_g).into(holder.userHead);
            holder.userName.setText(timeline.userinfo.name);
        }


        holder.occurDate.setText(StringUtil.getFullChsDate(timeline.occur_date));
        holder.occurAddress.setText(timeline.occur_addr);
        holder.content.setText(timeline.content.text);

        // content.imgs must be non-null. With zero images the grid is hidden, so a recycled row
        // does not keep the previous post's photos.
        int size = timeline.content.imgs.size();
        if (size == 0) {
            holder.imageContainer.setVisibility(View.GONE);
        }
        else {
            holder.imageContainer.setVisibility(View.VISIBLE);
            holder.imageContainer.setUrlImageList(timeline.content.imgs);
            holder.imageContainer.setOnItemClickListener(new PhotoGirdView.OnItemClickListener() {
                @Override
                public void onItemClick(int i) {
                    // The URL list is converted to a media list through DataFormatUtil and sent
                    // with the tapped index, so the preview opens at that photo.
                    Intent intent = new Intent(mContext, PhotoPreviewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("media_image_list", (Serializable)DataFormatUtil.StringList2MediaList(timeline.content.imgs));
                    bundle.putInt("index", i);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });
        }


        // Role 3 always gets fixed grey labels. Other roles get a like button that is highlighted
        // only when the current user liked the post.
        if (mRole == 3) {
            holder.bottomLeft.setTextViewStatus(R.mipmap.icon_timeline_delete, "删除", R.color.text_secondary_color);
            holder.bottomRight.setTextViewStatus(R.mipmap.icon_timeline_forward, "拷贝", R.color.text_secondary_color);
        }
        else {
            // The current user's id comes from preferences on every bind and is matched against
            // likes_user by ComUtil.isContainUser.
            Long id = SpHandler.getInstance(mContext).getLong("user_id");
            if ((timeline.likes_user != null) && ComUtil.isContainUser(timeline.likes_user, id)) {
                holder.bottomLeft.setTextViewStatus(R.mipmap.icon_timeline_like_r, "喜欢", R.color.orange_color);
            } else {
                holder.bottomLeft.setTextViewStatus(R.mipmap.icon_timeline_like_n, "喜欢", R.color.text_secondary_color);
            }

            holder.bottomRight.setTextViewStatus(R.mipmap.icon_timeline_share, "分享", R.color.text_secondary_color);
        }

        // The left button always reports tv_bottom_left whatever action the role gives it; the
        // listener must check the role to tell delete from like.
        holder.bottomLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onTimelineClick(R.id.tv_bottom_left, position, null);
            }
        });

        // Looked up per bind and captured, so a click snapshots the content area of the row
        // currently shown in this view.
        final View content = convertView.findViewById(R.id.ll_timeline_content);
        holder.bottomRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRole == 3) {
                    mListener.onTimelineClick(R.id.tv_bottom_right, position, null);
                } else {
                    // For roles other than 3, the content area's drawing cache is built at click
                    // time and passed as the bitmap. Role 3 passes null, so the listener receives
                    // an image only for share.
                    content.buildDrawingCache();
                    Bitmap bitmap = content.getDrawingCache();
                    mListener.onTimelineClick(R.id.tv_bottom_right, position, bitmap);
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        CircleImageView userHead;
        TextView userName;
        TextView occurDate;
        TextView occurAddress;
        TextView content;
        PhotoGirdView imageContainer;
        DrawableTextView topRight;
        DrawableTextView bottomLeft;
        DrawableTextView bottomRight;
    }

    /**
     * Interface definition for a callback to be invoked when a fixed button in list
     * is clicked.
     */
    public interface OnTimelineClickListener {
        /**
         * id is the clicked view's resource id. area is non-null only for the right button when
         * the role is not 3.
         */
        void onTimelineClick(int id, int position, Bitmap area);
    }
}
