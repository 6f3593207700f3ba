/*
 * Implemented by a host screen so other code can fire JS events, reload or read its page, and add
 * log lines.
 */
package com.dradator.shopcore.ui;

import androidx.fragment.app.Fragment;

/**
 * Lets a host run JavaScript, reload a URL, log, and expose its page and fragment.
 */
public interface IAppJsEvent {
    void sendAppJavascriptEvent(String eventName);
    String getCurUrl();
    void reloadUrl(String url);
    void addLog(String msg);
    Fragment getCurFragment();
}
