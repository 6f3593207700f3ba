/*
 * Runtime-retained marker annotation with no members, so reflection can detect it.
 */
package com.dradator.shopcore.http.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface JsonConverter {
}
