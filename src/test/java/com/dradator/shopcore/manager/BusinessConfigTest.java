/*
 * Drives PagesManager's facade load on a freshly built instance and checks its two follow-ups in
 * order. After the main looper runs the scheduled business config, event 6 carries the upgrade
 * prompt, the safe hosts are set and the config request is signed. After a second idle, event 9
 * marks the H5 package update, which leaves JS version 100. The singleton is swapped in through
 * its holder and put back at the end.
 */
package com.dradator.shopcore.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dradator.shopcore.model.MessageEvent;
import com.dradator.shopcore.model.UpgradeModel;
import com.dradator.shopcore.ui.TabActivity;
import com.dradator.shopcore.utils.UrlHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import support.Shop;

/** J37, J38: the facade load schedules the business config (upgrade prompt, safe hosts), then the H5 package update. */
@RunWith(RobolectricTestRunner.class)
public class BusinessConfigTest {
    /**
     * Events may arrive off the test thread; the copy-on-write list lets event() scan it while
     * they are being added.
     */
    private final List<MessageEvent> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void on(MessageEvent event) {
        events.add(event);
    }

    @Test
    public void configPromptsUpgradeThenUpdatesPackage() throws Exception {
        String host = Shop.server().host();
        PagesManager before = PagesManager.getInstance();
        // The constructor is private, so reflection builds an instance that has not seen the
        // packages of earlier tests.
        Constructor<PagesManager> fresh = PagesManager.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        PagesManager.InstanceHolder.instance = fresh.newInstance(); // as in a new process: the assets' pages
        PagesManager pages = PagesManager.getInstance();
        pages.loadZip("https://" + host + "/h5/shopcore-1.zip", 1); // 404: must not block the update below
        EventBus.getDefault().register(this);
        // A one-element array lets the lambda hand back the class that the facade load chooses.
        Class<?>[] screen = new Class<?>[1];
        pages.loadFacade(cls -> screen[0] = cls);
        Shop.waitFor(() -> screen[0] != null);
        assertEquals(TabActivity.class, screen[0]);

        // The business config is scheduled on the main looper, and idling it up to five seconds
        // ahead lets that task run.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Shop.waitFor(() -> event(6) != null);
        assertEquals(new UpgradeModel(1, "https://" + host + "/shop/604158472/download.html"), event(6).getData());
        // The server's host comes first, ahead of the two local names.
        assertEquals(Arrays.asList(host, "127.0.0.1", "localhost"), TabProvider.safeHosts);
        assertTrue(UrlHelper.isAllowedUrl("https://localhost/a.html")); // a safe host
        AppStartTest.assertSigned(AppStartTest.request("/api/globalconf/businessconfiglist"));

        // A second idle lets the package update run, since it is scheduled after the config.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Shop.waitFor(() -> event(9) != null);
        EventBus.getDefault().unregister(this);
        // Version 100 shows that the update was applied even though the zip load above failed.
        assertEquals(100, pages.getJsVersionCode());
        PagesManager.InstanceHolder.instance = before; // later tests keep the pages they had
    }

    /**
     * Returns the first recorded event with the code, or null while none has arrived; waitFor
     * polls on this.
     */
    private MessageEvent event(int code) {
        for (MessageEvent e : events) {
            if (e.getCode() == code) {
                return e;
            }
        }
        return null;
    }
}
