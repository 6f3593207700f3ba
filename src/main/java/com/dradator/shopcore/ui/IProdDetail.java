/*
 * A single flag query, so callers need not know the screen's type.
 */
package com.dradator.shopcore.ui;

/**
 * Lets a screen report whether it shows a product detail.
 */
public interface IProdDetail {
    boolean isProdDetail();
}
