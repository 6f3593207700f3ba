/*
 * Hosts one web page in a CordovaFragment and forwards the activity's results, permission replies,
 * new intents, saved state and tracking calls to it. onCreate reuses the fragment found under the
 * tag "CordovaFragment" after recreation; otherwise it builds one from the URL and navigation
 * style in getPageArguments, which subclasses can override. The url field set there is read by
 * onResume, which closes the activity on any later resume for URLs with one prefix. A floating
 * DragView opens a DebugDialog when tapped.
 */
package com.dradator.shopcore.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import app.shopui.BaseActivity;
import helper.WindowHelper;

import com.fenratia.cdfbeauty.R;
import com.dradator.shopcore.model.Debug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用页面，展示HTML页面
 */
public class SinglePageActivity extends BaseActivity implements ISALog {

    /**
     * Null only until onCreate assigns it, which the tracking methods check for.
     */
    public CordovaFragment cordovaFragment;
    public DragView dragView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_core_activity_single_page);

        dragView = findViewById(R.id.asp_drag);
        // The debug button is made visible only when isDebug returns 1; otherwise it keeps the
        // visibility set in the layout.
        if (Debug.Companion.isDebug() == 1) {
            dragView.setVisibility(View.VISIBLE);
        }
        dragView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugDialog dialog = new DebugDialog();
                dialog.show(SinglePageActivity.this);
            }
        });
        //获取此处要执行的Fragment
        //开始事务
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // After recreation the fragment manager has already re-added the fragment under this tag,
        // so creating another would put a second fragment in the container.
        cordovaFragment = (CordovaFragment) fragmentManager.findFragmentByTag("CordovaFragment");
        if (cordovaFragment == null) {
            url = "";
            String navigationStyle = "";

            BaseBundle pageArgs = this.getPageArguments();
            if (pageArgs != null) {

                url = pageArgs.getString("url", "");
                // The style falls back to "default" when the key is absent, but a URL containing
                // titlestyle=custom forces "custom", e.g. "a.html?titlestyle=custom" gives custom
                // even when the arguments say default.
                navigationStyle = pageArgs.getString("navigationStyle", "default");
                if (url.contains("titlestyle=custom")) {
                    navigationStyle = "custom";
                }
            }
            cordovaFragment = new CordovaFragment(url, navigationStyle);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.asp_fragment, cordovaFragment, "CordovaFragment");
            // Lets the fragment move all the way to the resumed state together with the activity.
            fragmentTransaction.setMaxLifecycle(cordovaFragment, Lifecycle.State.RESUMED);
            fragmentTransaction.commit();
        } else if (getPageArguments() != null) {
            // The reused fragment keeps its page; url is read again for onResume.
            url = getPageArguments().getString("url", "");
        }
    }

    public Bundle getPageArguments() {
        // Returns null when the intent has no extras, in which case the page is created with an
        // empty URL.
        return getIntent().getExtras();
    }

    /**
     * Read by onResume to decide whether to close the activity on a later resume.
     */
    public String url = "";

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The fragment's web view can still be null if its view has not been created yet.
        if (cordovaFragment.webView != null) {
            cordovaFragment.webView.onNewIntent(intent);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        cordovaFragment.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission reply goes straight to the fragment without calling the base activity.
        cordovaFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        new WindowHelper(getWindow());
    }

    @SuppressLint("InlinedApi")
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the fragment's internal id under its tag as the key. Saving state requires the
        // fragment to be in this activity's manager; otherwise putFragment throws.
        getSupportFragmentManager().putFragment(outState, "CordovaFragment", cordovaFragment);
        cordovaFragment.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public final String getScreenUrl() {
        if (cordovaFragment != null) {
            return cordovaFragment.getScreenUrl();
        }
        return null;
    }

    @Nullable
    @Override
    public final CordovaFragment getCurrentSQShopFragment() {
        return this.cordovaFragment;
    }

    @Override
    public final void setSATrackProperties(@NonNull JSONObject properties) {
        if (cordovaFragment != null) {
            cordovaFragment.setSATrackProperties(properties);
        }
    }

    @Nullable
    @Override
    public final JSONObject getTrackProperties() throws JSONException {
        if (cordovaFragment != null) {
            return cordovaFragment.getTrackProperties();
        }
        return null;
    }

    /**
     * Counts onResume calls; for a URL with the checked prefix the first resume (count 0) is the
     * launch and passes, raising the count to 1, and any later resume, such as returning from
     * another app, finishes the activity.
     */
    public int resumeCount = 0;

    @Override
    public final void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(url) && url.startsWith("https://qr.alipay.")) {
            if (resumeCount > 0) {
                finish();
                return;
            }
        }
        resumeCount++;
    }
}
