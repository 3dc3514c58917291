/*
 * Reads the AppsFlyer device id, advertising id and package name when the function is called, not
 * on subscription, and emits them as a single-item observable.
 */
package com.norrivan.presentationcommon

import android.content.Context
import android.util.Log
import com.appsflyer.AppsFlyerLib
import com.norrivan.domain.model.AppsFlyerDevice
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.reactivex.Observable

fun appsFlyerDeviceProvider(context: Context): Observable<AppsFlyerDevice> {
    val appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(context)

    // A failure to fetch the advertising id is logged, and the empty string is used instead.
    val advertisingId = try {
        AdvertisingIdClient.getAdvertisingIdInfo(context).id
    } catch (t: Throwable) {
        Log.d("appsflyerException", t.message ?: "")
        ""
    }

    val packageName = context.packageName

    return Observable.just(AppsFlyerDevice(appsFlyerUID, advertisingId, packageName))
}
