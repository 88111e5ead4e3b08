/*
 * Base for the app's fragments. It calls lazyLoad only once the fragment is both started and
 * marked visible to the user. As the Volley error listener, it handles errors like BaseActivity
 * does: 401 responses with codes 1 to 3 lead to a re-login dialog, and other errors become toasts
 * shown through the host activity.
 */
package com.syvenix.app.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvenix.app.dialog.PublicAlertDialog;
import com.syvenix.app.network.ErrResponse;
import com.syvenix.app.utils.ComUtil;
import com.syvenix.app.utils.GsonHandler;

public abstract class BaseFragment extends Fragment implements Response.ErrorListener {
    /**
     * Static, so all fragments share it, and it holds the simple class name of the fragment
     * created most recently.
     */
    public static String TAG;

    //判断Fragment是否已经执行过懒加载方法
    public boolean isLoaded = false;
    //判断Fragment是否已经执行过onStart
    private boolean isStarted = false;
    //标识fragment视图已对用户可见
    private boolean isVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TAG = getClass().getSimpleName();

    }

    /**
     * isStarted is never reset here, so after the first start every setUserVisibleHint(true)
     * triggers lazyLoad.
     */
    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        if (isVisible && isStarted) {
            lazyLoad();
            isLoaded = true;
        }
    }

    //判断fragment是否对用户可见
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Covers a fragment made visible after it has started, as in a pager. When visibility
        // comes first, the check in onStart handles it.
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isStarted && isVisible) {
            lazyLoad();
            isLoaded = true;
        }
    }

    // 由子类去实现这个抽象方法，加载数据等
    public abstract void lazyLoad();


    @Override
    public void onErrorResponse(VolleyError error) {
        // A response arriving after the fragment was detached has no activity to show a toast or
        // dialog in, so it is dropped here.
        if (getActivity() == null) {
            return;
        }
        try {
            if (error.networkResponse != null && error.networkResponse.data != null) {
                byte[] htmlBodyBytes = error.networkResponse.data;
                Log.v(TAG, "onErrorResponse = " + new String(htmlBodyBytes), error);

                // A parse failure, or a null result that handleErrorResponse then dereferences,
                // falls into the catch and shows the maintenance toast.
                ErrResponse errResponse = GsonHandler.getInstance().parseJson2Obj(new String(htmlBodyBytes), ErrResponse.class);

                handleErrorResponse(errResponse);
            } else {
                if (error.getMessage() != null) {
                    if (error.getMessage().contains("No authentication challenges found") ||
                            error.getMessage().contains("Received authentication challenge is null")) {
                        reLogin();
                    } else {
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "服务器维护中，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "服务器维护中，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 处理Volley网络请求错误回调
     *
     * @param errResponse
     */
    public void handleErrorResponse(ErrResponse errResponse) {
        // For example, status 401 with code 3 leads to re-login, and any other status or code
        // shows the server's message.
        if (errResponse.status == 401
                && (errResponse.code == 1
                || errResponse.code == 2
                || errResponse.code == 3)) {
            reLogin();
        } else {
            Toast.makeText(getActivity(), errResponse.message, Toast.LENGTH_SHORT).show();
        }
    }

    public void reLogin() {
        // The dialog is built on the host activity current at this moment; the logout reads
        // getActivity again when OK is tapped.
        final PublicAlertDialog dialog = new PublicAlertDialog(getActivity());
        dialog.setTitleText("温馨提示");
        dialog.setContentText("你的账号在其他地方登录或长时间未使用，请重新登录！");
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 退出登录
                ComUtil.logout(getActivity());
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
