/*
 * Keeps lastLocation updated from the fused location provider. scanLocation registers the single
 * shared locationCallback for high-accuracy updates every 5000 ms, and stopScanning removes that
 * same instance; both return silently without fine location permission.
 */
package com.pelnobex.campusm.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

object LocationUtil {
    /**
     * One shared instance, so removeLocationUpdates matches the callback that scanLocation
     * registered.
     */
    private val locationCallback = object: LocationCallback(){
        override fun onLocationResult(locationResult: LocationResult) {
            lastLocation = locationResult.lastLocation
        }
    }

    /**
     * Null until the first update arrives.
     */
    var lastLocation : Location? = null

    @SuppressLint("MissingPermission")
    fun scanLocation(context: Context){
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
        ){
            return
        }
        val fusedLocationProviderClient : FusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(context)

        val locationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setInterval(5000)

        // A null Looper means results are delivered on the calling thread's Looper, so this must
        // be called from a thread that has one.
        fusedLocationProviderClient.requestLocationUpdates(
            locationRequest, locationCallback, null
        )
    }

    /**
     * If permission has been revoked since scanning began, this returns without removing the
     * updates.
     */
    fun stopScanning(context: Context){
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
        ){
            return
        }
        val fusedLocationProviderClient : FusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(context)

        fusedLocationProviderClient.removeLocationUpdates(locationCallback)
    }
}
