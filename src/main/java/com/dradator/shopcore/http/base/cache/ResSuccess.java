/*
 * Single-method contract letting an object report whether it counts as successful.
 */
package com.dradator.shopcore.http.base.cache;

public interface ResSuccess {
    boolean isSuccess();
}
