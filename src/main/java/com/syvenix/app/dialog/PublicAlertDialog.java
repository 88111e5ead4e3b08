/*
 * Shows a text-only dialog with a title, a message and up to two buttons, OK and Cancel. Callers
 * configure it through the setters before showing it. onCreate then reads those stored values once
 * to size the window, fill the text views and wire the buttons. A button with no listener is
 * hidden, and clicking a visible button only runs its listener without dismissing the dialog.
 * Outside-touch cancelling and the back key are controlled by two flags that default to true.
 */
package com.syvenix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvenix.app.R;

/**
 * 公共对话框，该类用于弹出仅显示文字描述内容的对话框
 * 该dialog对话框显示了标题、内容、“确定”、“取消”四个区域，
 * 如需要只显示一个“确定”按钮，只需要调用setOkListener()即可，其它类似，
 * 未设置监听的按钮不显示。该dialog的显示效果为：水平间距DIALOG_HORIZON_MARGIN，
 * 固定宽度为全部屏幕宽，高度视内容长度变化
*/
public class PublicAlertDialog extends Dialog {
    private Context mContext;

    private TextView mTitleTV;
    private TextView mContentTv;

    private View mOkBtn;
    private View mCancelBtn;

    private String mTitle;
    private String mContent;

    private View.OnClickListener mOkListener;
    private View.OnClickListener mCancelListener;

    /**
     * Saved by the overridden setCanceledOnTouchOutside and handed to the framework only inside
     * onCreate.
     */
    private boolean mCancel = true;
    /**
     * When false, onBackPressed swallows the back key.
     */
    private boolean mBack = true;

    public PublicAlertDialog(Context context) {
        super(context, R.style.DialogStyle);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置dialog的显示效果
        Window window = getWindow();
        // Padding the decor view on both sides keeps a horizontal gap even though the width below
        // is MATCH_PARENT.
        int DIALOG_HORIZON_MARGIN = mContext.getResources().getDimensionPixelSize(R.dimen.dialog_horizon_margin);
        View decorView = window.getDecorView();
        decorView.setPadding(DIALOG_HORIZON_MARGIN, 0, DIALOG_HORIZON_MARGIN, 0);
        // 直接修改WindowManager.LayoutParams的值可以改变Dialog窗口的布局
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // The window layout is adjusted before the base onCreate and setContentView run.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_public_alert);

        // 标题
        mTitleTV = (TextView) findViewById(R.id.tv_dialog_title);
        // Reads the value stored by setTitleText; if it was never set, the text view shows empty.
        mTitleTV.setText(mTitle);
        // 内容显示
        mContentTv = (TextView) findViewById(R.id.tv_dialog_content);
        mContentTv.setText(mContent);
        // 确定按钮
        mOkBtn = findViewById(R.id.ll_dialog_ok);
        // The wrapper does not call dismiss, so the listener itself must close the dialog if that
        // is wanted.
        if (mOkListener != null) {
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOkListener.onClick(v);
                }
            });
        } else {
            mOkBtn.setVisibility(View.GONE);
        }
        // 取消按钮
        mCancelBtn = findViewById(R.id.ll_dialog_cancel);
        if (mCancelListener != null) {
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCancelListener.onClick(v);
                }
            });
        } else {
            mCancelBtn.setVisibility(View.GONE);
        }

        // 设置是否可取消
        super.setCanceledOnTouchOutside(mCancel);
    }


    @Override
    public void onBackPressed() {
        if (mBack) {
            // Skipping super here keeps the dialog open when back handling is disabled.
            super.onBackPressed();  // 必须在该if中执行，不允许在if外调用父类方法
        }
    }

    public void setTitleText(String title) {
        this.mTitle = title;
    }
    public void setContentText(String content) {
        this.mContent = content;
    }

    public void setOkListener(View.OnClickListener okListener) {
        this.mOkListener = okListener;
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.mCancelListener = cancelListener;
    }

    /**
     * Only stores the flag, which takes effect when onCreate passes it to super.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        this.mCancel = cancel;
    }

    public void setBackPressed(boolean back) {
        this.mBack = back;
    }
}
