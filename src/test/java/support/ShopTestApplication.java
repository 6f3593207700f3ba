package support;

import com.dradator.hello.MyApplication;
import com.dradator.shopcore.utils.PreferenceUtil;

import app.util.DeviceUtils;

/**
 * The real MyApplication, started the way a developer points it at another server: the debug config
 * DEBUGDATA ("buyer_sp") names the shop server stand-in before the app's own start reads it.
 */
public class ShopTestApplication extends MyApplication {
    @Override
    public void onCreate() {
        DeviceUtils.appContext = this;
        String host = Shop.server().host();
        PreferenceUtil.putString("DEBUGDATA", "{\"domain\":\"" + host + "\",\"h5Domain\":\"" + host
                + "\",\"mchId\":604158472}");
        super.onCreate();
    }
}
