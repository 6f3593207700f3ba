/*
 * Gets one latitude/longitude pair for an Activity and reports it, or a failure message, to an
 * AddressCallback, and construction starts the request at once. It uses the last known GPS or
 * network fix when one exists. Otherwise it registers LocationChangeListener for GPS updates; that
 * listener unregisters after the first fix and hands it back through lastLocation and
 * deliverLocation. Without fine-location permission or an enabled GPS provider, it reports a
 * failure instead.
 */
package com.dradator.shopcore.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import androidx.core.content.ContextCompat
import callbacks.LocationCallback

class LocationUtil(context: Activity, callback: LocationCallback) {
    val context: Context
    lateinit var addressCallback: AddressCallback
    /**
     * Property initializers run in declaration order before the init block, so locationManager and
     * locationListener already exist when requestLocation is first called.
     */
    val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    val locationListener = LocationChangeListener(this)
    var lastLocation: Location? = null

    init {
        // The callback and context are assigned before requestLocation runs, because that call may
        // call fail and needs the context for the permission check.
        addressCallback = callback
        this.context = context
        requestLocation()
    }

    /**
     * The permission is only checked, never requested; when it is missing, the failure is
     * reported.
     */
    fun requestLocation() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
        ) {
            addressCallback.fail("没有权限")
            return
        }
        // getProviders(true) lists only enabled providers. GPS must be among them, even though the
        // network last fix is also tried below.
        val providerList: List<String> = locationManager.getProviders(true)
        if (providerList.contains(LocationManager.GPS_PROVIDER)) {
            lastLocation = locationManager
                .getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            if (lastLocation != null) {
                deliverLocation()
            } else {
                // Asks for updates at most every 5000 ms or 10 m of movement, and the listener
                // removes itself after the first one.
                locationManager
                    .requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        5000,
                        10f,
                        locationListener
                    )
            }
        } else {
            // With GPS off, the system location settings screen opens and the request fails right
            // away, with no retry when the user returns.
            val intent = Intent()
            intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
            context.startActivity(intent)
            addressCallback.fail("定位失败")
        }
    }

    /**
     * Reports lastLocation, or starts a new request when it is null.
     */
    fun deliverLocation() {
        if (lastLocation == null) {
            requestLocation()
            return
        }
        // 找到位置
        addressCallback.onGetLocation(lastLocation!!.latitude, lastLocation!!.longitude)
    }

    interface AddressCallback {
        fun onGetLocation(lat: Double, lng: Double)
        fun fail(msg: String)
    }
}
