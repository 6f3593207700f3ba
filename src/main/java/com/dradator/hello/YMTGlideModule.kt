/*
 * Configures Glide for the whole app through an annotation-processed AppGlideModule. It sets a 100
 * MB disk cache in a glide subfolder and makes every default request decode to RGB_565 without
 * hardware bitmaps; no extra components are registered.
 */
package com.dradator.hello

import android.Manifest
import android.content.Context

import androidx.core.content.PermissionChecker

import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

@GlideModule
class YMTGlideModule : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // Without READ_EXTERNAL_STORAGE the internal cache dir is used. With it, the external
        // cache dir is used, falling back to internal when externalCacheDir is null.
        val cacheDirectoryPath = if (PermissionChecker.checkSelfPermission(
                context,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PermissionChecker.PERMISSION_GRANTED
        ) {
            context.cacheDir.path
        } else {
            context.externalCacheDir?.path ?: context.cacheDir.path
        }
        // 设置缓存的位置，大小
        builder.setDiskCache(
            DiskLruCacheFactory(
                cacheDirectoryPath,
                "glide",
                100L * 1024 * 1024
            )
        )
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha. Disallowing hardware config
        // keeps decoded bitmaps in ordinary memory.
        builder.setDefaultRequestOptions(
            RequestOptions()// RGB_565，更省内存
                .format(DecodeFormat.PREFER_RGB_565)// 禁用硬件位图
                .disallowHardwareConfig()
        )
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
    }

    /**
     * Returning false stops Glide from reading modules declared in the manifest.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }
}
