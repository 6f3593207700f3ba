/*
 * Shared debug flag; H5PageModel copies its value when each instance is built.
 */
package com.dradator.shopcore.model

class Debug {
    /**
     * 应用调试模式
     */
    companion object {
        var isDebug: Int = 0
    }
}
