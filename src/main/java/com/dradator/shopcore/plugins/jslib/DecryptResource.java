package com.dradator.shopcore.plugins.jslib;

import android.net.Uri;
import android.text.TextUtils;

import com.dradator.shopcore.ui.IAppJsEvent;
import com.dradator.shopcore.ui.ISQShop;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.LOG;

public class DecryptResource extends CordovaPlugin {

    public static final String[] PATH_PATTERNS = new String[]{""};

    /**
     * 读取本地的文件时解密
     */
    @Override
    public final CordovaResourceApi.OpenForReadResult handleOpenForRead(Uri uri) throws IOException {
        uri = fromPluginUri(uri);
        String prefix = "file:///android_asset/shopcore/www/";
        if (this.webView != null) {
            if (this.webView.getContext() != null) {
                if (this.webView.getContext() instanceof ISQShop) {
                    if (((ISQShop) this.webView.getContext()).getCurrentSQShopFragment() != null) {
                        if (((ISQShop) this.webView.getContext()).getCurrentSQShopFragment() instanceof IAppJsEvent) {
                            String curUrl = ((ISQShop) this.webView.getContext()).getCurrentSQShopFragment().getCurUrl();
                            if (!TextUtils.isEmpty(curUrl) && CordovaResourceApi.getUriType(Uri.parse(curUrl)) == CordovaResourceApi.URI_TYPE_FILE) {
                                Uri pageUri = Uri.parse(curUrl);
                                StringBuffer prefixBuffer = new StringBuffer(pageUri.getScheme());
                                prefixBuffer.append("://")
                                        .append(pageUri.getPath().split("/www/pages")[0])
                                        .append("");
                                prefix = prefixBuffer.toString();
                            }
                        }
                    }
                }
            }
        }
        String pageUrl = uri.toString().replace("filesecret://", prefix);
        if (CordovaResourceApi.getUriType(Uri.parse(pageUrl)) == CordovaResourceApi.URI_TYPE_FILE) {
            // A local file that does not exist returns null before anything is opened.
            File localFile = new File(pageUrl.replace("file://", ""));
            if (!localFile.exists()) {
                LOG.d("DecryptResource", "handleOpenForRead: 本地文件不存在 " + pageUrl);
                return null;
            }
        }
        LOG.d("DecryptResource", "handleOpenForRead: 开始解密 " + pageUrl);
        // The true flag skips plugin handlers, so this read does not loop back into this method.
        CordovaResourceApi.OpenForReadResult read = this.webView.getResourceApi().openForRead(Uri.parse(pageUrl), true);
        boolean shouldDecrypt = false;

        // 判断是否需要解密
        String resURL = pageUrl.replace("file:///android_asset/shopcore/www/", "");

        // Each pattern is searched for with find, not matched against the whole string, in the URL
        // after the bundled-asset prefix is removed. The first hit turns decryption on; with no
        // hit the plain read is returned unchanged.
        for (String targetPath : PATH_PATTERNS) {
            Pattern pattern = Pattern.compile(targetPath);
            Matcher matcher = pattern.matcher(resURL);
            if (matcher.find()) {
                shouldDecrypt = true;
                break;
            }
        }
        if (!shouldDecrypt) {
            return read;
        }

        byte[] byteData = new byte[read.inputStream.available()];
        read.inputStream.read(byteData);
        InputStream is = null;
        // Any exception during decryption, such as bad padding, is logged and leaves the stream
        // null. The result then has no data and a length of 0 instead of throwing.
        try {
            byte[] bKey = "".getBytes("UTF-8");
            SecretKeySpec skeySpec = new SecretKeySpec(bKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec("".getBytes("UTF-8"));
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] bytes = cipher.doFinal(byteData);
            baos.write(bytes);
            is = new ByteArrayInputStream(baos.toByteArray());
            LOG.d("DecryptResource", "handleOpenForRead: 解密成功" + pageUrl);

        } catch (Exception exception) {
            LOG.d("DecryptResource", "handleOpenForRead: 解密失败" + pageUrl);
            LOG.e("DecryptResource", exception.getMessage());
            is = null;
        }
        // The result keeps the plugin URI and the asset descriptor. The MIME type falls back to
        // application/javascript when the read gave none, and the length is the size of the
        // decrypted data.
        return new CordovaResourceApi.OpenForReadResult(uri, is, read.mimeType != null ? read.mimeType : "application/javascript", is != null ? is.available() : 0, read.assetFd);
    }


    @Override
    public final Uri remapUri(Uri uri) {
        // Any scheme that contains filesecret is wrapped, so that its reads reach
        // handleOpenForRead.
        if (uri.getScheme().contains("filesecret")) {
            return toPluginUri(uri);
        }
        return super.remapUri(uri);
    }


    @Override
    public final Boolean shouldAllowRequest(String url) {
        // URLs that start with filesecret are always allowed, and every other URL gets the default
        // decision.
        if (url.startsWith("filesecret")) {
            return true;
        }
        return super.shouldAllowRequest(url);
    }


}
