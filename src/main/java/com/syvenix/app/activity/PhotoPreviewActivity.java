/*
 * Shows a swipeable full-screen gallery of the Media images passed in the launching Intent,
 * opening at the given index, and lets the user share or save the image on the current page. A
 * toolbar click is remembered and a storage permission is requested. Only when the grant callback
 * arrives does handleOperation choose the share or download path from the remembered view. Both
 * paths fetch the image through Volley, while the pager adapter loads page images with Picasso and
 * finishes the activity on a tap. The toolbar title tracks the page as a one-based position out of
 * the list size.
 */
package com.syvenix.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.syvenix.app.R;
import com.syvenix.app.base.BaseActivity;
import com.syvenix.app.dialog.ProgressDialog;
import com.syvenix.app.network.school.Media;
import com.syvenix.app.utils.HttpUtil;
import com.syvenix.app.utils.ImageUtil;
import com.syvenix.app.utils.ShareHandler;
import com.syvenix.app.view.PhotoView;
import com.syvenix.app.view.ToolBarView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPreviewActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private PhotoPagerAdapter mAdapter;
    private List<Media> mMediaList;
    private ToolBarView mToolBar;
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSupportSwipeBack(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        Bundle extra = getIntent().getExtras();

        if(extra != null) {
            mToolBar = (ToolBarView) findViewById(R.id.tool_bar_view);
            mToolBar.getOperator1().setOnClickListener(this);
            mToolBar.getOperator2().setOnClickListener(this);
            // The same list is handed to the adapter and later indexed by the pager's current
            // position in handleOperation, so page positions and list indexes always match.
            mMediaList = (List<Media>) extra.getSerializable("media_image_list");
            int clickPosition = extra.getInt("index");
            mViewPager = (ViewPager) findViewById(R.id.photo_preview_view_pager);
            mViewPager.setOnPageChangeListener(this);
            // Keeps up to ten pages on each side of the current one alive, so swiping back to a
            // nearby image does not inflate and reload it again.
            mViewPager.setOffscreenPageLimit(10);
            mAdapter = new PhotoPagerAdapter(this);
            mViewPager.setAdapter(mAdapter);
            mAdapter.setItems(mMediaList);
            // The title starts at position 1; when the index extra is not 0, the setCurrentItem
            // call below changes the page and onPageSelected rewrites the title with the real
            // position.
            String indicator = getString(R.string.photo_preview_indicator, 1, mViewPager.getAdapter().getCount());
            mToolBar.getTitle().setText(indicator);
            mViewPager.setCurrentItem(clickPosition);
            mDialog = new ProgressDialog(this);
        }

        //配置分享平台
        ShareHandler.getInstance().configPlatforms(this);
    }


    /**
     * Holds the last clicked toolbar view so the asynchronous permission result can still tell
     * which button started it; each click overwrites it.
     */
    private View mClickView;

    @Override
    public void onClick(View view) {
        mClickView = view;
        // Both operations share one request code; which one runs is decided later from
        // mClickView, not from the code.
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE,
                "此功能需要读取用户设备外部存储才能使用，本公司承诺此信息不作为任何其他用途，请用户放心使用");
    }

    @Override
    public void requestPermissionSuccess(int requestCode) {
        handleOperation(mClickView);
    }

    /**
     * 保證授權後的回調能夠正確
     * @param view
     */
    private void handleOperation(View view) {
        // iv_operator2 saves the current image and iv_operator1 shares it; any other id does
        // nothing. The image acted on is the one showing when the permission result arrives.
        switch (view.getId()) {
            case R.id.iv_operator2:
            {
                int currentPosition = mViewPager.getCurrentItem();
                String path = mMediaList.get(currentPosition).path;
                imageRequestForDown(path);
                break;
            }
            case R.id.iv_operator1:
            {
                int currentPosition = mViewPager.getCurrentItem();
                String path = mMediaList.get(currentPosition).path;
                imageRequestForShare(path);
                break;
            }
        }
    }

    /**
     * 图片Request for share
     */
    private void imageRequestForShare(final String path){
        if(!TextUtils.isEmpty(path)) {
            // Volley decodes the image to fit inside 500 by 500 while keeping its aspect ratio, so
            // a 2000 by 1000 image arrives as 500 by 250.
            ImageRequest imageRequest = new ImageRequest(path, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    // A decoded bitmap is shared as image content with no path. On a null bitmap,
                    // and in the error listener below, the remote path is shared instead, so a
                    // failed download still leaves something to share.
                    if(response != null) {
                        ShareHandler.getInstance().shareImageContent(PhotoPreviewActivity.this,
                                null,
                                response);
                    }
                    else{
                        ShareHandler.getInstance().shareImageContent(PhotoPreviewActivity.this,
                                path,
                                null);
                    }
                }
            }, 500, 500, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ShareHandler.getInstance().shareImageContent(PhotoPreviewActivity.this,
                                    path,
                                    null);
                        }
            });

            imageRequest.shouldCache();
            HttpUtil.addRequest(this, imageRequest);
        }
    }

    /**
     * 图片Request for down
     */
    private void imageRequestForDown(String path){
        if(!TextUtils.isEmpty(path)){
            ImageRequest imageRequest = new ImageRequest(path, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    if(response != null){
                        // saveImage writes the bitmap at quality 100 and returns the file path,
                        // which the media scan broadcast below needs so the saved picture shows up
                        // in the gallery.
                        String outResult = ImageUtil.saveImage(response, 100);
                        //通知系统更新媒体库
                        PhotoPreviewActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outResult))));
                        //保存成功
                        Toast.makeText(PhotoPreviewActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    }
                    // Dismissed on success, on a null bitmap and in the error listener, so the
                    // dialog closes however the request ends; a null bitmap closes it without the
                    // toast.
                    mDialog.dismiss();
                }
            }, 500, 500, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888,
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mDialog.dismiss();
                }
            });

            imageRequest.shouldCache();
            // The dialog is shown only when HttpUtil accepted the request, since otherwise no
            // callback would come to dismiss it.
            if(HttpUtil.addRequest(this, imageRequest)){
                mDialog.show();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Pager positions start at 0, so on a 5-image list position 2 is shown as 3 with a count
        // of 5.
        String indicator = getString(R.string.photo_preview_indicator, position + 1, mViewPager.getAdapter().getCount());
        mToolBar.getTitle().setText(indicator);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    static class PhotoPagerAdapter extends PagerAdapter {

        private LayoutInflater mInflater;
        private List<Media> mItems;
        private Activity mActivity;

        public PhotoPagerAdapter(Context context) {
            // The context is cast to Activity because a tap on a photo must finish it.
            this.mActivity = (Activity) context;
            mInflater = LayoutInflater.from(context);
        }

        public void setItems(List<Media> items){
            // Stores the caller's list reference, then notifies the pager so the page count
            // follows it.
            mItems = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems != null ? mItems.size() : 0;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // A fresh page is inflated on every call; destroyItem removes it once it leaves the
            // offscreen window.
            View view = mInflater.inflate(R.layout.view_photo_preview_item, null);
            PhotoView ivPhoto = (PhotoView) view.findViewById(R.id.iv_photo_preview_item);
            Picasso.with(mActivity).load(mItems.get(position).path).into(ivPhoto);

            ivPhoto.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    mActivity.finish();
                }
            });

            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity is the whole
            // test.
            return view == object;
        }
    }
}
