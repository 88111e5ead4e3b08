/*
 * Lays out a grid of square ImageViews whose images Picasso loads, either from URL strings or from
 * local file paths, and reports taps by grid position. The setters fill mViewList from a reusable
 * pool of views, attach them as children and invalidate; onMeasure then sizes the height from the
 * item count, and onLayout places each child by row and column. Column count, spacing and padding
 * come from XML attributes read once in the constructor. With the adapt flag, a single image is
 * drawn double size and four images form a 2 by 2 block.
 */
package com.syvenix.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvenix.app.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片九宫格控件
 */
public class PhotoGirdView extends ViewGroup implements View.OnClickListener{
    //每行显示的个数
    private float COUNT_PER_ROW;
    //每个item的间距，水平和竖直
    private float SPACING;
    //上下左右内边距
    private float PADDING;

    //是否根据图片张数自动适应九宫格
    private boolean ADAPT;

    private Context mContext;

    /**
     * Pool of ImageViews kept across calls and never shrunk; the view at index i always carries
     * tag i, so reusing views by index keeps each tag equal to its grid position.
     */
    private List<ImageView> mCacheViewList;

    /**
     * Views currently attached, in display order; measuring and layout read only this list.
     */
    private List<ImageView> mViewList;

    /**
     * Pixel size Picasso decodes each image to before center cropping, independent of the laid-out
     * cell size.
     */
    private int mImageSize;

    private OnItemClickListener mListener;

    public PhotoGirdView(Context context) {
        this(context, null);
    }

    public PhotoGirdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoGirdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PhotoGirdView);
        float count_per_row = array.getFloat(R.styleable.PhotoGirdView_mode, 3.0f);
        float spacing = array.getDimension(R.styleable.PhotoGirdView_spacing, 0.0f);
        float padding = array.getDimension(R.styleable.PhotoGirdView_padding, 0.0f);
        boolean adapt = array.getBoolean(R.styleable.PhotoGirdView_adapt,false);
        array.recycle();

        mContext=context;

        mCacheViewList = new ArrayList<>();
        mViewList = new ArrayList<>();

        mImageSize = mContext.getResources().getDimensionPixelOffset(R.dimen.nine_image_item_size);

        // The mode attribute gives the items per row. COUNT_PER_ROW defaults to 3.0 and is used
        // as a divisor, so a value of 0 would divide by zero.
        COUNT_PER_ROW = count_per_row;
        PADDING=padding;
        SPACING=spacing;
        ADAPT=adapt;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When no items are shown, the default measurement stays in place; otherwise the height
        // computed below replaces it and the given width is kept.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mViewList != null && mViewList.size() > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height;
            int size=mViewList.size();
            // In adapt mode both one and four images take two rows of cells: one image spans a 2
            // by 2 block and four form a 2 by 2 grid, so the height is two item widths plus one
            // spacing.
            if(ADAPT&&(size==1||size==4)) {
                float cellsWidth = width - (COUNT_PER_ROW - 1) * SPACING - 2 * PADDING;
                float itemWidth = cellsWidth / COUNT_PER_ROW;
                float itemHeight = itemWidth * 2;
                height = (int) (itemHeight + SPACING + 2 * PADDING);
            }else{
                // Example: width 300, spacing 10, padding 5, three per row and five images give
                // cellsWidth 270, itemWidth 90, rowCount ceil(5/3.0)=2 and height 180 + 10 + 10 =
                // 200.
                double rowCount = Math.ceil(size/ COUNT_PER_ROW);
                float cellsWidth = width - (COUNT_PER_ROW - 1) * SPACING - 2 * PADDING;
                float itemWidth = cellsWidth / COUNT_PER_ROW;
                height = (int) (itemWidth * rowCount + (rowCount - 1) * SPACING + 2 * PADDING);
            }
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mViewList != null && mViewList.size() > 0) {
            // Cells are square: the cell width also serves as the height, matching the row height
            // used in onMeasure.
            float width = r - l;
            float cellsWidth = width - (COUNT_PER_ROW - 1) * SPACING - 2 * PADDING;
            float itemWidth = cellsWidth / COUNT_PER_ROW;
            float itemHeight = cellsWidth / COUNT_PER_ROW;
            layoutItemImage((int) itemWidth, (int) itemHeight);
        }
    }


    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws so that a change of pressed or other drawable state becomes visible.
        invalidate();
    }

    private void layoutItemImage(int itemWidth, int itemHeight) {
        int size = mViewList.size();
        // A single adapted image covers two cells plus the spacing between them in each direction.
        if(ADAPT && size==1) {
            float allWidth=itemWidth*2+SPACING;
            float allHeight=itemHeight*2+SPACING;
            int left = (int) PADDING;
            int top = (int) PADDING;
            int right = left + (int) allWidth;
            int bottom = top + (int) allHeight;
            mViewList.get(0).layout(left, top, right, bottom);
        }else if(ADAPT && size==4) {
            for (int i = 0; i < size; i++) {
                // Four adapted images use two columns regardless of COUNT_PER_ROW: index 3 lands
                // at row 1, column 1.
                final int location_y = (int) (i / 2.0f);
                final int location_x = (int) (i % 2.0f);
                int left = (int) (PADDING + location_x * (itemWidth + SPACING));
                int top = (int) (PADDING + location_y * (itemHeight + SPACING));
                int right = left + itemWidth;
                int bottom = top + itemHeight;
                mViewList.get(i).layout(left, top, right, bottom);
            }
        }else{
            for (int i = 0; i < size; i++) {
                // Row and column come from float division and remainder: with three per row, index
                // 4 gives row 1 and column 1.
                final int location_y = (int) (i / COUNT_PER_ROW);
                final int location_x = (int) (i % COUNT_PER_ROW);
                int left = (int) (PADDING + location_x * (itemWidth + SPACING));
                int top = (int) (PADDING + location_y * (itemHeight + SPACING));
                int right = left + itemWidth;
                int bottom = top + itemHeight;
                mViewList.get(i).layout(left, top, right, bottom);
            }
        }
    }

    public void setUrlImageList(List<String> imageList) {
        int size = 0;
        if (imageList != null) {
            size = imageList.size();
        }
        // The pool grows to the number of images but never shrinks, so later calls with fewer
        // images reuse the first views.
        if (size > mCacheViewList.size()) {
            for (int i = mCacheViewList.size(); i < size; i++) {
                ImageView ivImage = new ImageView(getContext());
                ivImage.setBackgroundColor(mContext.getResources().getColor(R.color.place_holder_color));
                ivImage.setOnClickListener(this);
                ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ivImage.setTag(i);
                mCacheViewList.add(ivImage);
            }
        }
        // All children are detached before the current ones are reattached in list order, so
        // images from an earlier call do not stay on screen.
        removeAllViews();
        mViewList.clear();
        for (int i = 0; i < size; i++) {
            ImageView ivImage = mCacheViewList.get(i);
            // The placeholder shows until Picasso finishes loading into the reused view, replacing
            // whatever that view showed before.
            Picasso.with(mContext).load(imageList.get(i)).placeholder(R.mipmap.default_logo).resize(mImageSize, mImageSize).centerCrop().into(ivImage);
            mViewList.add(ivImage);
            addView(ivImage);
        }
        invalidate();
    }

    public void setLocalImageList(List<String> imageList){
        int size = 0;
        if (imageList != null) {
            size = imageList.size();
        }
        // Nine views are pooled up front because the add tile can occupy any index from 0 to 8.
        if(mCacheViewList.size()<9) {
            for (int i = mCacheViewList.size(); i < 9; i++) {
                ImageView ivImage = new ImageView(getContext());
                ivImage.setBackgroundColor(mContext.getResources().getColor(R.color.place_holder_color));
                ivImage.setOnClickListener(this);
                ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ivImage.setTag(i);
                mCacheViewList.add(ivImage);
            }
        }
        // A full set of nine images leaves no room for the add tile.
        if(size==9){
            removeAllViews();
            mViewList.clear();
            for (int i = 0; i < size; i++) {
                ImageView ivImage = mCacheViewList.get(i);
                Picasso.with(mContext).load(new File(imageList.get(i))).placeholder(R.mipmap.default_logo).resize(mImageSize, mImageSize).centerCrop().into(ivImage);
                mViewList.add(ivImage);
                addView(ivImage);
            }
        }else if(size>0&&size<9) {
            removeAllViews();
            mViewList.clear();
            for (int i = 0; i < size; i++) {
                ImageView ivImage = mCacheViewList.get(i);
                Picasso.with(mContext).load(new File(imageList.get(i))).placeholder(R.mipmap.default_logo).resize(mImageSize, mImageSize).centerCrop().into(ivImage);
                mViewList.add(ivImage);
                addView(ivImage);
            }
            // The add tile goes right after the last image, so its tag, and the position passed to
            // the listener, equals the number of images.
            ImageView ivImage = mCacheViewList.get(size);
            Picasso.with(mContext).load(R.mipmap.icon_add).placeholder(R.mipmap.default_logo).resize(mImageSize, mImageSize).centerCrop().into(ivImage);
            mViewList.add(ivImage);
            addView(ivImage);
        }else{
            removeAllViews();
            mViewList.clear();
            // With no images, the grid holds only the add tile, at position 0.
            ImageView ivImage = mCacheViewList.get(0);
            Picasso.with(mContext).load(R.mipmap.icon_add).placeholder(R.mipmap.default_logo).resize(mImageSize, mImageSize).centerCrop().into(ivImage);
            mViewList.add(ivImage);
            addView(ivImage);
        }
        invalidate();
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if(mListener!=null){
            mListener.onItemClick((int)v.getTag());
        }
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

}
