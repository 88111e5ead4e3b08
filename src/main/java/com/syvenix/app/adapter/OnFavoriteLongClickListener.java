/*
 * Callback through which both list adapters report the row position of a long press.
 */
package com.syvenix.app.adapter;

public interface OnFavoriteLongClickListener {
    /**
     * 收藏项目长按
     * @param position
     */
    void onFavoriteItemLongClick(int position);
}
