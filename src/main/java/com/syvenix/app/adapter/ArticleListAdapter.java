/*
 * Shows a list of articles as rows, each with a cover image, title, time and category badge.
 * setItems stores the list and asks the attached list view to redraw. getView then inflates a row
 * or reuses a recycled one, fills it from the article at that position and wires two listeners. A
 * tap opens the article detail screen for a result, and a long press reports the row position to
 * the registered OnFavoriteLongClickListener.
 */
package com.syvenix.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvenix.app.R;
import com.syvenix.app.activity.ArticleDetailActivity;
import com.syvenix.app.network.find.Article;
import com.syvenix.app.utils.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ArticleListAdapter extends BaseAdapter {
    /**
     * Request code given to startActivityForResult, so the hosting activity receives the detail
     * screen's result in onActivityResult under this code.
     */
    private final static int    REQUEST_CODE_FAVORITE   = 8888;
    private final static String TAG                     = "SchoolListAdapter";
    private Activity            mContext;
    /**
     * Kept as the same list object that was passed in, and null until setItems runs; getCount
     * treats null as zero rows.
     */
    private List<Article>   mItems;
    private LayoutInflater      mInflater;
    /**
     * Optional; while it is null, long presses are not consumed, so the row's normal click still
     * follows.
     */
    private OnFavoriteLongClickListener mListener;

    public ArticleListAdapter(Activity context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnFavoriteLongClickListener(OnFavoriteLongClickListener listener) {
        mListener = listener;
    }

    /**
     * Swapping the list alone would not redraw; notifyDataSetChanged makes the list view call
     * getCount and getView again.
     */
    public void setItems(List<Article> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The position must lie inside the current list, because the article is fetched before any
     * view work so that both listeners capture this row's article and position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        final Article article = mItems.get(position);

        // The child views of a new row are looked up once and cached in a holder stored as the
        // view's tag. A recycled row reuses that holder and skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.view_article_list_item, null);
            holder.articleLogo = (ImageView) convertView.findViewById(R.id.iv_article_logo);
            holder.articleTitle = (TextView) convertView.findViewById(R.id.tv_article_title);
            holder.articleTime = (TextView) convertView.findViewById(R.id.tv_article_time);
            holder.articleType = (TextView) convertView.findViewById(R.id.tv_article_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Listeners are set again on every bind, not only on inflation, because a recycled row
        // must act on the article it now shows and not on the one it was built for.
        convertView.findViewById(R.id.ll_article_list_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ArticleDetailActivity.class);
                // The detail activity is given the article id under the extra key "article_id".
                intent.putExtra("article_id", article.id);
                mContext.startActivityForResult(intent, REQUEST_CODE_FAVORITE);
            }
        });

        convertView.findViewById(R.id.ll_article_list_item).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onFavoriteItemLongClick(position);
                }
                // Consumed when it opened the delete question, so letting go does not also open
                // the article.
                return mListener != null;
            }
        });

        // A blank cover is turned into null because Picasso shows only the placeholder for a null
        // path but rejects an empty string.
        String articleCoverVal = null;

        if (!TextUtils.isEmpty(article.font_cover)) {
            articleCoverVal = article.font_cover;
        }

        // into() also replaces any load still pending for this recycled ImageView, so an old row's
        // image does not land in the new row.
        Picasso.with(mContext).load(articleCoverVal).placeholder(R.mipmap.default_image).into(holder.articleLogo);
        holder.articleTitle.setText(article.heading);
        holder.articleTime.setText(StringUtil.getFullDate(article.update_time));
        setFindType(holder.articleType, article.category_top, article.category_second);

        return convertView;
    }

    /**
     * Only category_top 2 with category_second from 1 to 5 gets a label in white text on a colour
     * chosen by the second value. For example, top 2 and second 3 gives the third label on orange.
     * The null checks come first because comparing an Integer with an int unboxes it, which would
     * throw on null.
     */
    private void setFindType(TextView articleType, Integer category_top, Integer category_second) {
        if (category_top != null && category_top == 2 && category_second != null && category_second == 1) {
            articleType.setText("语言考试");
            articleType.setTextColor(mContext.getResources().getColor(R.color.white_color));
            articleType.setBackgroundColor(mContext.getResources().getColor(R.color.blue_color));
        } else if (category_top != null && category_top == 2 && category_second != null && category_second == 2) {
            articleType.setText("留学动态");
            articleType.setTextColor(mContext.getResources().getColor(R.color.white_color));
            articleType.setBackgroundColor(mContext.getResources().getColor(R.color.green_color));
        } else if (category_top != null && category_top == 2 && category_second != null && category_second == 3) {
            articleType.setText("留学攻略");
            articleType.setTextColor(mContext.getResources().getColor(R.color.white_color));
            articleType.setBackgroundColor(mContext.getResources().getColor(R.color.orange_color));
        } else if (category_top != null && category_top == 2 && category_second != null && category_second == 4) {
            articleType.setText("海外采风");
            articleType.setTextColor(mContext.getResources().getColor(R.color.white_color));
            articleType.setBackgroundColor(mContext.getResources().getColor(R.color.red_color));
        } else if (category_top != null && category_top == 2 && category_second != null && category_second == 5) {
            articleType.setText("平台公告");
            articleType.setTextColor(mContext.getResources().getColor(R.color.white_color));
            articleType.setBackgroundColor(mContext.getResources().getColor(R.color.text_secondary_color));
        }   else {
            // Any other combination, including null values, empties the text and makes both
            // colours transparent. This also wipes a badge left on a recycled row.
            articleType.setText("");
            articleType.setTextColor(mContext.getResources().getColor(R.color.transparent));
            articleType.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        }
    }

    /**
     * One holder per inflated row, kept in the row's tag, holding the four child views that
     * getView fills.
     */
    class ViewHolder {
        TextView articleType;
        ImageView articleLogo;
        TextView articleTitle;
        TextView articleTime;
    }
}
