/*
 * Lets the user compose a timeline entry (text, place, date and up to nine photos) for the uid
 * passed in the launching intent and submit it to the server. The toolbar submit button copies the
 * form into mTimeline, checkTimeline validates it, and submitTimeline either posts it right away
 * or first uploads the photos on a worker thread. That thread reports back through mHandler, whose
 * success branch calls postTimelineRequest on the main thread. A parsed success response returns
 * RESULT_OK and finishes. mSelectPath is shared by the photo grid, the picker, the delete prompt
 * and the upload.
 */
package com.syvenix.app.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.syvenix.app.R;
import com.syvenix.app.base.BaseFragmentActivity;
import com.syvenix.app.dialog.ProgressDialog;
import com.syvenix.app.dialog.PublicAlertDialog;
import com.syvenix.app.network.Upload;
import com.syvenix.app.network.timeline.Timeline;
import com.syvenix.app.network.timeline.Timeline_Post;
import com.syvenix.app.utils.FileUtil;
import com.syvenix.app.utils.GsonHandler;
import com.syvenix.app.utils.HttpUtil;
import com.syvenix.app.utils.ImageUtil;
import com.syvenix.app.utils.SpHandler;
import com.syvenix.app.view.PhotoGirdView;
import com.syvenix.app.view.ToolBarView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimelineEditActivity extends BaseFragmentActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, PhotoGirdView.OnItemClickListener {

    //图片上传
    private static final int REQUEST_CODE_IMAGE = 2222;

    /**
     * Message codes the upload thread sends to mHandler; they only need to differ from each other.
     */
    private static final int UPLOAD_SUCCESS = 1122;
    private static final int UPLOAD_FAILED = 1133;
    /**
     * Used as the last path segment of the post URL, "timeline/" + mUid.
     */
    private String mUid;
    private String mName;
    /**
     * Holds the form values and the uploaded image paths; the same instance is reused if the user
     * submits again after a failure.
     */
    private Timeline_Post mTimeline;
    private EditText mTimelineContent;
    private EditText mTimelineOccurAddress;
    private TextView mTimelineOccurDate;
    private PhotoGirdView mTimelineImageGrid;
    /**
     * Local file paths in grid order; stays null until the picker first returns a result.
     */
    private ArrayList<String> mSelectPath;
    private ProgressDialog mDialog;

    /**
     * Set by picking a date or photos and never reset to false, so once set, leaving always asks
     * for confirmation.
     */
    private boolean isEdited = false;

    /**
     * Created when the activity is constructed, so handleMessage runs on the UI thread; this is
     * how the upload thread starts the network post and shows toasts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_SUCCESS:
                    //服务器提交留学生活数据
                    postTimelineRequest(mTimeline);
                    break;
                case UPLOAD_FAILED:
                    Toast.makeText(TimelineEditActivity.this, "网络原因，图片上传失败，请稍后重试。", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSupportSwipeBack(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline_edit);
        Intent intent = getIntent();
        if (intent != null) {
            mName = intent.getStringExtra("name");
            mUid = intent.getStringExtra("uid");
        }

        mTimeline = new Timeline_Post();
        mTimelineContent = findViewById(R.id.timeline_content);
        mTimelineImageGrid = findViewById(R.id.timeline_image_grid);
        mTimelineOccurAddress = findViewById(R.id.timeline_occur_address);
        mTimelineOccurDate = findViewById(R.id.timeline_occur_date);
        ((ToolBarView) findViewById(R.id.tool_bar_view)).getBack().setOnClickListener(this);
        ((ToolBarView) findViewById(R.id.tool_bar_view)).getOperator1().setOnClickListener(this);

        ((ToolBarView) findViewById(R.id.tool_bar_view)).getTitle().setText(mName + "的留学生活");
        findViewById(R.id.ll_timeline_occur_date).setOnClickListener(this);
        mTimelineImageGrid.setOnItemClickListener(this);
        // mSelectPath is still null here, so the grid starts with no photos.
        mTimelineImageGrid.setLocalImageList(mSelectPath);
        mDialog = new ProgressDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_operator1:
                MobclickAgent.onEvent(this, "timeline_submit_click");
                // The trimmed values go into mTimeline before validation because checkTimeline
                // reads mTimeline, not the views.
                mTimeline.content.text = mTimelineContent.getText().toString().trim();
                mTimeline.occur_addr = mTimelineOccurAddress.getText().toString().trim();
                mTimeline.occur_date = mTimelineOccurDate.getText().toString().trim();
                if (checkTimeline()) {
                    submitTimeline();
                }
                break;
            case R.id.ll_timeline_occur_date:
                Calendar calendar = Calendar.getInstance();
                // The picker opens on today's date, and onDateSet receives the choice.
                DatePickerDialog dpd = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);
                dpd.show(getSupportFragmentManager(), null);
                break;
        }
    }

    @Override
    public void onItemClick(final int index) {
        // Null and empty selections both count as size 0.
        int size = 0;
        if (mSelectPath != null) {
            size = mSelectPath.size();
        }
        // The cell at index == size, just past the last photo, is treated as the add cell, and
        // there is none once nine photos are chosen. Example: with 3 photos, index 3 opens the
        // picker and index 1 asks to delete; with 0 photos any tap opens the picker.
        if (size == 0 || (size > 0 && size < 9 && index == size)) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE, "此功能需要读取用户设备外部存储才能使用，本公司承诺此信息不作为任何其他用途，请用户放心使用");
            return;
        }

        final PublicAlertDialog dialog = new PublicAlertDialog(this);
        dialog.setTitleText("温馨提示");
        dialog.setContentText("是否要删除这张照片？");
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // index is an int, so this removes by position, not by value.
                mSelectPath.remove(index);
                mTimelineImageGrid.setLocalImageList(mSelectPath);
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void requestPermissionSuccess(int requestCode) {
        // Each granted request opens the picker, whatever the request code.
        pickerImage();
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        Log.v(TAG, "year:" + year + " month:" + month + " day:" + day);
        // DatePickerDialog months are zero-based, hence +1; parts are not zero-padded, so month 0
        // and day 5 give "-1-5" after the year.
        mTimelineOccurDate.setText(year + "-" + (month + 1) + "-" + day);
        isEdited = true;
    }

    @Override
    public void onBackPressed() {
        // Any non-empty field or selected photo marks the form as edited, even if nothing was
        // picked through the dialogs.
        if (!TextUtils.isEmpty(mTimelineContent.getText().toString().trim()) || !TextUtils.isEmpty(mTimelineOccurAddress.getText().toString().trim()) || !TextUtils.isEmpty(mTimelineOccurDate.getText().toString().trim()) || (mSelectPath != null && mSelectPath.size() > 0)) {
            isEdited = true;
        }

        if (isEdited) {
            final PublicAlertDialog dialog = new PublicAlertDialog(this);
            dialog.setTitleText("温馨提示");
            dialog.setContentText("是否要放弃已编辑的信息？");
            dialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //重新选择图片返回的list（并替换原有缓存）
        if (requestCode == REQUEST_CODE_IMAGE && resultCode == RESULT_OK) {
            // The picker got the current selection as default_result, so its result is the whole
            // new selection and replaces the old list.
            mSelectPath = data.getStringArrayListExtra("select_result");
            mTimelineImageGrid.setLocalImageList(mSelectPath);
            isEdited = true;
        }
    }

    private void pickerImage() {
        Intent intent = new Intent(this, MultiImagePickerActivity.class);

        //是否显示拍摄图片
        intent.putExtra("show_camera", true);
        //最大可选择图片数量
        intent.putExtra("max_select_count", 9);
        //选择模式
        intent.putExtra("select_count_mode", 1);
        //默认选择
        if (mSelectPath != null && mSelectPath.size() > 0) {
            // Pre-selects the photos already chosen, so the picker can add to them or drop them.
            intent.putExtra("default_result", mSelectPath);
        }
        // The result comes back in onActivityResult under REQUEST_CODE_IMAGE.
        startActivityForResult(intent, REQUEST_CODE_IMAGE);
    }

    private boolean checkTimeline() {
        boolean result = false;
        // Text, place and date are required; photos are optional.
        if (TextUtils.isEmpty(mTimeline.content.text) || TextUtils.isEmpty(mTimeline.occur_addr) || TextUtils.isEmpty(mTimeline.occur_date)) {
            Toast.makeText(this, "留学生活内容，地点，日期为必填项。", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * The progress dialog stays up until the post succeeds, an upload fails, the post cannot be
     * queued or onErrorResponse runs.
     */
    private void submitTimeline() {
        mDialog.show();
        //判断是都需要上传图片
        if (mSelectPath != null && mSelectPath.size() > 0) {

            uploadImageRequest(mSelectPath);
        } else {
            //服务器提交留学生活数据
            postTimelineRequest(mTimeline);
        }
    }

    /**
     * Uploads run one after another on a new thread. Each photo is rotated, resized, re-saved at
     * quality 50, uploaded, and its temporary copy is deleted. The first failed upload stops the
     * loop and discards the paths already uploaded, since photos is local to this run.
     */
    private void uploadImageRequest(final ArrayList<String> selectPath) {
        //上传图片
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> photos = new LinkedList<>();
                // The token is read once and used for every upload in this run.
                String token = SpHandler.getInstance(TimelineEditActivity.this).getString("token");
                for (String path : selectPath) {
                    String rotatePath = ImageUtil.rotateImage(path);
                    Bitmap bitmap = ImageUtil.resizeImage(rotatePath, 800);
                    String newPath = ImageUtil.saveImage(bitmap, 50);
                    File f = new File(newPath);
                    // A photo whose processed copy was not written is skipped, with no error.
                    if (!f.exists()) {
                        continue;
                    }
                    Upload upload = HttpUtil.uploadImageWithPost(TimelineEditActivity.this, f, token, true);
                    // The temporary copy is deleted whether or not the upload worked.
                    FileUtil.deleteFile(newPath);
                    if (upload != null) {
                        Log.v(TAG, "上传成功！");
                        photos.add(upload.path);
                    } else {
                        Log.v(TAG, "上传失败！");
                        mDialog.dismiss();
                        Message msg = new Message();
                        msg.what = UPLOAD_FAILED;
                        mHandler.sendMessage(msg);
                        return;
                    }
                }
                // Runs on the worker thread and replaces any URLs left in imgs by an earlier submit
                // whose post failed; only reached when every file that exists uploaded, and files
                // skipped above are silently dropped.
                mTimeline.content.imgs.clear();
                mTimeline.content.imgs.addAll(photos);
                Message msg = new Message();
                msg.what = UPLOAD_SUCCESS;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    private void postTimelineRequest(Timeline_Post timeline) {
        // If building the JSON throws, jsonObject stays null and no request is made.
        JSONObject jsonObject = null;
        try {
            // Builds the body {"occur_addr", "occur_date", "content": {"text", "imgs": [...]}},
            // with imgs holding the server paths from the upload step or an empty array.
            Map<String, String> content = new HashMap<>();
            content.put("text", timeline.content.text);
            JSONObject textJson = new JSONObject(content);
            JSONArray imgsJson = new JSONArray(timeline.content.imgs);
            textJson.put("imgs", imgsJson);

            Map<String, String> map = new HashMap<>();
            map.put("occur_addr", timeline.occur_addr);
            map.put("occur_date", timeline.occur_date);
            jsonObject = new JSONObject(map);
            jsonObject.put("content", textJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject != null) {
            Log.v(TAG, "body = " + jsonObject.toString());

            // The entry is posted under the uid from the launching intent.
            String url = HttpUtil.getUrl(this, "timeline/" + mUid, null);
            // Passing this as the error listener sends failures to onErrorResponse below.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.v(TAG, "onResponse = " + response.toString());
                    // The dialog is dismissed before parsing, so it closes even if the activity
                    // stays open.
                    mDialog.dismiss();
                    try {
                        Timeline timeline = GsonHandler.getInstance().parseJson2Obj(response.toString(), Timeline.class);
                        // The activity finishes with RESULT_OK only when the response parses to a
                        // non-null Timeline; otherwise it stays open so the user can try again.
                        if (timeline != null) {
                            setResult(RESULT_OK, null);
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, this) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    //生成请求头
                    Map<String, String> header = new HashMap<>();
                    // The token is read when Volley builds the headers, so it is the value stored
                    // at send time.
                    header.put("x-access-token", SpHandler.getInstance(TimelineEditActivity.this).getString("token"));
                    header.put("x-access-from", "app");
                    header.put("x-language", "zh");
                    Log.v(TAG, "header = " + header.keySet().toString());
                    return header;
                }
            };

            // A false return means the request was not queued, so the dialog is closed here
            // because no callback will close it.
            if (!HttpUtil.addRequest(this, request)) {
                mDialog.dismiss();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The base class handles the error first; this method then closes the dialog opened by
        // submitTimeline.
        super.onErrorResponse(error);
        mDialog.dismiss();
    }
}
