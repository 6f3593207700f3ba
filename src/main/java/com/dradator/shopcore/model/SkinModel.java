/*
 * A reply that carries shop styling as two nested objects: a search-list configuration, and a
 * ShopStyle that wraps a SkinConfig. Each has public fields plus matching getters and setters.
 * Both nested objects stay null until they are assigned, so callers must check them before reading
 * through them.
 */
package com.dradator.shopcore.model;

public class SkinModel extends BaseResponse{

    public ProdSearchListConfig prodSearchListConfig;
    public ShopStyle shopStyle;

    public ProdSearchListConfig getProdSearchListConfig() {
        return prodSearchListConfig;
    }

    public ShopStyle getShopStyle() {
        return shopStyle;
    }

    public void setProdSearchListConfig(ProdSearchListConfig prodSearchListConfig) {
        this.prodSearchListConfig = prodSearchListConfig;
    }

    public void setShopStyle(ShopStyle shopStyle) {
        this.shopStyle = shopStyle;
    }

    /**
     * ShopStyle adds nothing beyond holding one SkinConfig, which may be null.
     */
    public static class ShopStyle {

        public SkinConfig config;

        public SkinConfig getConfig() {
            return config;
        }

        public void setConfig(SkinConfig config) {
            this.config = config;
        }
    }

    public static class ProdSearchListConfig {

        /**
         * These are the starting values until they are set: product style 1, cart hidden, filter
         * not fixed and an empty share text.
         */
        public int productStyle = 1;
        public boolean showCart = false;
        public boolean isFilterFixed = false;
        public String shareContent = "";

        public int getProductStyle() {
            return productStyle;
        }

        public String getShareContent() {
            return shareContent;
        }

        public boolean isFilterFixed() {
            return isFilterFixed;
        }

        public boolean isShowCart() {
            return showCart;
        }

        /**
         * The setter drops the "is" prefix while the field keeps it, so isFilterFixed() and
         * setFilterFixed(boolean) form one property pair.
         */
        public void setFilterFixed(boolean filterFixed) {
            isFilterFixed = filterFixed;
        }

        public void setProductStyle(int productStyle) {
            this.productStyle = productStyle;
        }

        public void setShareContent(String shareContent) {
            this.shareContent = shareContent;
        }

        public void setShowCart(boolean showCart) {
            this.showCart = showCart;
        }
    }
}
