/*
 * Gives one shared ShopRequest, created by the holder class when getInstance is first called.
 */
package shop.request;

import app.http.HttpClient;

public final class ShopRequest extends HttpClient {

    // 单例辅助类
    public static final class InstanceHolder {
        public static final ShopRequest instance = new ShopRequest();
    }

    public static ShopRequest getInstance() {
        return InstanceHolder.instance;
    }

}
