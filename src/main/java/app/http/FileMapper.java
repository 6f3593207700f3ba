/*
 * Maps a download's body to a file. The bytes go into a ".part" file beside the cache file that
 * cacheFile derives from the url; that file is then renamed into place and emitted. UrlSource
 * reads the same cacheFile to find earlier downloads.
 */
package app.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.util.DeviceUtils;
import io.reactivex.rxjava3.functions.Function;
import okhttp3.ResponseBody;

/**
 * Writes a downloaded image to its url's file in the app's cache and hands that file on.
 */
public final class FileMapper implements Function<ResponseBody, File> {
    public final String url;

    public FileMapper(String url) {
        this.url = url;
    }

    /** The cache file of a url: one name per url, so a second preview finds the first download. */
    static File cacheFile(String url) {
        // The name is the url's hash code in hex; a negative hash gives eight digits, so a hash of
        // -1 becomes "preview_ffffffff".
        return new File(DeviceUtils.appContext.getCacheDir(), "preview_" + Integer.toHexString(url.hashCode()));
    }

    @Override
    public File apply(ResponseBody body) throws IOException {
        File file = cacheFile(url);
        File part = new File(file.getPath() + ".part");
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        // Renamed only once complete, so a broken download is never taken for the local copy.
        if (!part.renameTo(file)) {
            // A failed rename fails the stream with this IOException instead of emitting the file.
            throw new IOException("cannot keep " + file);
        }
        return file;
    }
}
