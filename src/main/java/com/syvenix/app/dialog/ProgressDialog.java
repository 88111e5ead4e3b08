/*
 * Shows a dialog themed by R.style.DialogStyle whose content is the dialog_progress layout, set in
 * onCreate so the view exists by the time the dialog is first shown.
 */
package com.syvenix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.syvenix.app.R;

/**
 * 加载中对话框：只显示一个转动的进度圈，点击对话框外部不会关闭。
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context, R.style.DialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        // setCancelable is never changed here, so the back key still cancels the dialog.
        setCanceledOnTouchOutside(false);
    }
}
