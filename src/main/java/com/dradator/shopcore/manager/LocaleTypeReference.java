package com.dradator.shopcore.manager;

import com.alibaba.fastjson.TypeReference;
import com.dradator.shopcore.model.LocaleModel;

/**
 * Type reference so fastjson parses the response into LocaleModel.
 */
public final class LocaleTypeReference extends TypeReference<LocaleModel> {
}
