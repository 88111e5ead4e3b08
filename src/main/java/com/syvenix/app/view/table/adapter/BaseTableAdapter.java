package com.syvenix.app.view.table.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Cells of a TableFixHeaders. Row -1 is the fixed header row, column -1 the fixed header column and
 * (-1, -1) the corner; getWidth(-1) and getHeight(-1) size the headers.
 */
public abstract class BaseTableAdapter {
    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    /**
     * Attached tables rebuild every cell on their next measure.
     */
    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

    public abstract int getRowCount();

    public abstract int getColumnCount();

    public abstract View getView(int row, int column, View convertView, ViewGroup parent);

    /**
     * The exact size in pixels, with −1 for the header column. Cells are never shrunk to fit.
     */
    public abstract int getWidth(int column);

    public abstract int getHeight(int row);

    /**
     * Must lie in 0..getViewTypeCount() − 1 for every cell, headers and corner included. The
     * table's recycle lists are indexed by it.
     */
    public abstract int getItemViewType(int row, int column);

    public abstract int getViewTypeCount();
}
