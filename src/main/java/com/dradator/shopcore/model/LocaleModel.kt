/*
 * Response listing the available languages, plus the first-language setting and the default code.
 */
package com.dradator.shopcore.model

class LocaleModel : BaseResponse() {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var data: List<LocaleItem>
    var firstLanguage: Int = 1
    var defaultLangCode: String = "zh_CN"

    class LocaleItem {
        var defaultLang: Boolean = false
        var langId: Int = 0
        var langCode: String = "zh_CN"
        var langDesc: String = "简体中文"
    }
}
