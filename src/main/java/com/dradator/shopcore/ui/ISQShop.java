/*
 * Gives access to the current CordovaFragment of the implementing screen.
 */
package com.dradator.shopcore.ui;

/**
 * May return null, so callers must check before using the fragment.
 */
public interface ISQShop {
    CordovaFragment getCurrentSQShopFragment();
}
