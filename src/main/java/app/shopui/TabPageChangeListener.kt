/*
 * Logs tab switches in a TabActivity. When a page is selected, the tab's key is mapped to a module
 * name and a channel_click event is sent through the current Cordova fragment's ylog script. The
 * selected index is then stored on the activity.
 */
package app.shopui

import androidx.viewpager.widget.ViewPager
import com.dradator.shopcore.ui.TabActivity

class TabPageChangeListener(private val activity: TabActivity) : ViewPager.OnPageChangeListener {

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // not implement
    }

    override fun onPageSelected(position: Int) {
        var key = ""
        // For example, Me maps to user; an unknown key leaves key empty, and the event is still
        // sent with an empty module_name.
        when (activity.tabs[position].key) {
            "Category" -> {
                key = "category"
            }


            "Cart" -> {
                key = "cart"
            }

            "Home" -> {
                key = "home"
            }

            "Me" -> {
                key = "user"
            }

            "Product_All" -> {
                key = "productall"
            }

            else -> {

            }
        }
        // The script checks window.ylog first, so pages without the logger skip sending.
        var sendPageView =
            "if(window.ylog){window.ylog.send({action_type:'channel_click', module_name:'$key'})}"
        activity.getCurrentCordovaFragment()?.addLog(sendPageView)
        activity.currentIndex = position
    }

    override fun onPageScrollStateChanged(state: Int) {
        // not implement
    }
}
