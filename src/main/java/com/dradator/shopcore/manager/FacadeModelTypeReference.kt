/*
 * A concrete fastjson type reference that lets the storefront config callback parse its response
 * into a FacadeModel.
 */
package com.dradator.shopcore.manager

import com.alibaba.fastjson.TypeReference
import com.dradator.shopcore.model.FacadeModel

class FacadeModelTypeReference : TypeReference<FacadeModel>()
