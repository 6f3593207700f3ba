package app.delegate

import app.shopui.BaseActivity

/**
 * The multi-image picker of a BaseActivity (its viewHelper).
 */
class PageDelegate(activity: BaseActivity) : ActivityDelegate(activity)
