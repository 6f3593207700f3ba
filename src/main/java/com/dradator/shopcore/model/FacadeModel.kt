/*
 * Response that adds the loading page's animation type to BaseResponse.
 */
package com.dradator.shopcore.model

class FacadeModel : BaseResponse() {
    /**
     * 加载页动画类型
     */
    var showType: Int = 0
}
