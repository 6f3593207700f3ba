/*
 * A server reply whose nested Config holds three string settings; status and message handling come
 * from BaseResponse.
 */
package com.dradator.shopcore.model;

import java.io.Serializable;

public class BusinessConfigModel extends BaseResponse {

    public Config configs;

    public static class Config implements Serializable {
        // 小程序，安全接口域名
        public String safe_host;

        // 小程序，依赖的业务code
        public String sqbuyer_ainfo;

        // 小程序，组件code
        public String sqbuyer_www_package;
    }
}
