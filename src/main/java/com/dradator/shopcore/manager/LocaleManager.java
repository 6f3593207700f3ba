/*
 * Resolves language codes against a server-supplied list and switches the app locale.
 * getSystemLanguage reads the device locale as "lang" or "lang_COUNTRY". normalizeLangCode folds
 * variants so codes compare equal, and isSupported uses it on both sides of a match.
 * createLocaleContext maps a code to one of three Locales, sets the JVM default, records the code
 * in currentLanguage and returns a Context built from a copied configuration. One instance comes
 * from the static Holder, so currentLanguage is shared by every caller of getInstance.
 */
package com.dradator.shopcore.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.dradator.shopcore.model.LocaleModel;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class LocaleManager {

    // 匹配翻译语言
    public String currentLanguage;


    /**
     * Every call returns the same instance, created when Holder is first loaded.
     */
    public static LocaleManager getInstance() {
        return Holder.INSTANCE;
    }


    /**
     * Reads Resources.getSystem(), so the result is the device locale rather than any locale this
     * app has applied. On N and above it takes the first entry of the locale list, and below N the
     * single configuration locale. If that throws, the catch reads the default list or the system
     * configuration instead.
     */
    public static String getSystemLanguage() {
        Locale locale = null;
        try {
            android.content.res.Configuration configuration = Resources.getSystem().getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = ConfigurationCompat.getLocales(configuration).get(0);
            } else {
                locale = LocaleListCompat.create(new Locale[]{configuration.locale}).get(0);
            }
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = LocaleList.getDefault().get(0);
            } else {
                locale = Resources.getSystem().getConfiguration().locale;
            }
        }

        // For example, Locale("en","US") gives "en_US" and Locale("fr") gives "fr".
        if (TextUtils.isEmpty(locale.getCountry())) {
            return locale.getLanguage();
        } else {
            return locale.getLanguage() + "_" + locale.getCountry();
        }
    }

    /**
     * langCode must be non-null. "zh_TW" becomes "zh_HK", and any code containing "en" anywhere
     * becomes "en", so "en_GB" gives "en". Other codes pass through unchanged.
     */
    public static String normalizeLangCode(String langCode) {
        if (langCode.equals("zh_TW")) {
            return "zh_HK";
        }

        if (langCode.contains("en")) {
            return "en";
        }

        return langCode;
    }

    // 用户保存的语言设置
    public String getCurrentLanguage(Context context) {
        // Returns "" when nothing is saved under "language_key", and callers treat "" as no user
        // choice.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("language_key", "");
    }

    /**
     * Returns false for an empty code or a null or empty list. Both sides are normalized, so
     * "zh_TW" matches an item "zh_HK" and "en_US" matches "en".
     */
    public boolean isSupported(String idealLangCode, List<LocaleModel.LocaleItem> localeItems) {
        if (TextUtils.isEmpty(idealLangCode) || localeItems == null || localeItems.isEmpty()) {
            return false;
        }

        idealLangCode = normalizeLangCode(idealLangCode);
        for (LocaleModel.LocaleItem item : localeItems) {
            if (normalizeLangCode(item.getLangCode()).equals(idealLangCode)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Codes containing "en" map to ENGLISH, and zh_HK or zh_TW map to TRADITIONAL_CHINESE. Every
     * other code maps to SIMPLIFIED_CHINESE, including "zh_CN" and unknown codes, while
     * currentLanguage keeps the given code. The passed context keeps its configuration, and only
     * the returned Context carries the new locales.
     */
    public final Context createLocaleContext(Context context, String langCode) {
        // 对应分类的 Locale 类型
        Locale newLocale = null;
        if (langCode.contains("en")) {
            newLocale = Locale.ENGLISH;
            langCode = "en";
        } else if (langCode.equals("zh_HK")) {
            newLocale = Locale.TRADITIONAL_CHINESE;
        } else if (langCode.equals("zh_TW")) {
            newLocale = Locale.TRADITIONAL_CHINESE;
            langCode = "zh_HK";
        } else {
            newLocale = Locale.SIMPLIFIED_CHINESE;
        }
        currentLanguage = langCode;
        Locale.setDefault(newLocale);

        Resources resources = context.getResources();
        // A copy is needed so that setting locales does not touch the configuration object held by
        // the existing Resources.
        Configuration configuration = new Configuration(resources.getConfiguration());
        Context newContext = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The LinkedHashSet keeps the chosen locale first, then the default list's entries in
            // order. A locale already present is not added twice, which LocaleList would not
            // accept.
            Set<Locale> localeSet = new LinkedHashSet<>();
            localeSet.add(newLocale);

            LocaleList localeList = LocaleList.getDefault();
            for (int i = 0; i < localeList.size(); i++) {
                localeSet.add(localeList.get(i));
            }

            Locale[] locales = localeSet.toArray(new Locale[]{});
            configuration.setLocales(new LocaleList(locales));
            newContext = context.createConfigurationContext(configuration);
        } else {
            // Below N the configuration holds a single locale, so there is no fallback list.
            configuration.setLocale(newLocale);
            newContext = context.createConfigurationContext(configuration);
        }

        return newContext;
    }


    // 静态内部类单例模式实现
    public static final class Holder {
        public static final LocaleManager INSTANCE = new LocaleManager(); // 延迟加载，线程安全
    }
}
