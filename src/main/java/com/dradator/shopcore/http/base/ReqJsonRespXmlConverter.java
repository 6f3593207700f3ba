/*
 * Runtime-retained marker annotation without members; only its presence can be checked.
 */
package com.dradator.shopcore.http.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)

public @interface ReqJsonRespXmlConverter {
}
