/*
 * Builds and caches the bottom tab list and maps page URLs to tab keys. getTabs fills the static
 * tabs list once: three tabs when AppConfig.IS_SDK is 1, and five otherwise. Icons are chosen from
 * SkinManager's luxury style at build time. findTabKey iterates getTabs, so calling it first also
 * builds the list. Because the list is cached, a later style change does not alter the icons until
 * tabs is emptied or set to null.
 */
package com.dradator.shopcore.manager;

import com.fenratia.cdfbeauty.R;
import com.dradator.shopcore.model.AppConfig;
import com.dradator.shopcore.model.TabModel;
import com.dradator.shopcore.utils.UrlHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TabProvider {

    /**
     * Public and mutable. getTabs rebuilds whenever this is null or empty, so assigning an empty
     * list forces a rebuild on the next call.
     */
    public static ArrayList<TabModel> tabs = new ArrayList<>();

    public static List<TabModel> getTabs() {
        if (tabs == null || tabs.isEmpty()) {
            // SDK mode builds Home, Cart and order_list. Its Home URL carries clientSource=5 and
            // uses a different name string from the full mode.
            if (AppConfig.IS_SDK == 1) {
                ArrayList<TabModel> sdkTabs = new ArrayList<>();
                TabModel model1 = new TabModel("Home");
                // A luxury style above 0 selects the luxury drawable. The value is read separately
                // for each tab when the list is built.
                model1.setIcon(SkinManager.getInstance().getLuxuryStyle() > 0 ? R.drawable.shop_core_home_luxury: R.drawable.shop_core_shop_core_home);
                model1.setNameId(R.string.shop_core_tab_bar_micro_home);
                model1.setUrl("showskin.html?clientSource=5");
                model1.setTitleStyle("custom");

                TabModel model2 = new TabModel("Cart");
                model2.setIcon(SkinManager.getInstance().getLuxuryStyle() > 0 ? R.drawable.shop_core_cart_luxury: R.drawable.shop_core_cart);
                model2.setNameId(R.string.shop_core_tab_bar_cart);
                model2.setUrl("shoppingcart.html");
                model2.setTitleStyle("default");

                TabModel model4 = new TabModel("order_list");
                model4.setIcon(SkinManager.getInstance().getLuxuryStyle() > 0 ? R.drawable.shop_core_category_luxury: R.drawable.shop_core_category);
                model4.setNameId(R.string.shop_core_tab_bar_order);
                model4.setUrl("myorderlist.html");
                model4.setTitleStyle("default");

                sdkTabs.add(model1);
                sdkTabs.add(model2);
                sdkTabs.add(model4);
                tabs = sdkTabs;
            } else {
                // Full mode builds five tabs in order: Home, Category, Product_All, Cart and Me.
                // This list order is also the order findTabKey tries them.
                ArrayList<TabModel> allTabs = new ArrayList<>();
                TabModel model1 = new TabModel("Home");
                model1.setIcon(SkinManager.getInstance().getLuxuryStyle() > 0 ? R.drawable.shop_core_home_luxury: R.drawable.shop_core_shop_core_home);
                model1.setNameId(R.string.shop_core_tab_bar_home);
                model1.setUrl("showskin.html");
                model1.setTitleStyle("custom");

                TabModel model2 = new TabModel("Category");
                model2.setIcon(SkinManager.getInstance().getLuxuryStyle() > 0 ? R.drawable.shop_core_category_luxury: R.drawable.shop_core_category);
                model2.setNameId(R.string.shop_core_tab_bar_category);
                model2.setUrl("category.html");
                model2.setTitleStyle("default");

                TabModel model3 = new TabModel("Product_All");
                model3.setIcon(SkinManager.getInstance().getLuxuryStyle() > 0 ? R.drawable.shop_core_productall_luxury : R.drawable.shop_core_productall);
                model3.setNameId(R.string.shop_core_tab_bar_productall);
                model3.setUrl("search.html?sourcePage=productall");
                model3.setTitleStyle("default");

                TabModel model4 = new TabModel("Cart");
                model4.setIcon(SkinManager.getInstance().getLuxuryStyle() > 0 ? R.drawable.shop_core_cart_luxury: R.drawable.shop_core_cart);
                model4.setNameId(R.string.shop_core_tab_bar_cart);
                model4.setUrl("shoppingcart.html");
                model4.setTitleStyle("default");

                TabModel model5 = new TabModel("Me");
                model5.setIcon(SkinManager.getInstance().getLuxuryStyle() > 0 ? R.drawable.shop_core_user_luxury : R.drawable.shop_core_user);
                model5.setNameId(R.string.shop_core_tab_bar_user);
                model5.setUrl("usercenter.html");
                model5.setTitleStyle("custom");

                allTabs.add(model1);
                allTabs.add(model2);
                allTabs.add(model3);
                allTabs.add(model4);
                allTabs.add(model5);
                tabs = allTabs;
            }
        }
        return tabs;
    }

    /**
     * The given url is passed through UrlHelper.toHtmlUrl and lowercased. Each tab's URL is
     * converted the same way and cut into a path plus its "key=value" parameters. A tab matches
     * when every piece appears as a case-insensitive substring of the url. The first match in list
     * order wins, and "" is returned when none matches.
     */
    public static String findTabKey(String url) {
        final String htmlUrl = UrlHelper.toHtmlUrl(url).toLowerCase();

        for (TabModel tabModel : getTabs()) {
            // 可注册多种 urL 格式供 contains 匹配
            final String raw = tabModel.getUrl();
            final List<String> urlForContains = new ArrayList<>();
            // "?" is a regex metacharacter, so it is escaped. Any text after a second "?" is not
            // used.
            final String[] split = UrlHelper.toHtmlUrl(raw).split("\\?");
            // 第一段为基本 url
            urlForContains.add(split[0]);
            // 第二段按照 key=&key2= 切割为全部 url 格式
            if (split.length > 1) {
                // For example, "search.html?sourcePage=productall" gives the pieces "search.html"
                // and "sourcePage=productall", and both must appear in the url. Parameters are
                // matched undecoded.
                urlForContains.addAll(Arrays.asList(split[1].split("&")));
            }

            // contains 匹配
            boolean contains = true;
            for (String str : urlForContains) {
                if (!htmlUrl.contains(str.toLowerCase())) {
                    contains = false;
                    break;
                }
            }

            // Because the search stops here, a URL that fits several tabs gets the key of the
            // earliest one.
            if (contains) {
                return tabModel.getKey();
            }
        }

        return "";
    }

    public static ArrayList safeHosts = new ArrayList();
}
