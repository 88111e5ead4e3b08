/*
 * Builds a title bar by inflating a fixed layout into this RelativeLayout and configuring its back
 * button, title and two operator icons from XML attributes. The constructor reads the attributes,
 * then initView looks up the child views, applies icons, colors and text, and hides parts
 * according to the mode. The back button finishes the hosting Activity, and the public getters and
 * setters let callers change the title, listeners and background afterwards.
 */
package com.syvenix.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvenix.app.R;

public class ToolBarView extends RelativeLayout {

    public static final int MODE_TEXT = 0;          //文本

    public static final int MODE_BACK_TEXT = 1;     //返回按钮与文本

    public static final int MODE_BACK_TEXT_OPERATOR1 = 2;   //返回按钮与文本和操作按钮1

    public static final int MODE_BACK_TEXT_OPERATOR2_OPERATOR1 = 3;  //返回按钮与文本和操作按钮1,2

    public static final int MODE_OPERATOR = 4;   //仅操作按钮

    private Context mContext;

    private DrawableTextView mTitle;

    private ImageView mBack;

    private ImageView mOperator1;

    private ImageView mOperator2;

    private View mBackground;

    private int mMode;

    private String mText;

    private int mBackResId;

    private int mOperatorResId1;

    private int mOperatorResId2;

    /**
     * This and mColor hold resource ids, not color values; they are resolved later through
     * getColor or setBackgroundResource.
     */
    private int mTextColor;

    private int mColor;

    /**
     * Only this constructor exists, so creating the view needs an AttributeSet, as when it is
     * inflated from XML.
     */
    public ToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ToolBarView);
        // A missing style falls back to MODE_TEXT.
        mMode=array.getInt(R.styleable.ToolBarView_style, MODE_TEXT);
        mText = array.getString(R.styleable.ToolBarView_text);
        mBackResId = array.getResourceId(R.styleable.ToolBarView_back, R.mipmap.toolbar_back_n);
        mOperatorResId1 = array.getResourceId(R.styleable.ToolBarView_operator1, R.mipmap.toolbar_done_g);
        mOperatorResId2 = array.getResourceId(R.styleable.ToolBarView_operator2, R.mipmap.toolbar_done_g);
        mTextColor = array.getResourceId(R.styleable.ToolBarView_textColor, R.color.text_primary_color);
        mColor = array.getResourceId(R.styleable.ToolBarView_color, R.color.white_color);
        array.recycle();
        initView();
    }

    private void initView(){
        // Inflating with this as root attaches the layout's views as children, which lets the
        // findViewById calls below find them.
        LayoutInflater.from(mContext).inflate(R.layout.view_tool_bar, this);
        mBackground= findViewById(R.id.rl_tool_bar_background);
        mBackground.setBackgroundResource(mColor);
        // The divider is recolored only for a transparent or translucent background; otherwise it
        // keeps the color from the layout.
        if(mColor==R.color.transparent||mColor==R.color.translucent){
            findViewById(R.id.tool_bar_divider).setBackgroundResource(mColor);
        }
        mBack = (ImageView) findViewById(R.id.iv_back);
        mBack.setImageDrawable(mContext.getResources().getDrawable(mBackResId));
        // The click casts the context to Activity, so the view must be created with an Activity
        // context or the click throws ClassCastException.
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)mContext).finish();
            }
        });
        mTitle = (DrawableTextView) findViewById(R.id.tv_tip);
        mTitle.setText(mText);
        mTitle.setTextColor(mContext.getResources().getColor(mTextColor));
        mOperator1=(ImageView)findViewById(R.id.iv_operator1);
        mOperator1.setImageDrawable(mContext.getResources().getDrawable(mOperatorResId1));
        mOperator2=(ImageView)findViewById(R.id.iv_operator2);
        mOperator2.setImageDrawable(mContext.getResources().getDrawable(mOperatorResId2));
        // INVISIBLE keeps a view's space in the layout while GONE frees it.
        // MODE_BACK_TEXT_OPERATOR2_OPERATOR1 and any unknown value match no case, so every part
        // stays visible.
        switch (mMode){
            case MODE_TEXT:
                mBack.setVisibility(INVISIBLE);
                mOperator1.setVisibility(GONE);
                mOperator2.setVisibility(GONE);
                break;
            case MODE_BACK_TEXT:
                mOperator1.setVisibility(GONE);
                mOperator2.setVisibility(GONE);
                break;
            case MODE_BACK_TEXT_OPERATOR1:
                mOperator2.setVisibility(GONE);
                break;
            // Operator-only mode still shows operator1, while back and title stay invisible.
            case MODE_OPERATOR:
                mBack.setVisibility(INVISIBLE);
                mTitle.setVisibility(INVISIBLE);
                mOperator2.setVisibility(GONE);
                break;
        }
    }

    /**
     * Returns the view itself, so changes callers make to it apply directly to the bar.
     */
    public DrawableTextView getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setOperator1Onclick(OnClickListener listener) {
        mOperator1.setOnClickListener(listener);
    }

    public ImageView getBack() {
        return mBack;
    }

    public ImageView getOperator1() {
        return mOperator1;
    }

    public ImageView getOperator2() {
        return mOperator2;
    }

    /**
     * Passing false sets a white background and the divider line color, replacing whatever colors
     * the attributes set.
     */
    public void setTransparent(boolean transparent) {
        if(transparent){
            mBackground.setBackgroundResource(R.color.transparent);
            findViewById(R.id.tool_bar_divider).setBackgroundResource(R.color.transparent);
        }else{
            mBackground.setBackgroundResource(R.color.white);
            findViewById(R.id.tool_bar_divider).setBackgroundResource(R.color.divider_line_color);
        }
    }
}
