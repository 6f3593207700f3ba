/*
 * Base activity for the shop screens that sets the UI locale, sets up shared helpers and styles
 * the status bar. attachBaseContext wraps the base context in the language that LocaleManager
 * stores, loading it from default preferences the first time. onCreate either schedules a restart
 * or builds the two delegates and registers for EventBus messages, which onDestroy unregisters.
 * The final setContentView inflates the layout, then sets a transparent status bar with a
 * light-status-bar flag and lets the root view draw underneath it. On Xiaomi and Meizu devices it
 * first runs vendor-specific dark status bar calls.
 */
package app.shopui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.dradator.shopcore.manager.LocaleManager;
import com.dradator.shopcore.model.AppConfig;
import com.dradator.shopcore.model.MessageEvent;
import com.dradator.shopcore.ui.ISQShop;
import com.dradator.shopcore.utils.ActivityLifecycleHelper;
import com.dradator.shopcore.utils.RestartAppRunnable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.delegate.ActivityDelegate;
import app.delegate.PageDelegate;
import app.statusbar.MeizuStatusBarHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity implements ISQShop {

    /**
     * 数据助手
     */
    public ActivityDelegate dataHelper;

    /**
     * 视图助手
     */
    public PageDelegate viewHelper;

    // 关联Context
    @Override
    public final void attachBaseContext(Context newBase) {
        // The language lives on the LocaleManager singleton, so only the first activity reads the
        // "language_key" preference and later activities reuse the value. It defaults to "zh_CN"
        // when nothing is stored.
        LocaleManager localeManager = LocaleManager.getInstance();
        if (TextUtils.isEmpty(localeManager.currentLanguage)) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(newBase);
            localeManager.currentLanguage = sharedPref.getString("language_key", "zh_CN");
        }
        // The locale-wrapped context becomes the activity's base context, so resources resolved
        // through this activity use that language.
        super.attachBaseContext(localeManager.createLocaleContext(newBase, localeManager.currentLanguage));
        // If the value is still empty after attachment, it is read again through the activity's
        // own preferences.
        if (TextUtils.isEmpty(localeManager.currentLanguage)) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            localeManager.currentLanguage = sharedPref.getString("language_key", "zh_CN");
        }
        // createLocaleContext is called again with the same language, this time with the activity
        // itself as the context.
        localeManager.createLocaleContext(this, localeManager.currentLanguage);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 应用状态为 -1 且非 SDK 模式时不做初始化，延迟交由 RestartAppRunnable 处理
        if (ActivityLifecycleHelper.build().getAppStatus() == -1 && AppConfig.IS_SDK != 1) {
            new Handler().postDelayed(new RestartAppRunnable(this), 100L);
            return;
        }
        // Both delegates are built only on this path. After the early return above, dataHelper and
        // viewHelper stay null, so subclass code must not assume them.
        dataHelper = new ActivityDelegate(this);
        viewHelper = new PageDelegate(this);
        // EventBus rejects registering an object with no @Subscribe methods. The empty
        // onMessageEvent below gives every subclass at least one.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate, but it also runs for activities that returned early
        // there.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the intent that
        // re-delivered this activity, not the one that first launched it.
        setIntent(intent);
    }

    // 接收 EventBus 消息，子类可覆盖
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
    }

    /**
     * This method is final, so every subclass gets the status bar styling below whenever it sets a
     * layout id.
     */
    @Override
    public final void setContentView(@LayoutRes int layout) {
        super.setContentView(layout);
        String manufacturer = Build.MANUFACTURER;
        // The manufacturer is compared in lower case, so "Xiaomi" and "XIAOMI" both match.
        if(!TextUtils.isEmpty(manufacturer) && TextUtils.equals(manufacturer.toLowerCase(), "xiaomi")) {
            Window window = getWindow();
            if(window != null) {
                Class<? extends Window> clazz = window.getClass();
                try {
                    int darkModeFlag = 0;
                    // The MIUI flag is found by reflection and passed as both value and mask to
                    // setExtraFlags. Any exception, such as a missing class or method, is
                    // swallowed and the rest of the styling still runs.
                    Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                    Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                    darkModeFlag = field.getInt(layoutParams);
                    Method extraFlagMethod = clazz.getMethod("setExtraFlags", int.class, int.class);
                    // 只需要状态栏改hi变色，其他默认即可
                    extraFlagMethod.invoke(window, darkModeFlag, darkModeFlag);
                } catch (Exception e) {
                }
            }
        }
        String manu = Build.MANUFACTURER;
        // Meizu: the helper's cached method is used when present. Otherwise the helper's system UI
        // flag and status bar color field are applied.
        if(!TextUtils.isEmpty(manu) && TextUtils.equals(manu.toLowerCase(), "meizu")) {
            Method darkMode = MeizuStatusBarHelper.darkModeMethod;
            if(darkMode != null) {
                try {
                    darkMode.invoke(this, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Window window = this.getWindow();
                    View decorView = window.getDecorView();
                    if (decorView != null) {
                        int vis = decorView.getSystemUiVisibility();
                        // The flag is added only when some of its bits are missing from the
                        // current visibility, which avoids a redundant set call.
                        if ((MeizuStatusBarHelper.systemUiFlag & vis) != MeizuStatusBarHelper.systemUiFlag) {
                            vis |= MeizuStatusBarHelper.systemUiFlag;
                            decorView.setSystemUiVisibility(vis);
                        }
                        WindowManager.LayoutParams lp = window.getAttributes();
                        Field statusBarColorField = MeizuStatusBarHelper.statusBarColorField;
                        if (statusBarColorField != null) {
                            try {
                                // The color field is reset to 0 and the attributes applied again
                                // only when it is nonzero.
                                if (statusBarColorField.getInt(lp) != 0) {
                                    MeizuStatusBarHelper.statusBarColorField.set(lp, 0);
                                    window.setAttributes(lp);
                                }
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        // This part runs on every device, after any vendor branch.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // This call sets the visibility to exactly these two flags, replacing any value set
        // earlier in this method. It lays content out behind the status bar and asks for dark
        // status bar icons.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // The first child of android.R.id.content is the root of the layout just inflated. It is
        // null-checked in case the layout adds nothing.
        ViewGroup contentView = getWindow().findViewById(android.R.id.content);
        View rootView = contentView.getChildAt(0);
        if (rootView != null) {
            // With fitsSystemWindows off, the root gets no status bar padding. requestApplyInsets
            // dispatches the insets again so the change takes effect.
            rootView.setFitsSystemWindows(false);
            ViewCompat.requestApplyInsets(rootView);
        }
    }
}
