/*
 * Runs JsMediaBridgePlugin's actions inside a SinglePageActivity built by Robolectric, as Cordova
 * would, and captures each PluginResult in last. Picking is simulated by answering the activity's
 * next started intent, and Picked answers the content queries for the picked uris. Saves go to a
 * shadow MediaStore stream that assertSavedRed decodes, and SavePicDialog and the preview dialog
 * are checked through their views. setUp builds a fresh activity for each test.
 */
package com.dradator.shopcore.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.dradator.shopcore.plugins.jsbridge.JsMediaBridgePlugin;
import com.dradator.shopcore.ui.ISQShop;
import com.dradator.shopcore.ui.SavePicDialog;
import com.dradator.shopcore.ui.SinglePageActivity;
import com.dradator.shopcore.utils.ActivityLifecycleHelper;
import com.dradator.shopcore.utils.BitmapUtil;
import com.dradator.shopcore.utils.ImageUtil;
import com.dradator.shopcore.view.VideoAndPicsDialog;
import com.fenratia.cdfbeauty.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import support.Shop;

/** J29, J12, J13: JsMediaBridgePlugin's media actions as Cordova calls them, and SavePicDialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {
    /**
     * Kept so that savePicDialogSavesImage can recreate the activity.
     */
    private ActivityController<SinglePageActivity> controller;
    private SinglePageActivity activity;
    private CordovaWebView webView;
    private JsMediaBridgePlugin plugin;
    /**
     * Holds the latest result the plugin sent; exec clears it, so a wait for non-null sees only
     * the new result.
     */
    private PluginResult last;

    @Before
    public void setUp() {
        ActivityLifecycleHelper.build().setAppStatus(1);
        // setup() takes the activity through create, start and resume, so its web view and plugins
        // exist below.
        controller = Robolectric.buildActivity(SinglePageActivity.class,
                new Intent().putExtra("url", "https://" + Shop.server().host() + "/a.html")).setup();
        activity = controller.get();
        webView = ((ISQShop) activity).getCurrentSQShopFragment().webView;
        // Looked up from the web view's plugin manager, so exec drives the instance bound to this
        // activity.
        plugin = (JsMediaBridgePlugin) webView.getPluginManager().getPlugin("JsMediaBridgePlugin");
        Robolectric.setupContentProvider(Picked.class, "picked");
    }

    @Test
    public void chooseImageReturnsPathsAndLocalDataOnlyForThem() throws Exception {
        File small = image("small.jpg", 64);
        File big = image("big.jpg", 1000);
        // 1 << 20 is 1,048,576 bytes, and the 1000-pixel noise JPEG must be larger than that.
        assertTrue(big.length() > 1 << 20);

        // There is no count in the options, so the picker starts without EXTRA_ALLOW_MULTIPLE.
        exec("chooseImage", "[{}]");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertFalse(picker.hasExtra(Intent.EXTRA_ALLOW_MULTIPLE));
        // A single pick comes back as the result's data uri.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri(small)));
        // The small file comes back under its own path, the one Picked reports as _data.
        assertEquals(small.getPath(), new JSONObject(last.getMessage()).getJSONArray("localIds").getString(0));

        // A count of 3 asks for multiple selection.
        exec("chooseImage", "[{\"count\":3}]");
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // Multiple picks arrive as ClipData; the small file is picked twice, and both copies are
        // kept in the answer.
        ClipData clip = ClipData.newRawUri("", uri(small));
        clip.addItem(new ClipData.Item(uri(big)));
        clip.addItem(new ClipData.Item(uri(small)));
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, data);
        JSONObject three = new JSONObject(last.getMessage());
        JSONArray ids = three.getJSONArray("localIds");
        // tmpPaths carries the same list as localIds.
        assertEquals(three.getJSONArray("tmpPaths").toString(), ids.toString());
        assertEquals(3, ids.length());
        assertEquals(small.getPath(), ids.getString(0));
        File recoded = new File(ids.getString(1));
        // The large image is written anew into the external cache's disk_cache, smaller than its
        // source but still 1000 pixels wide.
        assertEquals(new File(activity.getExternalCacheDir(), "disk_cache"), recoded.getParentFile());
        assertTrue(recoded.length() < big.length());
        byte[] bytes = Files.readAllBytes(recoded.toPath());
        assertEquals(1000, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getWidth());

        // localData is the Base64 of the re-encoded file's bytes, with no line breaks.
        exec("getLocalImgData", "[{\"localId\":\"" + recoded.getPath() + "\"}]");
        assertEquals(Base64.encodeToString(bytes, Base64.NO_WRAP),
                new JSONObject(last.getMessage()).getString("localData"));
        // The large source's own path, which the pick did not return, gets empty localData.
        exec("getLocalImgData", "[{\"localId\":\"" + big.getPath() + "\"}]");
        assertEquals("", new JSONObject(last.getMessage()).getString("localData"));
    }

    /** Documents picked through the system's providers: a primary storage file, a media file of no media type, a download without a row id. */
    @Test
    public void chooseImageResolvesDocumentPaths() throws Exception {
        // These are the system authorities for external storage, media and downloads documents.
        String[] providers = {"com.android.externalstorage.documents", "com.android.providers.media.documents",
                "com.android.providers.downloads.documents"};
        for (String authority : providers) {
            // Registering each authority with the documents-provider intent filter lets
            // DocumentsContract.isDocumentUri accept its uris.
            ProviderInfo info = shadowOf(activity.getPackageManager())
                    .addProviderIfNotPresent(new ComponentName(activity.getPackageName(), authority));
            info.authority = authority;
            shadowOf(activity.getPackageManager()).addIntentFilterForProvider(
                    new ComponentName(activity.getPackageName(), authority), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        }
        // Picked also answers the media and downloads authorities, so the plugin's queries there
        // return the queried uri's path as _data.
        Robolectric.setupContentProvider(Picked.class, "media");
        Robolectric.setupContentProvider(Picked.class, "downloads");
        exec("chooseImage", "[{\"count\":3}]");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        ClipData clip = ClipData.newRawUri("", DocumentsContract.buildDocumentUri(providers[0], "primary:DCIM/a.jpg"));
        clip.addItem(new ClipData.Item(DocumentsContract.buildDocumentUri(providers[1], "document:5")));
        clip.addItem(new ClipData.Item(DocumentsContract.buildDocumentUri(providers[2], "msf:12")));
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, data);
        JSONArray ids = new JSONObject(last.getMessage()).getJSONArray("localIds");
        // A primary: document id maps to a path under external storage.
        assertEquals(Environment.getExternalStorageDirectory() + "/DCIM/a.jpg", ids.getString(0));
        // Picked echoes the queried path, so this shows that a media document of type document was
        // looked up in the files table.
        assertEquals(MediaStore.Files.getContentUri("external").getPath(), ids.getString(1)); // the files table's row
        // No path is resolved for this download, so its entry is empty.
        assertEquals("", ids.getString(2));
    }

    @Test
    public void chooseVideoAsksPermissionsThenReportsCameraSource() throws Exception {
        // Asks for the camera source, which makes the plugin request permissions first.
        exec("chooseVideo", "[[\"camera\"],60]");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        // Answers the request by denying every permission that was asked for.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        // A denial ends the call with an ERROR result of -1.
        assertEquals(PluginResult.Status.ERROR.ordinal(), last.getStatus());
        assertEquals("-1", last.getMessage());

        // With the permissions granted, no request is made and the result comes back at once: 1
        // when camera is among the sources, 0 for album only.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        exec("chooseVideo", "[[\"album\",\"camera\"],60]");
        assertEquals("1", last.getMessage());
        exec("chooseVideo", "[[\"album\"],60]");
        assertEquals("0", last.getMessage());
    }

    @Test
    public void saveImageToPhotosAlbumStoresImageOrReportsFailure() throws Exception {
        // Registered before saving, so the bytes written to the inserted row are captured.
        ByteArrayOutputStream saved = mediaStoreStream();
        exec("saveImageToPhotosAlbum", "[{\"url\":\"https://" + Shop.server().host() + "/img/red.png\"}]");
        // The image is downloaded asynchronously before the save reports its result.
        Shop.waitFor(() -> last != null);
        assertEquals(PluginResult.Status.OK.ordinal(), last.getStatus());
        assertEquals("1", last.getMessage());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog
        assertSavedRed(saved);

        // The server cannot serve this image, so the save reports ERROR -1.
        exec("saveImageToPhotosAlbum", "[{\"url\":\"https://" + Shop.server().host() + "/img/none.png\"}]");
        Shop.waitFor(() -> last != null);
        assertEquals(PluginResult.Status.ERROR.ordinal(), last.getStatus());
        assertEquals("-1", last.getMessage());

        // below Android 10 the gallery insert itself may fail: reported as a failed save
        List<Boolean> results = new ArrayList<>();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to 28 through reflection to take the pre-Android-10 path. It is restored
        // in finally, so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            BitmapUtil.INSTANCE.saveImage(activity, bitmap, results::add);
            ImageUtil.saveBitmap(activity, bitmap, results::add);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Both save helpers report false through their callbacks.
        assertEquals(List.of(false, false), results);
    }

    @Test
    public void savePicDialogSavesImage() {
        ByteArrayOutputStream saved = mediaStoreStream();
        new SavePicDialog("https://" + Shop.server().host() + "/img/red.png", "Keep").show(activity);
        // show commits the fragment asynchronously, and idling the main looper adds it.
        shadowOf(Looper.getMainLooper()).idle();
        // the dialog outlives its activity's recreation (a rotation) with its picture and text
        controller.recreate();
        activity = controller.get();
        // The recreated activity's fragment manager restores the dialog, found by its tag.
        SavePicDialog dialog = (SavePicDialog) activity.getSupportFragmentManager().findFragmentByTag("SavePicDialog");
        assertEquals("Keep", dialog.savePicTv.getText().toString());
        dialog.savePicTv.performClick();
        // Waits for the dialog to dismiss itself after the save.
        Shop.waitFor(() -> !dialog.isAdded());
        assertEquals(activity.getString(R.string.shop_core_save_suc), ShadowToast.getTextOfLatestToast());
        assertSavedRed(saved);

        // With a null text and an image that fails to load, the click ends in the failure toast.
        SavePicDialog bad = new SavePicDialog("https://" + Shop.server().host() + "/img/none.png", null);
        bad.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        bad.savePicTv.performClick();
        Shop.waitFor(() -> !bad.isAdded());
        assertEquals(activity.getString(R.string.shop_core_save_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewImageShowsPagerWithIndicator() throws Exception {
        // The leading quote lets each URL go straight into the JSON text below.
        String img = "\"https://" + Shop.server().host() + "/img/";
        // current is the second of the three URLs, so the indicator shows 2/3. red.png?x differs
        // from red.png only by its query and counts as its own page.
        exec("previewImage", "[{\"current\":" + img + "blue.png\",\"urls\":[" + img + "red.png\"," + img
                + "blue.png\"," + img + "red.png?x\"]}]");
        shadowOf(Looper.getMainLooper()).idle();
        VideoAndPicsDialog dialog = (VideoAndPicsDialog) activity.getFragmentManager()
                .findFragmentByTag("VideoAndPicsDialog");
        TextView indicator = dialog.getView().findViewById(R.id.tv_image_preview_indicator);
        ViewPager pager = dialog.getView().findViewById(R.id.vp_image_preview);
        assertEquals("2/3", indicator.getText().toString());
        assertEquals(3, pager.getAdapter().getCount());
        // ViewPager keeps one page on each side of the current one by default, so with page 2
        // showing all three pages are built and can load.
        Shop.waitFor(() -> loaded(pager) == 3);
        // Moving to index 2 updates the indicator to 3/3.
        pager.setCurrentItem(2);
        assertEquals("3/3", indicator.getText().toString());
    }

    /**
     * Counts the pager pages whose loading view is gone and whose image has a source width of 64,
     * the width of the test images.
     */
    private static int loaded(ViewPager pager) {
        int n = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            SubsamplingScaleImageView image = page.findViewById(R.id.touch_view);
            n += page.findViewById(R.id.previewImgLoadView).getVisibility() == View.GONE && image.getSWidth() == 64 ? 1 : 0;
        }
        return n;
    }

    private void exec(String action, String args) throws Exception {
        last = null;
        // The overridden sendPluginResult catches every result the plugin sends, success or error,
        // into last.
        plugin.execute(action, new JSONArray(args), new CallbackContext("id", webView) {
            @Override
            public void sendPluginResult(PluginResult result) {
                last = result;
            }
        });
    }

    /**
     * Catches what a save writes into the first MediaStore image row, for assertSavedRed to
     * decode.
     */
    private ByteArrayOutputStream mediaStoreStream() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // the first insert gets id 1
        shadowOf(activity.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), out);
        return out;
    }

    private void assertSavedRed(ByteArrayOutputStream saved) {
        // The first insert's values carry the saved file's display name, which is pic_ followed by
        // anything and then .png.
        ContentValues values = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertTrue(values.getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches("pic_.*\\.png"));
        Bitmap bitmap = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        assertEquals(64, bitmap.getWidth());
        int pixel = bitmap.getPixel(10, 10); // red.png is 0xf23340; Glide may decode it as RGB_565
        // A tolerance of 8 per channel covers the rounding of RGB_565's 5- and 6-bit channels.
        assertEquals(0xf2, Color.red(pixel), 8);
        assertEquals(0x33, Color.green(pixel), 8);
        assertEquals(0x40, Color.blue(pixel), 8);
    }

    /** A square JPEG of noise (so a large one stays large) made in the test's files. */
    private File image(String name, int side) throws Exception {
        int[] pixels = new int[side * side];
        // Seeded with the side, so each size gets the same noise on every run.
        Random random = new Random(side);
        for (int i = 0; i < pixels.length; i++) {
            // The top byte is forced to 0xff, so every pixel is opaque.
            pixels[i] = 0xff000000 | random.nextInt();
        }
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    private Uri uri(File file) {
        // The uri's path is the file's path, which Picked then returns as _data.
        Uri uri = Uri.parse("content://picked" + file.getPath());
        // The shadow resolver opens this uri as a stream of the file, and a missing file fails the
        // test.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        return uri;
    }

    /** The system picker's provider: each uri names a file by its path (_data), typed JPEG. */
    public static class Picked extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The one-row cursor ignores projection and selection and always gives the uri's path.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[] {uri.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Inserts are not stored: insert returns null, and delete and update change no rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
