/*
 * Saves debug settings and restarts the app. A ConfigModel is built from the debug fragment's
 * fields, stored as JSON under the DEBUGDATA preference and applied through App.setConstants. The
 * app's launch intent is then started, and the current process is killed so the new settings take
 * effect. Storing and applying must happen before the kill at the end.
 */
package app.shopui

import android.content.Intent
import android.view.View
import com.dradator.shopcore.App
import com.dradator.shopcore.model.AppConfig
import com.dradator.shopcore.model.ConfigModel
import com.dradator.shopcore.ui.DebugFragment
import com.dradator.shopcore.utils.GsonUtil
import com.dradator.shopcore.utils.PreferenceUtil
import android.os.Process

class DebugConfigSaveListener(private val fragment: DebugFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        var mchId = AppConfig.APP_MCH_ID
        // An empty field, or text that is not an int, keeps AppConfig.APP_MCH_ID.
        if (fragment.etMchId.getText().length > 0) {
            mchId = fragment.etMchId.getText().toString().toIntOrNull() ?: AppConfig.APP_MCH_ID
        }
        // Zero and negative ids also fall back; for example, -3 becomes AppConfig.APP_MCH_ID.
        mchId = if (mchId <= 0) AppConfig.APP_MCH_ID else mchId
        val configModel = ConfigModel()
        configModel.mchId = mchId
        if (fragment.etH5Domain.getText().toString().isNotEmpty()) {
            val h5Domain = "${fragment.etH5Domain.getText()}"
            configModel.domain = h5Domain + ""
            configModel.h5Domain = h5Domain
            configModel.s1Domain = h5Domain + "/s1"
            configModel.ylogDomain = h5Domain + "//ylog"
        }
        if (fragment.etDomain.getText().toString().isNotEmpty()) {
            var domain = fragment.etDomain.getText().toString()
            // A leading slash is added, so shop becomes /shop; an empty field sets h5BaseUrl to an
            // empty string.
            if (!domain.startsWith("/")) {
                domain = "/$domain"
            }
            configModel.h5BaseUrl = domain
        } else {
            configModel.h5BaseUrl = ""
        }
        configModel.isCdfi = if (fragment.switchCdfi.isChecked()) 1 else 0
        configModel.isPlatform = if (fragment.switchPlatform.isChecked()) 1 else 0
        if (fragment.etLocale.getText().toString().isNotEmpty()) {
            configModel.locale = fragment.etLocale.getText().toString()
        }
        // The config is persisted and applied before the process is killed below.
        PreferenceUtil.putString("DEBUGDATA", GsonUtil.toJson(configModel))
        App.getInstance().setConstants(configModel, false)


        val restartIntent = if (fragment.activity?.packageName != null && fragment.activity?.packageManager != null) fragment.activity!!.packageManager.getLaunchIntentForPackage(
            fragment.activity!!.packageName
        ) else null


        restartIntent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        fragment.startActivity(restartIntent)
        // The launch intent started just above brings the app back after this process ends.
        Process.killProcess(Process.myPid())
    }
}
