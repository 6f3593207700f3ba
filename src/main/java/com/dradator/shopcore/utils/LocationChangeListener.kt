/*
 * Receives location updates on behalf of a LocationUtil, keeps only the first fix, and passes it
 * back through that LocationUtil's lastLocation and deliverLocation.
 */
package com.dradator.shopcore.utils

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

class LocationChangeListener(locationUtil: LocationUtil) : LocationListener {
    val locationUtil: LocationUtil = locationUtil


    override fun onLocationChanged(location: Location) {
        // Unregistering first means each update request yields a single fix.
        locationUtil.locationManager.removeUpdates(this)
        // lastLocation must be set before deliverLocation runs, because deliverLocation starts a
        // new request when it finds null.
        locationUtil.lastLocation = location
        locationUtil.deliverLocation()
    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
    }

    override fun onProviderEnabled(provider: String) {
    }

    override fun onProviderDisabled(provider: String) {
    }

}
