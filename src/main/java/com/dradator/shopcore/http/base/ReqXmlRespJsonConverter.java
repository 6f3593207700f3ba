/*
 * Runtime-retained marker annotation; it carries no values, only its presence.
 */
package com.dradator.shopcore.http.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)

public @interface ReqXmlRespJsonConverter {
}
