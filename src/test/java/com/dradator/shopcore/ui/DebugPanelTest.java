/*
 * Opens the debug panel on a TabActivity and walks its three ViewPager pages. These are the
 * console log list with level filters, copy, clear and hide; the debug config form with scan,
 * settings and submit; and the system info list. Debug mode is switched on before the activity is
 * built so the drag view shows, and clicking it opens the panel. Submitting the form rewrites
 * process-wide AppConfig and WebUrls values, so the fields capture them when the test instance is
 * made and reset() puts them back. Most steps run the main looper so fragment transactions and
 * page changes finish before views are read.
 */
package com.dradator.shopcore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ConsoleMessage.MessageLevel;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dradator.shopcore.App;
import com.dradator.shopcore.manager.ConsoleLogStore;
import com.dradator.shopcore.manager.LocaleManager;
import com.dradator.shopcore.manager.PagesManager;
import com.dradator.shopcore.model.AppConfig;
import com.dradator.shopcore.model.ConfigModel;
import com.dradator.shopcore.model.Debug;
import com.dradator.shopcore.model.MessageEvent;
import com.dradator.shopcore.utils.GsonUtil;
import com.dradator.shopcore.utils.PreferenceUtil;
import com.dradator.shopcore.utils.WebUrls;
import com.fenratia.cdfbeauty.R;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.client.android.Intents;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

import console.ConsoleLogAdapter;
import support.Shop;

/** J10: the debug panel the drag view on TabActivity opens: log, debug config and system tabs, clear and hide. */
@RunWith(RobolectricTestRunner.class)
public class DebugPanelTest {
    /**
     * Read when JUnit creates the test instance, before any test code changes these static values.
     */
    private final String locale = AppConfig.DEFAULT_LOCALE;
    private final String pageBase = WebUrls.INSTANCE.getPageBaseUrl();
    private final String[] domains = {AppConfig.WWW_DOMAIN, AppConfig.WWW_H5_DOMAIN, AppConfig.WWW_S1_DOMAIN,
            AppConfig.WWW_YLOG_DOMAIN};
    private final int[] ids = {AppConfig.APP_MCH_ID, AppConfig.CURRENT_MCH_ID, AppConfig.IS_CDFI, AppConfig.IS_PLATFORM};
    private TabActivity activity;
    private DebugDialog dialog;

    @Before
    public void openPanel() {
        // Debug mode is set before the activity is built so the drag view is shown when setup
        // runs.
        Debug.Companion.setDebug(1);
        activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        View drag = activity.findViewById(R.id.at_drag);
        assertEquals(View.VISIBLE, drag.getVisibility());
        drag.performClick();
        // The dialog is added by a fragment transaction, so the looper must run before the tag
        // lookup can find it.
        idle();
        dialog = (DebugDialog) activity.getSupportFragmentManager().findFragmentByTag("DebugDialog");
    }

    @After
    public void reset() {
        Debug.Companion.setDebug(0);
        // Console messages live in a process-wide store and would otherwise carry over into the
        // next test.
        ConsoleLogStore.getInstance().getMessages().clear();
        AppConfig.DEFAULT_LOCALE = locale;
        // a saved debug config changes the process-wide settings: the next tests run with the start's
        WebUrls.INSTANCE.setPageBaseUrl(pageBase);
        AppConfig.WWW_DOMAIN = domains[0];
        AppConfig.WWW_H5_DOMAIN = domains[1];
        AppConfig.WWW_S1_DOMAIN = domains[2];
        AppConfig.WWW_YLOG_DOMAIN = domains[3];
        AppConfig.APP_MCH_ID = ids[0];
        AppConfig.CURRENT_MCH_ID = ids[1];
        AppConfig.IS_CDFI = ids[2];
        AppConfig.IS_PLATFORM = ids[3];
    }

    @Test
    public void logTabListsFiltersCopiesThenClearAndHide() {
        WebView web = (WebView) activity.getCurrentCordovaFragment().webView.getView();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        ConsoleLogStore.getInstance().getMessages().clear();
        // Four messages, one per level, with line numbers 1 to 4, so each filter tab matches
        // exactly one of them.
        MessageLevel[] levels = {MessageLevel.LOG, MessageLevel.TIP, MessageLevel.WARNING, MessageLevel.ERROR};
        for (int i = 0; i < 4; i++) {
            chrome.onConsoleMessage(new ConsoleMessage("m" + i, "x.js", i + 1, levels[i]));
        }
        Fragment log = page(0);
        assertEquals(4, adapter(log).getItemCount());
        TabLayout tabs = log.requireView().findViewById(R.id.fl_tl);
        // Tab n keeps only the level at index n-1, e.g. tab 3 shows m2, a newline, then source:
        // x.js(3). Clicking that row's icon copies the same text.
        for (int tab = 1; tab <= 4; tab++) {
            tabs.getTabAt(tab).select();
            idle();
            List<View> rows = visibleRows(log);
            assertEquals(1, rows.size());
            String text = "m" + (tab - 1) + "\nsource: x.js(" + tab + ")";
            assertEquals(text, ((TextView) rows.get(0).findViewById(R.id.il_tv)).getText().toString());
            rows.get(0).findViewById(R.id.il_iv).performClick();
            ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(text, clip.getPrimaryClip().getItemAt(0).getText().toString());
        }
        // Tab 0 applies no filter and shows all four messages again.
        tabs.getTabAt(0).select();
        idle();
        assertEquals(4, visibleRows(log).size());

        // Clear empties both the shared store and the list. Hide removes the dialog fragment.
        dialog.clearTv.performClick();
        idle();
        assertTrue(ConsoleLogStore.getInstance().getMessages().isEmpty());
        assertEquals(0, adapter(log).getItemCount());
        dialog.hideTv.performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("DebugDialog"));
    }

    @Test
    public void debugTabScansOpensSettingsAndSavesConfigForNextStart() {
        DebugFragment form = (DebugFragment) page(1);
        // The form opens with the config saved under DEBUGDATA, so mchId and h5Domain show there.
        ConfigModel saved = GsonUtil.fromJson(PreferenceUtil.getString("DEBUGDATA", ""), ConfigModel.class);
        String mchId = String.valueOf(saved.getMchId());
        assertEquals(mchId, form.etMchId.getText().toString());
        assertEquals(saved.getH5Domain(), form.etH5Domain.getText().toString());
        ShadowActivity shadow = shadowOf(activity);
        form.requireView().findViewById(R.id.ad_tv_scan).performClick();
        // A cancelled scan leaves the form as it was.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(mchId, form.etMchId.getText().toString());

        String h5 = "https://" + Shop.server().host();
        form.requireView().findViewById(R.id.ad_tv_scan).performClick();
        // The scanned text is a JSON config whose fields fill the form. h5BaseUrl goes to the
        // domain field, and the two flags turn both switches on.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "{\"mchId\":123,\"h5BaseUrl\":\"shop\",\"h5Domain\":\""
                        + h5 + "\",\"locale\":\"en_US\",\"isCdfi\":1,\"isPlatform\":1}"));
        idle();
        assertEquals("123", form.etMchId.getText().toString());
        assertEquals("shop", form.etDomain.getText().toString());
        assertEquals(h5, form.etH5Domain.getText().toString());
        assertEquals("en_US", form.etLocale.getText().toString());
        assertTrue(form.switchCdfi.isChecked() && form.switchPlatform.isChecked());

        form.requireView().findViewById(R.id.ad_tv_setting).performClick();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // Submitting saves the form, starts the app's launch activity again and kills the process,
        // so the new settings take effect at the next start.
        form.btnSubmit.performClick();
        assertEquals(activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()).getComponent(),
                shadow.getNextStartedActivity().getComponent());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Values that differ from the saved ones are set first, so the assertions show that
        // build() read the saved config.
        AppConfig.APP_MCH_ID = 1;
        AppConfig.IS_CDFI = 0;
        AppConfig.WWW_S1_DOMAIN = "";
        AppConfig.DEFAULT_LOCALE = "";
        App.getInstance().build();
        assertEquals(123, AppConfig.APP_MCH_ID);
        assertEquals(h5, AppConfig.WWW_H5_DOMAIN);
        // The s1 domain is the h5 domain plus /s1, and the page base is h5BaseUrl with a leading
        // slash: shop gives /shop.
        assertEquals(h5 + "/s1", AppConfig.WWW_S1_DOMAIN);
        assertEquals("/shop", WebUrls.INSTANCE.getPageBaseUrl());
        assertEquals(1, AppConfig.IS_CDFI);
        assertEquals(1, AppConfig.IS_PLATFORM);
        assertEquals("en_US", AppConfig.DEFAULT_LOCALE);
    }

    @Test
    public void sysTabShowsDeviceAppAndResourceVersions() throws Exception {
        Fragment sys = page(2);
        PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        List<ConsoleMessage> rows = adapter(sys).getMessages();
        // The first row joins the model, release, SDK level, app name, versionName and the
        // versionCode in parentheses.
        assertEquals("System:" + Build.MODEL + ",android " + Build.VERSION.RELEASE + " " + Build.VERSION.SDK_INT
                + ", " + activity.getString(R.string.shop_core_app_name) + " " + pi.versionName + "("
                + pi.versionCode + ")", rows.get(0).message());
        assertTrue(rows.get(1).message().startsWith("Network:"));
        String language = LocaleManager.getInstance().currentLanguage;
        // An empty or unset current language is shown as zh_CN.
        assertEquals("Language:" + (language == null || language.isEmpty() ? "zh_CN" : language), rows.get(2).message());
        assertEquals("Res-Version:" + PagesManager.getInstance().getJsVersionCode(), rows.get(3).message());
        // A fifth row is expected only when PagesManager holds a resource entity.
        int count = PagesManager.getInstance().getEntity() == null ? 4 : 5;
        assertEquals(count, rows.size());
        // The row count must stay the same after a MessageEvent with code 9 is posted.
        EventBus.getDefault().post(new MessageEvent(9));
        idle();
        assertEquals(count, adapter(sys).getItemCount());
    }

    /**
     * Selects the ViewPager page and runs the looper so its fragment view exists before the
     * fragment is returned.
     */
    private Fragment page(int n) {
        dialog.viewPager.setCurrentItem(n);
        idle();
        return dialog.getFragments().get(n);
    }

    private static ConsoleLogAdapter adapter(Fragment f) {
        return (ConsoleLogAdapter) ((RecyclerView) f.requireView().findViewById(R.id.fl_recycler)).getAdapter();
    }

    /**
     * Counts only children whose visibility is VISIBLE, leaving out rows the filter has hidden.
     */
    private static List<View> visibleRows(Fragment f) {
        RecyclerView list = f.requireView().findViewById(R.id.fl_recycler);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getVisibility() == View.VISIBLE) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /**
     * Runs the tasks queued on the main looper, such as fragment transactions and posted UI work.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
