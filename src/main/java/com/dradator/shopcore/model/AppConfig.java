/*
 * Holds process-wide settings for the shop app as public static fields, most of them non-final:
 * domains, schemes, merchant ids, mode flags, ICP text and locale. A few static helpers derive an
 * app key, the API host, the effective merchant id and a host list from these fields.
 */
package com.dradator.shopcore.model;

import com.dradator.shopcore.manager.TabProvider;

import java.util.ArrayList;
import java.util.List;

public class AppConfig {
    public static String WWW_DOMAIN = "";

    // 官网静态内容域名
    public static final String DOMAIN_NAME_STATIC_CONTENT_KEY = "";

    /**
     * This value is computed once, when the class is initialised, from the values at that moment,
     * so later assignments to WWW_DOMAIN do not change it.
     */
    public static String API_HOST_STATIC_CONTENT = DOMAIN_NAME_STATIC_CONTENT_KEY + WWW_DOMAIN;

    // H5 Domain
    public static String WWW_H5_DOMAIN = "";

    //app key  SCHEME
    public static String SCHEME = "";

    //微信appId
    public static String WECHAT_APP_ID = "";

    //originId直客账号，为空是平台账号
    public static int CURRENT_MCH_ID = 0;
    public static int APP_MCH_ID = 0;

    /**
     * 设定为SDK 模式
     */
    public static int IS_SDK = 1;

    public static int IS_MEMBER_MODE = 0;

    public static int IS_PLATFORM = 0;

    /**
     * 埋点系统配置
     */
    public static String WWW_S1_DOMAIN = "";

    public static String WWW_YLOG_DOMAIN = "";

    public static int IS_CDFI = 0;

    public static int ENABLE_SA = 0;


    /**
     * 店铺名称
     */
    public static String EN_NAME = "";

    /**
     * icp信息
     */
    public static String ICPCODE = "";

    public static String ICPNAME = "";

    // 默认语言
    public static String DEFAULT_LOCALE = "";

    public static String DEEPLINK_SCHEME = "";

    public static String getAppKey() {
        // Turns the number into a decimal string, e.g. 1024 becomes "1024".
        return APP_MCH_ID + "";
    }

    public static String getApiHost() {
        return WWW_H5_DOMAIN;
    }


    public static int getCurrentMchId() {
        // In SDK mode (IS_SDK == 1, the default) the result is always APP_MCH_ID. Otherwise a
        // CURRENT_MCH_ID of zero or less is replaced by APP_MCH_ID and stored: CURRENT_MCH_ID 0
        // with APP_MCH_ID 7 returns 7 and leaves CURRENT_MCH_ID at 7.
        if (IS_SDK == 1) {
            return APP_MCH_ID;
        }

        if (CURRENT_MCH_ID <= 0)
            CURRENT_MCH_ID = APP_MCH_ID;

        return CURRENT_MCH_ID;
    }

    public static List<String> getWhiteHost() {
        // Each call builds a new list from TabProvider.safeHosts (skipped when null), then
        // WWW_H5_DOMAIN, then fixed entries. Changing the result does not change safeHosts.
        List<String> whiteList = new ArrayList<>();
        List<String> safeHosts = TabProvider.safeHosts;
        if (null != safeHosts) {
            whiteList.addAll(safeHosts);
        }
        whiteList.add(WWW_H5_DOMAIN);
        whiteList.add("");
        whiteList.add("");
        whiteList.add("");
        whiteList.add("");
        whiteList.add("");
        whiteList.add("");
        return whiteList;
    }
}
