/*
 * Handles the skin response parsed into SkinModel and forwards its parts to the SkinManager given
 * at construction. The shop style config goes to updateSkinConfig, and the product search list
 * config goes to updateProdListInfoConfig.
 */
package com.dradator.shopcore.manager;

import android.content.Context;

import com.alibaba.fastjson.TypeReference;
import com.dradator.shopcore.model.SkinConfig;
import com.dradator.shopcore.model.SkinModel;

import app.http.BaseCallback;

import io.reactivex.rxjava3.annotations.NonNull;

/**
 * 皮肤请求
 */
public final class SkinSubscriber extends BaseCallback {

    public final SkinManager skinManager;

    public SkinSubscriber(SkinManager skinManager, Context context) {
        super(context);
        this.skinManager = skinManager;
    }

    @Override
    public final TypeReference<SkinModel> getTypeReference() {
        return new SkinTypeReference();
    }

    @Override
    public final void onFailure(int errorCode, String error) {
        // Only delegates, so skin state is unchanged after a failed request.
        super.onFailure(errorCode, error);
    }

    @Override
    public final void onNext(@NonNull Object o) {
        SkinModel shopModel = (SkinModel) o;
        // Each part is applied only when present. A part missing from the response leaves the
        // manager's earlier value in place.
        if (shopModel.getShopStyle() != null) {
            SkinConfig config = shopModel.getShopStyle().getConfig();
            // 配置一致直接不处理
            skinManager.updateSkinConfig(config);
        }

        if (shopModel.getProdSearchListConfig() != null) {
            SkinModel.ProdSearchListConfig listConfig = shopModel.getProdSearchListConfig();
            skinManager.updateProdListInfoConfig(listConfig);
        }
    }
}
