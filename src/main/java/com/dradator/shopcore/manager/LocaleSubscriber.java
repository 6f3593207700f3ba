/*
 * Handles the locale-list response and applies a language. The response is parsed into LocaleModel
 * through LocaleTypeReference. On failure it applies the saved user language or
 * AppConfig.DEFAULT_LOCALE. On success it keeps only Chinese and English items. It then tries the
 * saved choice, the system language and the server default, in an order set by firstLanguage, and
 * applies the first one the list supports, or zh_CN. MessageEvent(5) is posted when the saved
 * choice differs from the language that was active before the switch.
 */
package com.dradator.shopcore.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.TypeReference;
import com.dradator.shopcore.model.AppConfig;
import com.dradator.shopcore.model.LocaleModel;
import com.dradator.shopcore.model.MessageEvent;

import app.http.BaseCallback;

import io.reactivex.rxjava3.annotations.NonNull;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

/**
 * 语言请求
 */
public final class LocaleSubscriber extends BaseCallback {

    /**
     * This is the shared singleton, so currentLanguage read in onNext reflects a switch made
     * anywhere earlier.
     */
    public final LocaleManager localeManager;

    public LocaleSubscriber(Context context) {
        super(context);
        localeManager = LocaleManager.getInstance();
    }

    @Override
    public final TypeReference<LocaleModel> getTypeReference() {
        return new LocaleTypeReference();
    }

    /**
     * A saved user choice wins over the app default. Only the side effects of createLocaleContext
     * last here: the default Locale and currentLanguage.
     */
    @Override
    public final void onFailure(int errorCode, String error) {
        super.onFailure(errorCode, error);
        String defaultLanguage = AppConfig.DEFAULT_LOCALE;
        String currentLanguage = localeManager.getCurrentLanguage(context);
        if (!TextUtils.isEmpty(currentLanguage)) {
            // 不为空使用用户设置
            defaultLanguage = currentLanguage;
        }
        localeManager.createLocaleContext(context, defaultLanguage);
    }

    @Override
    public final void onNext(@NonNull Object o) {
        // Assumes the parsed object is the LocaleModel named by getTypeReference.
        LocaleModel localeModel = (LocaleModel) o;
        if (localeModel.data == null || localeModel.data.isEmpty()) {
            return;
        }

        // Normalizes each item's code in place, then removes items outside zh_CN, zh_HK, zh_TW and
        // en. For example, "en_US" becomes "en" and is kept, while "ja_JP" is removed.
        Iterator<LocaleModel.LocaleItem> iterator = localeModel.data.iterator();
        while (iterator.hasNext()) {
            LocaleModel.LocaleItem item = iterator.next();
            item.setLangCode(localeManager.normalizeLangCode(item.getLangCode()));
            if (!(item.getLangCode().contains("zh_CN") ||
                    item.getLangCode().equals("zh_HK") ||
                    item.getLangCode().equals("zh_TW") ||
                    item.getLangCode().contains("en"))) {
                iterator.remove();
            }
        }

        // Filtering can empty the list. In that case nothing is applied and the current locale
        // stays.
        if (localeModel.data == null || localeModel.data.isEmpty()) {
            return;
        }

        String defaultLangCode = localeModel.getDefaultLangCode();
        if (defaultLangCode == null || defaultLangCode.isEmpty()) {
            // When the server gives no default, the first remaining item is used.
            defaultLangCode = localeModel.data.get(0).getLangCode();
        }


        // A、用户有配置使用用户配置
        String cacheLanguage = localeManager.getCurrentLanguage(context);
        // The saved choice is always tried first. A "" value fails isSupported and is skipped. For
        // example, with firstLanguage 1, nothing saved and the system language "en_US", the
        // candidates are "", "en" and then the server default, and "en" is chosen if the list has
        // it.
        String systemLanguage = localeManager.normalizeLangCode(LocaleManager.getSystemLanguage());
        ArrayList<String> candidates = new ArrayList<>();
        candidates.add(cacheLanguage);
        if (localeModel.getFirstLanguage() == 1) {
            // B、用户无配置，且firstLanage valule是1时使用系统语言
            candidates.add(systemLanguage);
            // C、用户无配置，firstLanage是0，且langCode有匹配地区语言时使用
            candidates.add(defaultLangCode);
        } else {
            // C、用户无配置，firstLanage是0，且langCode有匹配地区语言时使用
            candidates.add(defaultLangCode);
            // B、用户无配置，且firstLanage valule是1时使用系统语言
            candidates.add(systemLanguage);
        }

        String candidateLanguage = null;
        for (String candidate : candidates) {
            if (localeManager.isSupported(candidate, localeModel.data)) {
                candidateLanguage = candidate;
                break;
            }
        }
        // zh_CN is applied here even when the list does not contain it.
        if (candidateLanguage == null) {
            // 兜底，简体中文
            localeManager.createLocaleContext(context, "zh_CN");
            return;
        }

        // Read before switching, so it holds the previous language.
        String currentLanguage = localeManager.currentLanguage;
        localeManager.createLocaleContext(context, candidateLanguage);

        // cacheLanguage is never null because of the "" default. On a first run, "" is compared
        // with null, the result is false, and the event is posted.
        if (!cacheLanguage.equals(currentLanguage)) {
            EventBus.getDefault().post(new MessageEvent(5));
        }
    }
}
