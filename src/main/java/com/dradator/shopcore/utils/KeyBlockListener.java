/*
 * Dialog key listener that consumes the Back and Search keys by returning true, so they cannot
 * close the dialog, while other keys pass through.
 */
package com.dradator.shopcore.utils;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 键盘屏蔽监听器
 */
public final class KeyBlockListener implements DialogInterface.OnKeyListener {

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK;
    }
}
