/*
 * Dialog button handler whose only action is to dismiss the dialog, whichever button was pressed.
 */
package com.dradator.shopcore.utils;

import android.content.DialogInterface;

/**
 * 对话框关闭监听器
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
