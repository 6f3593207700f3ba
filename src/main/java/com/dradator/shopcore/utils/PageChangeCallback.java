/*
 * Callback that reports the selected page position. It is Serializable, so it can travel in a
 * Bundle or an Intent extra.
 */
package com.dradator.shopcore.utils;

import java.io.Serializable;

public interface PageChangeCallback extends Serializable{
    void onPageSelected(int position);
}
