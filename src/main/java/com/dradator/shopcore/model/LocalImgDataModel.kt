package com.dradator.shopcore.model

/**
 * 本地图片数据
 */
data class LocalImgDataModel(var localId: String)
