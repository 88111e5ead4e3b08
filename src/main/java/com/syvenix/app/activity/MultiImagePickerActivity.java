/*
 * Lets the user pick device images from a grid and returns the chosen file paths. loadImages fills
 * mAlbums once from the media store. Its first entry is the very list mImages starts as, and
 * choosing an album in the category dialog points mImages at that album's list before ImageAdapter
 * redraws. Taps toggle paths in mSelected up to mMax. An optional camera tile at position 0 shifts
 * every image index by one. Tapping the counter, or a successful shot, finishes with mSelected as
 * the result.
 */
package com.syvenix.app.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.syvenix.app.R;
import com.syvenix.app.base.BaseActivity;
import com.syvenix.app.dialog.PublicListDialog;
import com.syvenix.app.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks up to "max_select_count" of the device's images (with a camera tile when "show_camera"), starting from
 * "default_result"; returns the chosen local paths as "select_result".
 */
public class MultiImagePickerActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final int REQUEST_CAMERA = 100;

    /**
     * LinkedHashMap keeps insertion order: the all-images album comes first in the dialog, then
     * folders in the order their newest image was read.
     */
    private final Map<String, List<String>> mAlbums = new LinkedHashMap<>();
    /**
     * The grid's current source: first the all-images album's own list, later whichever album list
     * was chosen, never a copy.
     */
    private List<String> mImages = new ArrayList<>();
    /**
     * Picks in tap order, returned as is; may also hold preset paths that no album lists.
     */
    private ArrayList<String> mSelected = new ArrayList<>();
    private boolean mShowCamera;
    private int mMax;
    private File mCameraFile;
    private TextView mSelectView;
    private ImageAdapter mAdapter = new ImageAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_image_picker);
        mShowCamera = getIntent().getBooleanExtra("show_camera", false);
        // select_count_mode 1, the default, caps at max_select_count (default 9); any other mode
        // caps at one, so mode 0 with max 5 gives 1.
        mMax = getIntent().getIntExtra("select_count_mode", 1) == 1 ? getIntent().getIntExtra("max_select_count", 9) : 1;
        // Preset picks count toward mMax at once: three defaults with mMax 9 leave room for six
        // more.
        List<String> defaults = (List<String>) getIntent().getSerializableExtra("default_result");
        if (defaults != null) {
            mSelected.addAll(defaults);
        }
        loadImages();
        GridView grid = (GridView) findViewById(R.id.gv_images);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(this);
        mSelectView = (TextView) findViewById(R.id.tv_select);
        mSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        final Button category = (Button) findViewById(R.id.btn_category);
        category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names come in map order; the chosen name, not its position, is used to look up
                // the album.
                final List<String> names = new ArrayList<>(mAlbums.keySet());
                final PublicListDialog dialog = new PublicListDialog(MultiImagePickerActivity.this);
                dialog.setItems(names);
                dialog.setOnItemSelectedListener(new PublicListDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int tag, int position, String item, Integer key) {
                        dialog.dismiss();
                        category.setText(item);
                        mImages = mAlbums.get(item);
                        mAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
            }
        });
        updateSelectText();
    }

    /** Newest first; the first album holds every image, the others one folder each. */
    private void loadImages() {
        String all = getString(R.string.image_picker_all);
        // Same list object as mImages, so each add to mImages below also fills this album.
        mAlbums.put(all, mImages);
        // Reads only path and folder name, newest first by DATE_ADDED; a null cursor leaves just
        // the empty all-images album.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            String album = cursor.getString(1);
            // Rows without a path, or whose file is gone, are skipped, so no album lists them.
            if (path == null || !new File(path).exists()) {
                continue;
            }
            mImages.add(path);
            if (!mAlbums.containsKey(album)) {
                mAlbums.put(album, new ArrayList<String>());
            }
            mAlbums.get(album).add(path);
        }
        cursor.close();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mShowCamera && position == 0) {
            // Checked before launching, so the shot that onActivityResult adds still fits within
            // mMax.
            if (mSelected.size() >= mMax) {
                Toast.makeText(this, getString(R.string.image_picker_count_limit, mMax), Toast.LENGTH_SHORT).show();
                return;
            }
            // The camera writes into this temp file through EXTRA_OUTPUT; if no app handles the
            // intent, nothing starts.
            mCameraFile = FileUtil.createTmpImageFile();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, REQUEST_CAMERA);
            }
            return;
        }
        // getItem undoes the camera offset: with the camera shown, position 3 is mImages index 2.
        String path = (String) mAdapter.getItem(position);
        // A tap on a picked path unpicks it; at the cap, a new path gets a toast and mSelected
        // stays unchanged.
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() >= mMax) {
            Toast.makeText(this, getString(R.string.image_picker_count_limit, mMax), Toast.LENGTH_SHORT).show();
        } else {
            mSelected.add(path);
        }
        mAdapter.notifyDataSetChanged();
        updateSelectText();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful shot from this picker's request counts; a cancel keeps the picker open
        // with its picks.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && mCameraFile != null) {
            mSelected.add(mCameraFile.getAbsolutePath());
            finishWithResult();
        }
    }

    private void updateSelectText() {
        mSelectView.setText(getString(R.string.image_picker_selected, mSelected.size(), mMax));
    }

    private void finishWithResult() {
        Intent data = new Intent();
        // RESULT_OK even with nothing picked, so the caller gets an empty list rather than a
        // cancel.
        data.putStringArrayListExtra("select_result", mSelected);
        setResult(RESULT_OK, data);
        finish();
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mImages.size() + (mShowCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return mImages.get(position - (mShowCamera ? 1 : 0));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types stop recycling from handing a camera tile to an image cell or the
            // reverse.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return mShowCamera && position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
                return convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.view_image_picker_camera, parent, false);
            }
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.view_image_picker_image, parent, false);
            }
            String path = (String) getItem(position);
            boolean selected = mSelected.contains(path);
            // Picasso shows the default image until the file loads, crops it to the cell size, and
            // drops an earlier load into a reused ImageView.
            Picasso.with(MultiImagePickerActivity.this).load(new File(path)).placeholder(R.mipmap.default_image)
                    .resizeDimen(R.dimen.nine_image_item_size, R.dimen.nine_image_item_size).centerCrop()
                    .into((ImageView) convertView.findViewById(R.id.image));
            // Mask and check follow membership in mSelected, so both are reset on every bind of a
            // recycled cell.
            convertView.findViewById(R.id.mask).setVisibility(selected ? View.VISIBLE : View.GONE);
            convertView.findViewById(R.id.check).setSelected(selected);
            return convertView;
        }
    }
}
