/*
 * Shows a debug settings screen whose inputs are filled from a JSON config stored under the
 * "DEBUGDATA" preference key. onCreateView inflates the layout and binds the lateinit view fields,
 * so onViewCreated must run after it, since it writes into those fields. The scan, setting and
 * submit clicks go to listener objects that are each handed this fragment. Scan results come back
 * through the launcher registered when the fragment is constructed.
 */
package com.dradator.shopcore.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import androidx.activity.result.ActivityResultLauncher
import app.shopui.AppSettingsClickListener
import app.shopui.DebugConfigSaveListener
import app.shopui.ScanButtonListener
import app.shopui.ScanResultCallback
import com.fenratia.cdfbeauty.R
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import com.dradator.shopcore.model.AppConfig
import com.dradator.shopcore.model.ConfigModel
import com.dradator.shopcore.utils.GsonUtil
import com.dradator.shopcore.utils.PreferenceUtil

class DebugFragment: BaseFragment() {
    lateinit var etMchId: EditText
    lateinit var etDomain: EditText
    lateinit var etH5Domain: EditText
    lateinit var etLocale: EditText
    lateinit var btnSubmit: Button
    lateinit var switchCdfi: Switch
    lateinit var switchPlatform: Switch
    /**
     * Registered as a property initializer so that registration happens during construction,
     * before the fragment is created; ScanResultCallback receives this fragment.
     */
    val activityLauncher: ActivityResultLauncher<ScanOptions> = registerForActivityResult(ScanContract(), ScanResultCallback(this))


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.shop_core_activity_debug, container, false)
        etMchId = v.findViewById(R.id.ad_et_mch_id)
        etDomain = v.findViewById(R.id.ad_et_domain)
        etH5Domain = v.findViewById(R.id.ad_et_h5_domain)
        etLocale = v.findViewById(R.id.ad_et_locale)
        btnSubmit = v.findViewById(R.id.ad_btn_submit)
        switchCdfi = v.findViewById(R.id.ad_switch)
        switchPlatform = v.findViewById(R.id.ad_switch_platform)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An empty default stands for "nothing saved", and in that case every field keeps the
        // value from the layout.
        val debugDataString = PreferenceUtil.getString("DEBUGDATA", "")
        if (!TextUtils.isEmpty(debugDataString)) {
            val oldConfig = GsonUtil.fromJson(debugDataString, ConfigModel::class.java)
            etMchId.setText(oldConfig.mchId.toString())
            // The domain field is filled from h5BaseUrl, while the separate H5 domain field below
            // reads h5Domain.
            etDomain.setText(oldConfig.h5BaseUrl)
            etLocale.setText(oldConfig.locale)
            // A null or empty h5Domain falls back to AppConfig.WWW_H5_DOMAIN, so this field is
            // never left blank when a saved config exists.
            if (!oldConfig.h5Domain.isNullOrEmpty()) {
                etH5Domain.setText(oldConfig.h5Domain)
            } else {
                etH5Domain.setText(AppConfig.WWW_H5_DOMAIN)
            }
            // isCdfi and isPlatform are numeric flags, and only a value above zero checks the
            // switch: 1 turns it on, while 0 or -1 leaves it off.
            switchCdfi.isChecked = oldConfig.isCdfi > 0
            switchPlatform.isChecked = oldConfig.isPlatform > 0
        }
        // Listeners are attached after the fields are filled, and each listener gets this
        // fragment.
        view.findViewById<View>(R.id.ad_tv_scan).setOnClickListener(ScanButtonListener(this))
        view.findViewById<View>(R.id.ad_tv_setting).setOnClickListener(
            AppSettingsClickListener(this)
        )
        btnSubmit.setOnClickListener(DebugConfigSaveListener(this))
    }

}
