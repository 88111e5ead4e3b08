/*
 * Shows an array of Category items as rows that each hold an image and a title. ArrayAdapter keeps
 * the array and answers getCount and getItem. getView fills each row from getItem(position) and
 * caches the child views in a holder tagged on the row.
 */
package com.syvenix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvenix.app.R;
import com.syvenix.app.model.Category;

public class HorizontalListViewAdapter extends ArrayAdapter<Category> {
    private LayoutInflater mInflater;
    private Context mContext;

    public HorizontalListViewAdapter(Context context, Category[] values)
    {
       //we call the constructor of a ArrayAdapter
       super(context, R.layout.view_horizontal_list_item, values);
       // The inflater builds row views, and the context is kept to look up each category's
       // drawable.
       mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       mContext = context;

    }

    //Class Holder.
    private static class Holder
    {
        public ImageView categoryImage;
        public TextView chineseTitle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
       Holder holder;

       if (convertView == null)
       {
           //Inflate the layout
           convertView = mInflater.inflate(R.layout.view_horizontal_list_item, parent, false);

           holder = new Holder();

           holder.categoryImage = (ImageView)convertView.findViewById(R.id.iv_category_image);
           holder.chineseTitle = (TextView)convertView.findViewById(R.id.tv_chinese_name);

           convertView.setTag(holder);
       }
       else
       {
           holder = (Holder)convertView.getTag();
       }

       // getBackgroundId is used as a drawable resource id, so it must name an existing drawable
       // or the lookup fails.
       holder.categoryImage.setImageDrawable(mContext.getResources().getDrawable(getItem(position).getBackgroundId()));
       holder.chineseTitle.setText(getItem(position).getChineseTitle());

       return convertView;


    }
}
