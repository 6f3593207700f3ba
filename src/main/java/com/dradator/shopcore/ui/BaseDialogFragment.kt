/*
 * initStyle must be called before the dialog is created. show adds the fragment under its class's
 * simple name as the tag.
 */
package com.dradator.shopcore.ui

import android.app.Activity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/**
 * A dialog fragment shown over an activity with the app's dialog style.
 */
open class BaseDialogFragment : DialogFragment() {
    fun initStyle() {
        setStyle(STYLE_NO_TITLE, 0)
    }

    open fun show(context: Activity) {
        // The cast throws if the activity is not a FragmentActivity.
        val manager = (context as FragmentActivity).supportFragmentManager
        show(manager, javaClass.simpleName)
    }
}
