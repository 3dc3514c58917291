/*
 * Contract for stored app settings. Reads are plain properties, and every write is a method
 * returning Observable<Unit>, so writes can be composed in Rx chains.
 */
package com.norrivan.domain.repository

import com.norrivan.domain.model.DefaultChannel
import com.norrivan.domain.model.MenuItem
import io.reactivex.Observable

interface SharedPreferencesRepository {

    val downloadOnlyOnWifiOptionState: Boolean

    val defaultChannel: DefaultChannel?

    val hasPrivacyOptOut: Boolean

    val startupVideoUrl: String?

    val privacyPolicyUrl: String

    val termsOfUseUrl: String

    val mgmPlusLogo: String?

    val menuItems: List<MenuItem>

    val offlineOvxEnabled: Boolean

    val captions: Boolean

    fun delete(id: String): Observable<Unit>

    fun saveDefaultChannel(channel: DefaultChannel): Observable<Unit>

    fun saveDownloadOnlyOnWifiOption(isOptionEnabled: Boolean): Observable<Unit>

    fun saveHasPrivacyOptOut(enabled: Boolean): Observable<Unit>

    /**
     * Accepts null, matching the nullable startupVideoUrl property.
     */
    fun setStartupVideoUrl(startupVideo: String?): Observable<Unit>

    fun savePrivacyPolicyUrl(privacyPolicyUrl: String): Observable<Unit>

    fun saveTermsOfUseUrl(termsOfUseUrl: String): Observable<Unit>

    /**
     * Accepts null, matching the nullable mgmPlusLogo property.
     */
    fun saveMgmPlusLogo(logo: String?): Observable<Unit>

    fun saveMenuItems(items: List<MenuItem>): Observable<Unit>

    fun saveOfflineOvxEnabled(ovxEnabled: Boolean): Observable<Unit>

    fun saveCaptionsVisibility(captionsVisible: Boolean): Observable<Unit>

    /**
     * Offer, API environment and create-password values have no read property in this interface.
     */
    fun setOffer(offer: String): Observable<Unit>

    fun saveApiEnvironment(apiEnvironment: String): Observable<Unit>

    fun setShowCreatePassword(showCreatePassword: Boolean): Observable<Unit>

    /**
     * Takes no argument, unlike the other setters.
     */
    fun setShowVideo(): Observable<Unit>
}
