package com.dradator.shopcore.manager;

import com.alibaba.fastjson.TypeReference;
import com.dradator.shopcore.model.SkinModel;

/**
 * Type reference so fastjson parses the response into SkinModel.
 */
public final class SkinTypeReference extends TypeReference<SkinModel> {
}
