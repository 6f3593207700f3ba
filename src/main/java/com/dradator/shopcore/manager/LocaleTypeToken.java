package com.dradator.shopcore.manager;

import com.alibaba.fastjson.TypeReference;
import com.dradator.shopcore.model.LocaleModel;

/**
 * Type token so fastjson parses the response into LocaleModel.
 */
public final class LocaleTypeToken extends TypeReference<LocaleModel> {
}
