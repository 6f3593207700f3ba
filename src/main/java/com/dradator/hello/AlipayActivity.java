/*
 * An activity that closes itself right after creation and again on each new intent, without
 * setting any content view.
 */
package com.dradator.hello;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * 支付宝回调，直接finish掉。
 */
public class AlipayActivity extends AppCompatActivity {
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finish();
    }
}
