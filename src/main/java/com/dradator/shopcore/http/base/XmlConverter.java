/*
 * Runtime-retained marker annotation; ApiService.postXml is the only shown method using it.
 */
package com.dradator.shopcore.http.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface XmlConverter {
}
