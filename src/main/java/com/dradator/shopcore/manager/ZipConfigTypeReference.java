/*
 * A separate TypeReference subclass with the same BusinessConfigModel target, supplied by
 * ZipConfigCallback.
 */
package com.dradator.shopcore.manager;

import com.alibaba.fastjson.TypeReference;
import com.dradator.shopcore.model.BusinessConfigModel;

public final class ZipConfigTypeReference extends TypeReference<BusinessConfigModel> {
    public ZipConfigTypeReference() {
        super();
    }
}
