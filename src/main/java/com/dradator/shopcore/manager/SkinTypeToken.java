package com.dradator.shopcore.manager;

import com.alibaba.fastjson.TypeReference;
import com.dradator.shopcore.model.SkinModel;

/**
 * Type token so fastjson parses the response into SkinModel.
 */
public final class SkinTypeToken extends TypeReference<SkinModel> {
}
