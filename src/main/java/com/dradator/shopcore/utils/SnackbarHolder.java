/*
 * Keeps one app-wide weak reference to a Snackbar, so other code can find and dismiss it without
 * keeping it alive.
 */
package com.dradator.shopcore.utils;

import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;

import java.lang.ref.WeakReference;

/**
 * Snackbar持有者
 */
public final class SnackbarHolder {
    public static WeakReference<Snackbar> snackbarRef;

    /**
     * Each construction overwrites the shared static reference.
     */
    public SnackbarHolder(@Nullable WeakReference<Snackbar> snackbar) {
        SnackbarHolder.snackbarRef = snackbar;
    }

    public static Snackbar getSnackbar() {
        // Returns null when nothing was set or when the Snackbar has been garbage-collected.
        return snackbarRef != null && snackbarRef.get() != null ? snackbarRef.get() : null;
    }
}
