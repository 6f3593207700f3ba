package com.dradator.shopcore.plugins.jsbridge;

import com.dradator.shopcore.manager.ShopSdk;
import com.dradator.shopcore.manager.TabProvider;
import com.dradator.shopcore.model.AppConfig;
import com.dradator.shopcore.open.api.SQShopApi;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void t() throws Exception {
        System.out.println("APP " + RuntimeEnvironment.getApplication().getClass());
        System.out.println("MGR " + SQShopApi.Companion.getShopCoreManager());
        System.out.println("SDK " + AppConfig.IS_SDK + " key " + TabProvider.findTabKey("shoppingcart.html") + " tabs " + TabProvider.getTabs().size());
        SQShopApi.addPayResultListener((c, code, orderId) -> {});
        System.out.println("L " + ShopSdk.Companion.getPayResultListener());
    }
}
