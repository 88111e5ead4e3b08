/*
 * Shows a media item's photos and videos in two grids, built from Media lists passed as
 * serializable extras. Tapping a photo opens PhotoPreviewActivity with the full photo list and the
 * tapped index. Tapping a video hands its path to any app that can play video. With no extras, the
 * screen stays empty.
 */
package com.syvenix.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.syvenix.app.R;
import com.syvenix.app.base.BaseActivity;
import com.syvenix.app.network.school.Media;
import com.syvenix.app.utils.DataFormatUtil;
import com.syvenix.app.view.PhotoGirdView;

import java.io.Serializable;
import java.util.List;

public class PhotoListActivity extends BaseActivity {

    private PhotoGirdView mImageContainer;
    private PhotoGirdView mVideoContainer;

    private List<Media> mImageList;
    private List<Media> mVideoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_list);



        Bundle bundle = getIntent().getExtras();

        if(bundle!=null){

            // When a bundle is present, both lists must be in it, because their sizes are read
            // right below.
            mImageList = (List<Media>) bundle.getSerializable("media_image_list");
            mVideoList = (List<Media>) bundle.getSerializable("media_video_list");

            ((TextView) findViewById(R.id.tv_photo_count)).setText(getString(R.string.photo_image_indicator, mImageList.size()));
            ((TextView) findViewById(R.id.tv_video_count)).setText(getString(R.string.photo_video_indicator, mVideoList.size()));

            mImageContainer = (PhotoGirdView) findViewById(R.id.ll_image_gird_photo);
            mVideoContainer = (PhotoGirdView) findViewById(R.id.ll_image_gird_video);

            mImageContainer.setUrlImageList(DataFormatUtil.MediaList2StringList(mImageList));
            mImageContainer.setOnItemClickListener(new PhotoGirdView.OnItemClickListener() {
                @Override
                public void onItemClick(int index) {
                    // The whole list is passed along with the tapped index, so the preview can
                    // start there and still move to the other photos.
                    Intent intent = new Intent(PhotoListActivity.this,PhotoPreviewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("media_image_list", (Serializable) mImageList);
                    bundle.putInt("index", index);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            mVideoContainer.setUrlImageList(DataFormatUtil.MediaList2StringList(mVideoList));
            mVideoContainer.setOnItemClickListener(new PhotoGirdView.OnItemClickListener() {
                @Override
                public void onItemClick(int index) {
                    // The index is a grid position; it matches the list because the grid was built
                    // from this same list in order.
                    Media media = mVideoList.get(index);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String type = "video/*";
                    // The path is opened as a URI with a generic video type, so the system chooses
                    // the player.
                    Uri uri = Uri.parse(media.path);
                    intent.setDataAndType(uri,type);
                    startActivity(intent);
                }
            });
        }
    }
}
