/*
 * Generic callback that either delivers a result through callback or signals abandonment through
 * cancel.
 */
package com.dradator.shopcore.utils;

public interface CommonCallBack<T>{

    public void callback(T t);

    public void cancel();
}
