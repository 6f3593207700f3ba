/*
 * Concrete fastjson TypeReference subclass that captures BusinessConfigModel as the target type
 * for parsing.
 */
package com.dradator.shopcore.manager;

import com.alibaba.fastjson.TypeReference;
import com.dradator.shopcore.model.BusinessConfigModel;

public final class BusinessConfigTypeReference extends TypeReference<BusinessConfigModel> {
    public BusinessConfigTypeReference() {
        super();
    }
}
