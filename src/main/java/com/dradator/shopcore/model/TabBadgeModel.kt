/*
 * Both fields start null, so a badge may lack its url or its text.
 */
package com.dradator.shopcore.model

/** The badge text a page sets on the tab whose url it names. */
class TabBadgeModel {
    var url: String? = null
    var text: String? = null
}
