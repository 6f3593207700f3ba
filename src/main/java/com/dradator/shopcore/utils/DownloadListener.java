/*
 * Callbacks for a download's start, its progress, its finish with the saved file path, and its
 * failure with an error message.
 */
package com.dradator.shopcore.utils;

public interface DownloadListener {
    void onStart();
    void onFinish(String filePath);
    void onProgress(int progress);
    void onFail(String errorInfo);
}
