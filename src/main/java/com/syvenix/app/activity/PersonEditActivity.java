/*
 * Lets the signed-in user edit their profile and saves it to the server and the local user table.
 * onCreate loads the stored DbUserInfo for the saved uid and fills the views. Pickers, the date
 * dialog and the avatar crop/upload flow change the views and set isEdited. Saving runs in a fixed
 * order: getViewData copies the views into mUserInfo, then infoUpdateRequest posts it; only a
 * successful reply writes the database and closes the screen. The avatar is uploaded on its own
 * thread, and the server path it returns is used by the next save.
 */
package com.syvenix.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.syvenix.app.R;
import com.syvenix.app.base.BaseFragmentActivity;
import com.syvenix.app.base.SchoolApplication;
import com.syvenix.app.database.DbUserInfo;
import com.syvenix.app.database.DbUserInfoDao;
import com.syvenix.app.dialog.ProgressDialog;
import com.syvenix.app.dialog.PublicAlertDialog;
import com.syvenix.app.dialog.PublicListDialog;
import com.syvenix.app.network.Upload;
import com.syvenix.app.network.user.Info;
import com.syvenix.app.utils.ComUtil;
import com.syvenix.app.utils.ConstUtil;
import com.syvenix.app.utils.DataBaseUtil;
import com.syvenix.app.utils.DataFormatUtil;
import com.syvenix.app.utils.FileUtil;
import com.syvenix.app.utils.GsonHandler;
import com.syvenix.app.utils.HttpUtil;
import com.syvenix.app.utils.ImageUtil;
import com.syvenix.app.utils.SpHandler;
import com.syvenix.app.view.CircleImageView;
import com.syvenix.app.view.ToolBarView;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonEditActivity extends BaseFragmentActivity implements View.OnClickListener,
        PublicListDialog.OnItemSelectedListener,
        DatePickerDialog.OnDateSetListener {

    private CircleImageView mImageHead;
    private EditText mInfoNameEdit;
    private TextView mInfoGenderTV;
    private TextView mInfoBirthTV;

    private EditText mInfoQQEdit;
    private EditText mInfoWechatEdit;

    private EditText mInfoEmailEdit;
    private EditText mInfoPhoneEdit;

    private TextView mInfoAbroadCountryTV;
    private TextView mInfoAbroadPhaseTV;

    /**
     * Camera output file; the camera case in onActivityResult reads it, since the capture intent
     * writes to EXTRA_OUTPUT instead of returning the image in its result.
     */
    private File mTmpFile;

    /**
     * Written by the upload thread and read on the UI thread by getViewData. It stays null until
     * an upload succeeds, so a save made before then leaves the header unchanged.
     */
    private volatile Upload mUpload;
    private DbUserInfo mUserInfo;
    private ProgressDialog mDialog;


    private static final int REQUEST_CODE_CAMERA = 9999;

    /**
     * Same value as the Crop library's pick and crop request codes, so results started by
     * Crop.pickImage and Crop.start reach these cases in onActivityResult.
     */
    private static final int REQUEST_CODE_IMAGE = 9162;

    private static final int REQUEST_CODE_CROP = 6709;

    /**
     * Order matters: showSelectDialog maps position 0 to the gallery picker and position 1 to the
     * camera.
     */
    private String mItems[] = {"相册图片", "拍照"};

    /**
     * Set by the pickers, the date dialog and a successful upload, which the text comparison in
     * onBackPressed cannot detect. Volatile because the upload thread also writes it.
     */
    private volatile boolean isEdited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSupportSwipeBack(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info_edit);

        ((ToolBarView) findViewById(R.id.tool_bar_view)).getBack().setOnClickListener(this);
        ((ToolBarView) findViewById(R.id.tool_bar_view)).getOperator1().setOnClickListener(this);
        findViewById(R.id.ll_info_header).setOnClickListener(this);
        findViewById(R.id.ll_info_gender).setOnClickListener(this);
        findViewById(R.id.ll_info_birth).setOnClickListener(this);
        findViewById(R.id.ll_info_abroad_country).setOnClickListener(this);
        findViewById(R.id.ll_info_abroad_phase).setOnClickListener(this);

        mImageHead = (CircleImageView) findViewById(R.id.iv_info_head);
        mInfoNameEdit = (EditText) findViewById(R.id.et_info_name);
        mInfoGenderTV = (TextView) findViewById(R.id.tv_info_gender);
        mInfoBirthTV = (TextView) findViewById(R.id.tv_info_birth);

        mInfoQQEdit = (EditText) findViewById(R.id.et_info_qq);
        mInfoWechatEdit = (EditText) findViewById(R.id.et_info_wechat);

        mInfoEmailEdit = (EditText) findViewById(R.id.et_info_email);
        mInfoPhoneEdit = (EditText) findViewById(R.id.et_info_phone);

        mInfoAbroadCountryTV = (TextView) findViewById(R.id.tv_info_abroad_country);
        mInfoAbroadPhaseTV = (TextView) findViewById(R.id.tv_info_abroad_phase);

        mDialog = new ProgressDialog(this);
        // mUserInfo is null when no row matches this uid. Then setViewData, getViewData and
        // infoUpdateRequest do nothing, and back closes the screen with no prompt.
        String uid = SpHandler.getInstance(this).getString("user_uid");
        mUserInfo = DataBaseUtil.getUserInfoByUid(uid);
        setViewData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_info_header:
                MobclickAgent.onEvent(this, "info_head_click");
                // The avatar picker opens only after storage permission is granted, through
                // requestPermissionSuccess.
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE,
                        "此功能需要读取用户设备外部存储才能使用，本公司承诺此信息不作为任何其他用途，请用户放心使用");
                break;
            case R.id.ll_info_gender:
                // The list items are the map values; the chosen title is turned back into its key
                // later by getKeyByValue in getViewData.
                showListDialog(view.getId(), Arrays.asList(ConstUtil.genderMap().values().toArray()));
                break;
            case R.id.ll_info_birth:
                Calendar calendar = Calendar.getInstance();
                // The picker opens on today's date, not on the stored birth date. The final false
                // is passed to the library as is.
                DatePickerDialog dialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);
                dialog.show(getSupportFragmentManager(), null);
                break;
            case R.id.ll_info_abroad_country:
                showListDialog(view.getId(), Arrays.asList(ConstUtil.abroadCountryMap().values().toArray()));
                break;
            case R.id.ll_info_abroad_phase:
                showListDialog(view.getId(), Arrays.asList(ConstUtil.abroadPhaseMap().values().toArray()));
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_operator1:
                // getViewData must run first, because infoUpdateRequest builds the body from
                // mUserInfo, not from the views.
                getViewData();
                infoUpdateRequest();
                break;
        }
    }

    /**
     * Called for any granted request code; this screen asks only for storage access before the
     * avatar picker.
     */
    @Override
    public void requestPermissionSuccess(int requestCode) {
        showSelectDialog();
    }

    @Override
    public void onBackPressed() {
        if (mUserInfo == null) {
            finish();
        } else {
            // Text fields are compared with null stored values treated as "", so an untouched
            // empty field does not count as an edit. The comparison uses raw text while
            // getViewData trims, so added spaces alone count as an edit here.
            if (!mInfoNameEdit.getText().toString().equals(mUserInfo.getUser_name() == null ? "" : mUserInfo.getUser_name())
                    || !mInfoQQEdit.getText().toString().equals(mUserInfo.getUser_attribute_qq() == null ? "" : mUserInfo.getUser_attribute_qq())
                    || !mInfoWechatEdit.getText().toString().equals(mUserInfo.getUser_attribute_wechat() == null ? "" : mUserInfo.getUser_attribute_wechat())
                    || !mInfoEmailEdit.getText().toString().equals(mUserInfo.getUser_email() == null ? "" : mUserInfo.getUser_email())
                    || !mInfoPhoneEdit.getText().toString().equals(mUserInfo.getUser_tel() == null ? "" : mUserInfo.getUser_tel())
                    ) {
                isEdited = true;
            }
            if (isEdited) {
                final PublicAlertDialog dialog = new PublicAlertDialog(this);
                dialog.setTitleText("温馨提示");
                dialog.setContentText("是否要放弃已编辑的信息？");
                dialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {

        // Cancelled or failed results are ignored, so the avatar stays unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_IMAGE:
                    if (result != null) {
                        beginCrop(result.getData());
                    }
                    break;
                case REQUEST_CODE_CROP:
                    if (result != null) {
                        handleCrop(result);
                    }
                    break;
                // The camera result carries no image data here; the photo is read from mTmpFile.
                // If the SD card was unavailable when the camera started, mTmpFile was not set by
                // that attempt.
                case REQUEST_CODE_CAMERA:
                    if (mTmpFile != null) {
                        beginCrop(Uri.fromFile(mTmpFile));

                        // Asks the media scanner to index the new photo so it shows up in the
                        // device gallery.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mTmpFile)));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemSelected(int tag, int position, String title, Integer key) {
        switch (tag) {
            case R.id.ll_info_gender:
                mInfoGenderTV.setText(title);
                break;
            case R.id.ll_info_abroad_country:
                mInfoAbroadCountryTV.setText(title);
                break;
            case R.id.ll_info_abroad_phase:
                mInfoAbroadPhaseTV.setText(title);
                break;
        }
        isEdited = true;
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        Log.v(TAG, "year:" + year + " month:" + month + " day:" + day);
        // Month is zero-based, as in Calendar, so month 0 shows as 1. Parts are not zero-padded:
        // month index 2 and day 7 give "...-3-7".
        mInfoBirthTV.setText(year + "-" + (month + 1) + "-" + day);
        isEdited = true;
    }

    private void setViewData() {

        if (mUserInfo != null) {
            // With no stored header, the layout's own image stays in place.
            if (!TextUtils.isEmpty(mUserInfo.getUser_attribute_header())) {
                Picasso.with(this).load(mUserInfo.getUser_attribute_header()).placeholder(R.mipmap.default_head).into(mImageHead);
            }
            mInfoNameEdit.setText(mUserInfo.getUser_name());
            // Shows the map value for the stored key; a key missing from the map yields null,
            // shown as empty text.
            mInfoGenderTV.setText(ConstUtil.genderMap().get(mUserInfo.getUser_attribute_gender()));
            mInfoBirthTV.setText(mUserInfo.getUser_attribute_dob());

            mInfoQQEdit.setText(mUserInfo.getUser_attribute_qq());
            mInfoWechatEdit.setText(mUserInfo.getUser_attribute_wechat());

            mInfoEmailEdit.setText(mUserInfo.getUser_email());
            mInfoPhoneEdit.setText(mUserInfo.getUser_tel());

            mInfoAbroadCountryTV.setText(ConstUtil.abroadCountryMap().get(mUserInfo.getUser_attribute_abroad_country()));
            mInfoAbroadPhaseTV.setText(ConstUtil.abroadPhaseMap().get(mUserInfo.getUser_attribute_abroad_phase()));

        }
    }

    /**
     * Copies the views into the in-memory mUserInfo only; the database row changes only after the
     * server accepts the update.
     */
    private void getViewData() {
        if (mUserInfo != null) {
            if (mUpload != null) {
                mUserInfo.setUser_attribute_header(mUpload.path);
            }
            mUserInfo.setUser_name(mInfoNameEdit.getText().toString().trim());
            mUserInfo.setUser_attribute_qq(mInfoQQEdit.getText().toString().trim());
            mUserInfo.setUser_attribute_wechat(mInfoWechatEdit.getText().toString().trim());
            mUserInfo.setUser_email(mInfoEmailEdit.getText().toString().trim());
            mUserInfo.setUser_tel(mInfoPhoneEdit.getText().toString().trim());
            mUserInfo.setUser_attribute_dob(mInfoBirthTV.getText().toString());
            // Inverse of the lookup in setViewData, so a shown title must equal a map value
            // exactly to map back to its key.
            mUserInfo.setUser_attribute_gender(DataFormatUtil.getKeyByValue(mInfoGenderTV.getText().toString(),
                    ConstUtil.genderMap()));
            mUserInfo.setUser_attribute_abroad_country(DataFormatUtil.getKeyByValue(mInfoAbroadCountryTV.getText().toString(),
                    ConstUtil.abroadCountryMap()));
            mUserInfo.setUser_attribute_abroad_phase(DataFormatUtil.getKeyByValue(mInfoAbroadPhaseTV.getText().toString(),
                    ConstUtil.abroadPhaseMap()));
        }
    }

    /**
     * Builds a body whose top level holds email, tel and name, with an "attributes" object nested
     * under it, then posts it to user/personal. The progress dialog is dismissed by onResponse or
     * onErrorResponse.
     */
    private void infoUpdateRequest() {


        if (mUserInfo != null) {

            Map<String, String> map = new HashMap<String, String>();
            // Attributes with empty values are left out of the body, not sent as empty strings.
            if (!TextUtils.isEmpty(mUserInfo.getUser_attribute_dob())) {
                map.put("dob", mUserInfo.getUser_attribute_dob());
            }
            if (!TextUtils.isEmpty(mUserInfo.getUser_attribute_gender())) {
                map.put("gender", mUserInfo.getUser_attribute_gender());
            }
            if (!TextUtils.isEmpty(mUserInfo.getUser_attribute_wechat())) {
                map.put("wechat", mUserInfo.getUser_attribute_wechat());
            }
            if (!TextUtils.isEmpty(mUserInfo.getUser_attribute_qq())) {
                map.put("qq", mUserInfo.getUser_attribute_qq());
            }
            if (!TextUtils.isEmpty(mUserInfo.getUser_attribute_abroad_country())) {
                map.put("abroad_country", mUserInfo.getUser_attribute_abroad_country());
            }
            if (!TextUtils.isEmpty(mUserInfo.getUser_attribute_abroad_phase())) {
                map.put("abroad_phase", mUserInfo.getUser_attribute_abroad_phase());
            }
            if (!TextUtils.isEmpty(mUserInfo.getUser_attribute_header())) {
                map.put("header", mUserInfo.getUser_attribute_header());
            }
            JSONObject jsonAttrObj = new JSONObject(map);

            Map<String, String> maps = new HashMap<String, String>();

            // These three fields are always sent, even when empty, because getViewData sets each
            // one from trimmed view text.
            maps.put("email", mUserInfo.getUser_email());
            maps.put("tel", mUserInfo.getUser_tel());
            maps.put("name", mUserInfo.getUser_name());

            JSONObject jsonBodyObj = new JSONObject(maps);
            try {
                jsonBodyObj.put("attributes", jsonAttrObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.v(TAG, "body = " + jsonBodyObj.toString());

            JsonObjectRequest mJsonRequest = new JsonObjectRequest(Request.Method.POST,
                    HttpUtil.getUrl(this, "user/personal", null),
                    jsonBodyObj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.v(TAG, "onResponse = " + response.toString());
                            mDialog.dismiss();
                            try {
                                Info info = GsonHandler.getInstance().parseJson2Obj(response.toString(), Info.class);
                                if (info != null) {
                                    Log.v(TAG, "onResponse: 更新成功，更新数据库 ");
                                    // The server's header path replaces the local one before the
                                    // row is saved, so the database holds the path the server
                                    // confirmed.
                                    if (info.attributes != null) {
                                        mUserInfo.setUser_attribute_header(info.attributes.header);
                                    }
                                    DbUserInfoDao dao = SchoolApplication.getDaoSession().getDbUserInfoDao();
                                    dao.update(mUserInfo);
                                }
                                // Reached after a parse that returned null too, so the screen
                                // closes with RESULT_OK without a database write; a thrown
                                // exception keeps the screen open.
                                setResult(Activity.RESULT_OK, null);
                                finish();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, this) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("x-access-token", SpHandler.getInstance(PersonEditActivity.this).getString("token"));
                    headers.put("x-access-from", "app");
                    headers.put("x-language", "zh");

                    // only the header names are logged so the access token stays out of the log
                    Log.v(TAG, "header = " + headers.keySet().toString());
                    return headers;
                }
            };
            // The progress dialog is shown only when HttpUtil accepts the request, so a rejected
            // request leaves no dialog needing dismissal.
            if (HttpUtil.addRequest(this, mJsonRequest)) {
                mDialog.show();
            }
        }
    }

    /**
     * Volley error listener for the update request, which passes this activity as its error
     * listener; dismisses the progress dialog after the base handling.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        mDialog.dismiss();
    }

    /**
     * An empty or null list shows nothing. The tag lets onItemSelected tell which row opened the
     * dialog.
     */
    private void showListDialog(int tag, List<?> list) {
        if (list != null && list.size() > 0) {
            PublicListDialog dialog = new PublicListDialog(this);
            dialog.setTag(tag);
            dialog.setItems(list);
            dialog.setOnItemSelectedListener(this);
            dialog.show();
        }
    }

    private void showSelectDialog() {
        final PublicListDialog dialog = new PublicListDialog(this);
        dialog.setItems(Arrays.asList(mItems));
        dialog.setTitleText("设置头像");
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setOnItemSelectedListener(new PublicListDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int tag, int position, String title, Integer key) {
                // Results return through onActivityResult: the gallery with REQUEST_CODE_IMAGE,
                // the camera with REQUEST_CODE_CAMERA.
                switch (position) {
                    case 0:
                        Crop.pickImage(PersonEditActivity.this);
                        break;
                    case 1:
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        // The camera is launched only if some app can handle the capture intent.
                        if (intent.resolveActivity(getPackageManager()) != null) {

                            // Without external storage, no output file is set, but the camera
                            // still starts.
                            if (ComUtil.isSdCardAvailable()) {
                                mTmpFile = FileUtil.createTmpImageFile();
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));

                            } else {
                                Log.v(TAG, "sd card is not available");
                            }
                            startActivityForResult(intent, REQUEST_CODE_CAMERA);
                        }
                        break;
                }

            }
        });
        dialog.show();

    }

    /**
     * Crops into a new temp file, square and at most 500 by 500; the result comes back as
     * REQUEST_CODE_CROP.
     */
    private void beginCrop(Uri source) {
        Uri destination = Uri.fromFile(FileUtil.createTmpImageFile());
        Crop.of(source, destination).asSquare().withMaxSize(500, 500).start(this);
    }

    private void handleCrop(Intent result) {
        Uri uri = Crop.getOutput(result);
        String src = uri.getPath();

        // Rotates the cropped image and saves a new file, passing 50 to saveImage; the path
        // returned is the file that is uploaded.
        String fileName = ImageUtil.saveImage(ImageUtil.rotateImage(src), 50);

        // The crop output is removed once its rotated copy is saved.
        FileUtil.deleteFile(src);

        // The new avatar is shown at once, before the upload finishes or even if it fails.
        mImageHead.setImageURI(Uri.fromFile(new File(fileName)));

        uploadImageRequest(fileName);
    }


    /**
     * Runs the blocking upload on a new thread so the UI thread is not held. The result goes into
     * mUpload and is sent by the next save.
     */
    private void uploadImageRequest(final String fileName) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = SpHandler.getInstance(PersonEditActivity.this).
                        getString("token");
                File srcFile = new File(fileName);

                if (srcFile.exists()) {
                    mUpload = HttpUtil.uploadImageWithPost(PersonEditActivity.this, srcFile, token, false);
                    // The local file is deleted after the attempt, whether or not the upload
                    // succeeded.
                    FileUtil.deleteFile(fileName);
                    if (mUpload != null) {
                        Log.v(TAG, "上传成功！");
                        // Marks the screen as edited so leaving without saving prompts the user,
                        // since the new header is sent only by the save action.
                        isEdited = true;
                    } else {
                        Log.v(TAG, "上传失败！");
                    }
                }
            }
        }).

                start();
    }
}
