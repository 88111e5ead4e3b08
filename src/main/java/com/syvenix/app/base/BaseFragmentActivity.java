/*
 * Base activity for subclasses that adds a right-swipe-to-go-back gesture, analytics and push
 * hooks, runtime permission requests and a shared handler for network errors. onCreate registers
 * the activity with the application, reads the swipe thresholds from dimension resources and
 * obtains a velocity tracker; dispatchTouchEvent fills the tracker during each gesture, and
 * onDestroy recycles it. dispatchTouchEvent sees every touch before the views do and calls
 * onBackPressed when a fast, mostly horizontal swipe to the right ends. Permission requests pass
 * through requestPermission, an optional rationale dialog and onRequestPermissionsResult, and end
 * in requestPermissionSuccess for subclasses to override. onErrorResponse turns a failed request
 * into a parsed server error, a re-login dialog or a toast.
 */
package com.syvenix.app.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvenix.app.R;
import com.syvenix.app.dialog.PublicAlertDialog;
import com.syvenix.app.network.ErrResponse;
import com.syvenix.app.utils.ComUtil;
import com.syvenix.app.utils.GsonHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * FragmentActivity父类
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements Response.ErrorListener {
    /**
     * Static, so all instances share it; it holds the simple class name of the subclass instance
     * created most recently.
     */
    public static String TAG ;
    //滑动返回效果 param
    private float speed; //手指滑动速度
    /**
     * Compared against speed in ACTION_UP; both are in pixels per second.
     */
    private float midSpeed; //触发返回的最小速度
    /**
     * Minimum rightward distance, in pixels, that a swipe must exceed to count as going back.
     */
    private float xRange; //手指滑动的X轴范围
    /**
     * Largest vertical drift, in pixels, that still counts as a horizontal swipe.
     */
    private float yRange; //手指滑动的Y轴范围.
    /**
     * mx and my are reset to the start point on ACTION_DOWN, so the first move of a gesture is
     * compared against where it began.
     */
    private float sx, sy, mx, my; //起点和手指实时移动的点
    /**
     * True once the previous point lies right of the start point; it is only set while swipe-back
     * is enabled.
     */
    private boolean isRight; //判断是否往右滑动
    /**
     * Direction of the latest move step only: 1 for right, -1 for left, 0 for no horizontal
     * change.
     */
    private int isLeftToRight; //判断移动的坐标是否增加
    private VelocityTracker velocityTracker; //跟踪移动速度

    /**
     * Only these two request codes are acted on in onRequestPermissionsResult.
     */
    public static final int REQUEST_PERMISSION_READ_PHONE_STATE = 111;
    public static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 222;

    /**
     * Defaults to on; subclasses call setSupportSwipeBack(false) to turn the gesture off.
     */
    private boolean isSupportSwipeBack = true; //是否支持右滑退出


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything in the class logs with TAG.
        TAG = getClass().getSimpleName();
        SchoolApplication.getApplication().addActivity(this);
        // getDimension returns pixels for the current screen density, so the thresholds scale with
        // the device.
        yRange = getResources().getDimension(R.dimen.sliding_back_y_range);
        xRange = getResources().getDimension(R.dimen.sliding_back_x_range);
        midSpeed = getResources().getDimension(R.dimen.sliding_back_min_speed);
        // A single tracker serves every gesture for the life of this activity; each gesture clears it.
        velocityTracker = VelocityTracker.obtain();
        // Runs on every subclass creation, not once per app start.
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so analytics sees each screen's visible span.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After recycle the tracker must not be touched, so no touch handling may run after
        // onDestroy.
        velocityTracker.recycle();
    }

    //全局监控动作右滑退出
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // getAction is not masked, so secondary-pointer events get different values and skip every
        // case.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 按下
                // mx starts at the down point, so the first move step is measured from where the
                // gesture began.
                mx = sx = event.getX();
                my = sy = event.getY();
                isRight = false;
                isLeftToRight = 0;
                velocityTracker.clear();
                break;
            case MotionEvent.ACTION_MOVE: // 移动
                if (isSupportSwipeBack) {
                    if (event.getX() > mx) { //判断手指移动方向
                        isLeftToRight = 1; //向右移动
                    } else if (event.getX() < mx) {
                        isLeftToRight = -1; //向左移动
                    } else if (event.getX() == mx) {
                        isLeftToRight = 0; //不动
                    }

                    //判断手指往左滑还是往右滑
                    if ((sx - mx) > 0) {
                        isRight = false; //左滑
                    } else if ((mx - sx) > 0){
                        isRight = true; //右滑
                    }
                    // Updated only after both comparisons, which need the old point.
                    mx = event.getX();
                    my = event.getY();

                    // Only move events are recorded; the down event is not added to the tracker.
                    velocityTracker.addMovement(event); //记录手指移动
                }
                break;
            case MotionEvent.ACTION_UP: // 抬起
                // The up event's own coordinates are never read, so distance and drift use the
                // last move point.
                if (isSupportSwipeBack) {
                    // 1000 gives the velocity in pixels per second, the unit of midSpeed.
                    velocityTracker.computeCurrentVelocity(1000);//按每秒计算速度
                    speed = velocityTracker.getXVelocity(); //移动速度
                    //判断右滑退出条件
                    if (((mx - sx) > xRange) &&
                            (Math.abs(my - sy) < yRange) &&
                            isRight && isLeftToRight == 1 && speed > midSpeed) {
                        onBackPressed();
                        // Returning here skips super, so child views never receive this up event.
                        return true;
                    }
                }
                break;
        }
        boolean handled = false;
        // Any exception from child dispatch is printed and the event is reported as not handled.
        try {
            handled = super.dispatchTouchEvent(event);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return handled;
    }


    //请求应用所需权限结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_READ_PHONE_STATE:
            case REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestPermissionSuccess(requestCode);
                }
                break;
        }
    }

    //得到权限接口
    public void requestPermissionSuccess(int requestCode){

    }

    //网络错误提示
    @Override
    public void onErrorResponse(VolleyError error) {
        // Any failure in parsing or handling falls to the catch, which shows the generic
        // maintenance toast.
        try {
            NetworkResponse networkResponse = error.networkResponse;
            // A response body is read as the server's JSON error.
            if (networkResponse != null && networkResponse.data!= null) {
                byte[] data = networkResponse.data;
                // new String(data) decodes with the platform default charset.
                Log.v(TAG, "onErrorResponse = " + new String(data), error);
                ErrResponse errResponse = GsonHandler.getInstance().parseJson2Obj(new String(data), ErrResponse.class);
                handleErrorResponse(errResponse);
            } else if(error.getMessage()!=null) {
                // These two message texts are treated as an expired session.
                if (error.getMessage().contains("No authentication challenges found") || error.getMessage().contains("Received authentication challenge is null")) {
                    reLogin();
                } else {
                    Toast.makeText(this,error.getMessage(),Toast.LENGTH_SHORT).show();
                }
            } else {
                // Reached when there is neither a body nor a message.
                Toast.makeText(this,"服务器维护中，请稍后再试",Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this,"服务器维护中，请稍后再试",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Affects only move and up handling; a down event still resets the gesture state.
     */
    protected void setSupportSwipeBack(boolean isSupportSwipeBack) {
        this.isSupportSwipeBack = isSupportSwipeBack;
    }

    /**
     * Three outcomes: already granted calls requestPermissionSuccess at once, a rationale first
     * shows a dialog, otherwise the system request runs and its answer arrives in
     * onRequestPermissionsResult.
     */
    public void requestPermission(final String permission, final int requestCode, final String notification){
        if (checkSelfPermission(permission)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (shouldShowRequestPermissionRationale(
                    permission)) {
                requestPermissionNotification(permission, requestCode, notification);
            } else {
                //直接请求权限
                requestPermissions(
                        new String[]{permission},
                        requestCode);
            }
        }else{
            requestPermissionSuccess(requestCode);
        }
    }

    /**
     * OK dismisses and starts the system request; cancel only dismisses, so
     * requestPermissionSuccess is never called.
     */
    public void requestPermissionNotification(final String permission, final int requestCode, String notification){
        final PublicAlertDialog dialog = new PublicAlertDialog(this);
        dialog.setTitleText("温馨提示");
        dialog.setContentText(notification);
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
        BaseFragmentActivity.this.requestPermissions(
                new String[]{permission},
                requestCode);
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

    public void handleErrorResponse(ErrResponse errResponse){
        // Only status 401 with code 1, 2 or 3 leads to re-login; any other error shows the
        // server's message.
        if((errResponse.status == 401) && ((errResponse.code == 1) || (errResponse.code == 2) || (errResponse.code == 3))){
            reLogin();
        }else{
            Toast.makeText(this,errResponse.message,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * OK logs the user out through ComUtil.logout; cancel only closes the dialog and leaves the
     * user on this screen.
     */
    public void reLogin(){
        final PublicAlertDialog dialog = new PublicAlertDialog(this);
        dialog.setTitleText("温馨提示");
        dialog.setContentText("你的账号在其他地方登录或长时间未使用，请重新登录！");
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ComUtil.logout(BaseFragmentActivity.this);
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
}
