/*
 * Runs the real app from a launcher intent against the shop server and prints what it shows,
 * rather than asserting anything. It opens the splash, waits for the screen the splash starts,
 * opens that screen, and prints each screen with its tabs and pages. show() switches the pager to
 * every tab in turn so each tab's fragment exists. pages() then records each CordovaFragment's
 * launch URL and the URL its WebView loaded, in a LinkedHashMap, so each page prints once in the
 * order first seen.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dradator.hello.SplashActivity;
import com.dradator.shopcore.ui.CordovaFragment;
import com.dradator.shopcore.view.TabItemView;
import com.fenratia.cdfbeauty.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Shop;

/**
 * The start (mvn test -Pstart): the real app in its host, Robolectric, against the shop server
 * stand-in; follows the app's own navigation from the launcher's intent and prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopStart {
    @Test
    public void start() {
        System.out.println("shop server stand-in: https://" + Shop.server().host() + "/");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        show(activity);
        Intent[] next = new Intent[1];
        // A one-element array carries the started intent out of the lambda. The start is polled on
        // the application's shadow, and the loop pumps the looper until the splash's server answer
        // leads to a start.
        Shop.waitFor(() -> (next[0] = shadowOf(Shop.start()).getNextStartedActivity()) != null);
        Class<? extends Activity> screen = classOf(next[0]);
        activity = Robolectric.buildActivity(screen, next[0]).setup().get();
        Shop.waitFor(() -> true);
        show(activity);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // An unknown class fails the run as an assertion error rather than a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    private static void show(Activity activity) {
        System.out.println("screen: " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        // Only the tab home has both the tab layout and the pager; on other screens both are null
        // and only their fragments are listed.
        TabLayout tabs = activity.findViewById(R.id.am_tl);
        ViewPager pager = activity.findViewById(R.id.am_vp);
        Map<String, String> pages = new LinkedHashMap<>();
        pages(activity, pages);
        if (tabs != null && pager != null) {
            for (int i = 0; i < tabs.getTabCount(); i++) {
                // Selecting each page makes the pager create that page's fragment, so the next
                // pages() call finds its web view.
                pager.setCurrentItem(i);
                Shop.waitFor(() -> true);
                TabItemView item = (TabItemView) tabs.getTabAt(i).getCustomView();
                System.out.println("  tab " + i + ": " + item.titleView.getText());
                pages(activity, pages);
            }
        }
        pages.forEach((page, url) -> System.out.println("  page: " + page + " -> " + url));
    }

    /** The page each CordovaFragment of the activity was asked for, and the URL its WebView loads. */
    private static void pages(Activity activity, Map<String, String> pages) {
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                // A fragment whose web view does not exist yet is skipped.
                if (f instanceof CordovaFragment && ((CordovaFragment) f).webView != null) {
                    WebView view = (WebView) ((CordovaFragment) f).webView.getView();
                    pages.put(((CordovaFragment) f).getLaunchUrl(), shadowOf(view).getLastLoadedUrl());
                }
            }
        }
    }
}
