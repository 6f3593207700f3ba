/*
 * Loads an image from the test server through the SDK's image engine after resetting Glide, then
 * checks what the app's Glide module set. Bitmaps must decode as RGB_565, and the disk cache must
 * live in cache/glide instead of Glide's default directory.
 */
package com.dradator.shopcore.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.dradator.shopcore.manager.ShopSdk;
import com.dradator.shopcore.utils.CommonCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import support.Shop;

/** J2: YMTGlideModule, through Glide's generated module, sets the disk cache and decode format in use. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideSetupTest {
    @Test
    public void appEngineLoadsThroughModuleOptions() {
        Context context = RuntimeEnvironment.getApplication();
        Glide.tearDown(); // built afresh for this test's app, not one of an earlier test
        AtomicReference<Bitmap> loaded = new AtomicReference<>();
        // The load completes asynchronously, and the callback stores the bitmap for waitFor.
        ShopSdk.Companion.getImageLoadEngine().loadBitmap(context, "https://" + Shop.server().host() + "/img/blue.png",
                new CommonCallBack<Bitmap>() {
                    @Override
                    public void callback(Bitmap bitmap) {
                        loaded.set(bitmap);
                    }

                    @Override
                    public void cancel() {
                    }
                });
        Shop.waitFor(() -> loaded.get() != null);
        // RGB_565 shows that the module's decode format took effect, since Glide's default is
        // ARGB_8888.
        assertEquals(Bitmap.Config.RGB_565, loaded.get().getConfig());
        String[] cached = new File(context.getCacheDir(), "glide").list();
        assertTrue(cached != null && cached.length > 1); // journal and the downloaded image
        // image_manager_disk_cache is Glide's default cache directory name, so its absence shows
        // that the module's directory replaced it.
        assertFalse(new File(context.getCacheDir(), "image_manager_disk_cache").exists());
    }
}
