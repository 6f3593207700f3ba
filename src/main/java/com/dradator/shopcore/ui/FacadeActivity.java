/*
 * Shows the fixed shopfront.html page in the single-page web container instead of a URL from the
 * intent, and hands each launching or new intent to DeepLinkHelper for sub-page handling. Closing
 * with the back key takes two presses within 2000 ms.
 */
package com.dradator.shopcore.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.fenratia.cdfbeauty.R;
import com.dradator.shopcore.utils.DeepLinkHelper;

/**
 * App的展示层，包裹WebView
 */
public class FacadeActivity extends SinglePageActivity {

    @Override
    public final Bundle getPageArguments() {
        Bundle bundle = new Bundle();
        bundle.putString("url", "shopfront.html");
        return bundle;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeepLinkHelper.handleSubPageIntent(this, this.getIntent());

    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        DeepLinkHelper.handleSubPageIntent(this, this.getIntent());
    }

    /**
     * Time of the last back press that showed the exit hint; starting at zero means the first
     * press always shows it.
     */
    public long lastBackPressTime = 0;

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(this, R.string.shop_core_press_again_exit, Toast.LENGTH_SHORT).show();
                // Returning true keeps the default back handling from closing the activity on the
                // first press.
                return true;
            } else {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
