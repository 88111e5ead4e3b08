/*
 * Base for the app's activities. onCreate registers the activity with the application, reads the
 * swipe-back thresholds, obtains a velocity tracker and starts the push agent, and onResume and
 * onPause report to analytics. dispatchTouchEvent watches every touch before the views do and
 * turns a fast, mostly horizontal left-to-right swipe into onBackPressed. It also offers a
 * permission request flow with a rationale dialog and an overridable success hook. As the Volley
 * error listener, it sends 401 responses with codes 1 to 3 to a re-login dialog and shows other
 * errors as toasts.
 */
package com.syvenix.app.base;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvenix.app.R;
import com.syvenix.app.dialog.PublicAlertDialog;
import com.syvenix.app.network.ErrResponse;
import com.syvenix.app.utils.ComUtil;
import com.syvenix.app.utils.GsonHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public abstract class BaseActivity extends Activity implements Response.ErrorListener {
    /**
     * Static, so it is shared by every activity and holds the simple class name of the activity
     * created most recently.
     */
    public static String TAG;


    //兼容androidm权限请求
    public static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 222;
    public static final int REQUEST_PERMISSION_READ_PHONE_STATE = 111;


    private float mx, my; // 获取当前坐标
    private float sx, sy; // 获取手指按下的时坐标
    private int isLeftToRight;// 判断当前水平移动方向：向右 = 1  向左 = -1  未移动 = 0
    private boolean isRight; // 当前坐标和按下时坐标做比较，如果设置为false则是从右到左活动手势。否则是从左到右活动意图。

    /**
     * On by default; subclasses switch it off with setSupportSwipeBack.
     */
    private boolean isSupportSwipeBack = true;

    /**
     * velocityTracker是用于检测滑动速度的类，在ACTION_MOVE中记录移动事件，
     * 在ACTION_UP中计算滑动速度
     */

    private VelocityTracker velocityTracker;
    private float speed;     // 当前滑动速度
    private float xRange; // 应该滑动的最短水平距离，否则终止事件
    private float yRange; // 最大竖直滑动距离，否则终止事件
    private float midSpeed;   // 应该滑动的最小速度，否则终止事件



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();

        SchoolApplication.getApplication().addActivity(this);

        // getDimension returns values already scaled to pixels for the screen density, so they
        // compare directly with MotionEvent coordinates.
        yRange = getResources().getDimension(R.dimen.sliding_back_y_range);
        xRange = getResources().getDimension(R.dimen.sliding_back_x_range);
        midSpeed = getResources().getDimension(R.dimen.sliding_back_min_speed);

        // Obtained once per activity and cleared at the start of each gesture.
        velocityTracker = VelocityTracker.obtain();

        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        velocityTracker.recycle();
    }

    /**
     * Reacts to down, move and up actions only. The gesture state is reset on down, updated on
     * each move and checked on up.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The start and current points both begin at the touch point. Clearing the tracker
                // makes the velocity reflect only this gesture.
                mx = sx = event.getX();
                my = sy = event.getY();
                isRight = false;
                isLeftToRight = 0;
                velocityTracker.clear();
                break;
            case MotionEvent.ACTION_UP:

                // 手指离开屏幕后做处理，这时候应该去检测当前的滑动距离即速度
                if (isSupportSwipeBack) {
                    // Units of 1000 give pixels per second, compared with midSpeed, which is read
                    // with getDimension and is therefore in pixels too.
                    velocityTracker.computeCurrentVelocity(1000);
                    speed = velocityTracker.getXVelocity();
                    // mx and my hold the last move position, not the up position. For example,
                    // with xRange 100, yRange 50 and midSpeed 200, a swipe from (10,300) to
                    // (160,320) ending rightward at 800 px/s passes every check. Returning true
                    // skips super, so the views never get this up event.
                    if (mx - sx > xRange && Math.abs(my - sy) < yRange && isRight && isLeftToRight == 1 && speed > midSpeed) {
                        onBackPressed();
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:

                if (isSupportSwipeBack) {
                    // 判断手势用于上下滑动还是左右滑动。
                    if (event.getX() > mx) {
                        isLeftToRight = 1;
                    } else if (event.getX() < mx) {
                        isLeftToRight = -1;
                    } else if (event.getX() == mx) {
                        isLeftToRight = 0;
                    }

                    // 判断手势方向为从左到右，还是从右到左。
                    if (sx - mx > 0) {
                        isRight = false;
                    } else if (mx - sx > 0) {

                        isRight = true;
                    }

                    mx = event.getX();
                    my = event.getY();

                    velocityTracker.addMovement(event);
                }


                break;
        }
        // An exception from the views' dispatch is logged and reported as unhandled, not allowed
        // to crash the activity.
        boolean handled = true;
        try {
            handled = super.dispatchTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            handled = false;
        }
        return handled;
    }


    /**
     * 系统权限回调
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, since requestPermission asks for a single permission.
        // A denial calls nothing.
        switch (requestCode) {
            case REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE:
            case REQUEST_PERMISSION_READ_PHONE_STATE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestPermissionSuccess(requestCode);
                }
                return;
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // With a response body, it is parsed as ErrResponse. Without one, only the message
            // text is checked for auth-challenge errors, which lead to re-login; with no message
            // either (e.g. a timeout), the maintenance toast is shown.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                byte[] htmlBodyBytes = error.networkResponse.data;
                Log.v(TAG, "onErrorResponse = " + new String(htmlBodyBytes), error);

                // If parsing throws, or yields null so that handleErrorResponse fails on it, the
                // catch below shows the maintenance toast.
                ErrResponse errResponse = GsonHandler.getInstance().parseJson2Obj(new String(htmlBodyBytes), ErrResponse.class);

                handleErrorResponse(errResponse);
            } else {
                if (error.getMessage() != null) {
                    if (error.getMessage().contains("No authentication challenges found") ||
                            error.getMessage().contains("Received authentication challenge is null")) {
                        reLogin();
                    } else {
                        Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "服务器维护中，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "服务器维护中，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Subclasses call this to turn off swipe-back for screens whose own horizontal gestures would
     * clash with it.
     */
    protected void setSupportSwipeBack(boolean isSup) {
        isSupportSwipeBack = isSup;
    }

    /**
     * 申请权限，并处理申请结果。
     *
     * @param permission
     * @param requestCode
     * @param permissionNotification
     */
    public void requestPermission(final String permission, final int requestCode, final String permissionNotification) {


            // If the permission is already held, the success hook runs at once. If not, the
            // rationale dialog is shown first when the system suggests it; otherwise the system
            // prompt opens directly.
            if (checkSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(permission)) {
                    requestPermissionNotification(permission, requestCode, permissionNotification);
                } else {
                    requestPermissions(new String[]{permission}, requestCode);
                }
            } else {
                requestPermissionSuccess(requestCode);
            }

    }

    /**
     * Empty hook. It runs both when the permission is already held and after a grant, so
     * subclasses override it and switch on requestCode.
     */
    public void requestPermissionSuccess(int requestCode) {
    }

    /**
     * @param permission
     * @param requestCode
     * @param permissionNotification
     */
    public void requestPermissionNotification(final String permission, final int requestCode, final String permissionNotification) {
        // OK dismisses the dialog and then opens the system prompt. Cancel only dismisses, so no
        // result callback follows.
        final PublicAlertDialog dialog = new PublicAlertDialog(this);
        dialog.setTitleText("温馨提示");
        dialog.setContentText(permissionNotification);
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BaseActivity.this.requestPermissions(new String[]{permission}, requestCode);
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

    /**
     * 处理Volley网络请求错误回调 子类活动通用的处理，需要各自处理的进行重写
     *
     * @param errResponse
     */
    public void handleErrorResponse(ErrResponse errResponse) {
        if (errResponse.status == 401
                && (errResponse.code == 1
                || errResponse.code == 2
                || errResponse.code == 3)) {
            reLogin();
        } else {
            Toast.makeText(this, errResponse.message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * OK dismisses the dialog and logs out through ComUtil. Cancel leaves the user on the current
     * screen.
     */
    public void reLogin() {
        final PublicAlertDialog dialog = new PublicAlertDialog(this);
        dialog.setTitleText("温馨提示");
        dialog.setContentText("你的账号在其他地方登录或长时间未使用，请重新登录！");
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 退出登录
                ComUtil.logout(BaseActivity.this);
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
