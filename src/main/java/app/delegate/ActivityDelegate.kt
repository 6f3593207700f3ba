/*
 * Wraps one activity-result launcher for picking images. starter.start stores the limit in max and
 * launches the picker, and the result lambda reads max to trim the picked Uris before calling
 * callback. A later start overwrites max, so the latest launch's limit applies.
 */
package app.delegate

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import app.shopui.BaseActivity

/**
 * The image picker of a BaseActivity (its dataHelper): starter.start(count) opens the system's
 * image picker, and the activity's result hands the picked Uris, at most count, to callback.
 */
open class ActivityDelegate(activity: BaseActivity) {
    var callback: ActivityResultCallback<List<Uri>>? = null
    private var max = 1
    /**
     * Registered in the constructor because AndroidX accepts registrations only before the
     * activity is started. A cancelled pick or a missing intent calls nothing.
     */
    private val launcher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val data = it.data
        if (it.resultCode == Activity.RESULT_OK && data != null) {
            val clip = data.clipData
            // Several picks arrive as clipData and a single one as data.data; with neither, the
            // list is empty.
            val uris = if (clip != null) (0 until clip.itemCount).map { i -> clip.getItemAt(i).uri } else listOfNotNull(data.data)
            // For example, with max 3 and five images picked, the first three are kept.
            callback?.onActivityResult(uris.take(max))
        }
    }
    val starter = Starter()

    inner class Starter {
        /** Opens the picker; a count above 1 (null counts as 1) lets it return that many images. */
        fun start(count: Int?) {
            // A count of 0 or below also becomes 1.
            max = maxOf(count ?: 1, 1)
            val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            if (max > 1) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            launcher.launch(intent)
        }
    }
}
