/*
 * Stores app settings in Android SharedPreferences, mostly one named preferences file per setting,
 * where the same constant is both the file name and the key inside it. Reads are synchronous
 * property getters, while every write is wrapped in RxJava Observable.fromCallable, so nothing is
 * written until the returned Observable is subscribed. Menu items and the default channel are
 * stored as Gson JSON strings and parsed back on each read. delete clears a whole preferences file
 * by name, so passing one of the companion constants resets that setting to its getter's default.
 */
package com.norrivan.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.norrivan.domain.model.DefaultChannel
import com.norrivan.domain.model.MenuItem
import com.norrivan.domain.repository.SharedPreferencesRepository
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable

/**
 * Provide a common interface for adding data to and retrieving data from shared preferences.
 */
class SharedPreferencesDataRepository(val context: Context) : SharedPreferencesRepository {

    /**
     * Each of these getters calls getSharedPreferences on every access instead of keeping a field.
     * The offline and captions files use a file name that differs from the key stored in them.
     */
    private val offlinePreferences
        get() = context.getSharedPreferences(OFFLINE_PREFERENCES_KEY, Context.MODE_PRIVATE)

    private val captionsPreferences
        get() = context.getSharedPreferences(CAPTIONS_MENU_PREFERENCES_KEY, Context.MODE_PRIVATE)

    private val mgmPlusLogoPreferences: SharedPreferences
        get() = context.getSharedPreferences(MGM_PLUS_LOGO, Context.MODE_PRIVATE)

    private val startupVideoUrlPreferences: SharedPreferences
        get() = context.getSharedPreferences(STARTUP_VIDEO_URL, Context.MODE_PRIVATE)

    private val menuItemsPreferences: SharedPreferences
        get() = context.getSharedPreferences(MENU_ITEMS, Context.MODE_PRIVATE)

    private val defaultChannelPreferences: SharedPreferences
        get() = context.getSharedPreferences(DEFAULT_CHANNEL, Context.MODE_PRIVATE)

    private val downloadOnlyOnWifiOptionPreferences: SharedPreferences
        get() = context.getSharedPreferences(DOWNLOAD_ONLY_ON_WIFI_OPTION_STATE, Context.MODE_PRIVATE)

    private val privacyPolicyUrlPreferences: SharedPreferences
        get() = context.getSharedPreferences(PRIVACY_POLICY_URL, Context.MODE_PRIVATE)

    private val termsOfUseUrlPreferences: SharedPreferences
        get() = context.getSharedPreferences(TERMS_OF_USE_URL, Context.MODE_PRIVATE)

    private val hasPrivacyOptOutPreferences: SharedPreferences
        get() = context.getSharedPreferences(HAS_PRIVACY_OPT_OUT, Context.MODE_PRIVATE)

    /**
     * The preferences file is resolved when delete is called, but clear runs only on subscription;
     * apply updates memory at once and writes to disk in the background.
     */
    override fun delete(id: String): Observable<Unit> {
        val sharedPreferences = context.getSharedPreferences(id, Context.MODE_PRIVATE)
        return Observable.fromCallable {
            sharedPreferences.edit().clear().apply()
        }
    }

    /**
     * Defaults to true, so captions show until a false value has been saved.
     */
    override val captions get() = captionsPreferences.getBoolean(CAPTIONS_ON_KEY, true)

    /**
     * Like every setter here, this does nothing unless the caller subscribes to the returned
     * Observable.
     */
    override fun saveCaptionsVisibility(captionsVisible: Boolean) = Observable.fromCallable {
        captionsPreferences.edit().putBoolean(CAPTIONS_ON_KEY, captionsVisible).apply()
    }

    /**
     * Defaults to false when never saved or after delete(OFFLINE_PREFERENCES_KEY).
     */
    override val offlineOvxEnabled get() = offlinePreferences.getBoolean(OFFLINE_OVX_ENABLED, false)

    override fun saveOfflineOvxEnabled(ovxEnabled: Boolean) =
        Observable.fromCallable {
            offlinePreferences.edit().putBoolean(OFFLINE_OVX_ENABLED, ovxEnabled).apply()
        }

    /**
     * Returns an empty string when nothing is stored. Storing null through putString removes the
     * key, so a later read also gives an empty string rather than null.
     */
    override val startupVideoUrl: String?
        get() = startupVideoUrlPreferences.getString(STARTUP_VIDEO_URL, "")

    override fun setStartupVideoUrl(startupVideo: String?): Observable<Unit> = Observable.fromCallable {
        startupVideoUrlPreferences.edit().putString(STARTUP_VIDEO_URL, startupVideo).apply()
    }

    override val mgmPlusLogo: String?
        get() = mgmPlusLogoPreferences.getString(MGM_PLUS_LOGO, "")

    /**
     * A null logo removes the stored value, after which mgmPlusLogo reads back as an empty string.
     */
    override fun saveMgmPlusLogo(logo: String?) = Observable.fromCallable {
        mgmPlusLogoPreferences.edit().putString(MGM_PLUS_LOGO, logo).apply()

    }

    override fun saveDownloadOnlyOnWifiOption(isOptionEnabled: Boolean): Observable<Unit> {
        return Observable.fromCallable {
            downloadOnlyOnWifiOptionPreferences.edit()
                .putBoolean(DOWNLOAD_ONLY_ON_WIFI_OPTION_STATE, isOptionEnabled).apply()
        }
    }

    /**
     * Defaults to false, meaning downloads are not limited to Wi-Fi until the option is saved.
     */
    override val downloadOnlyOnWifiOptionState: Boolean
        get() = downloadOnlyOnWifiOptionPreferences.getBoolean(DOWNLOAD_ONLY_ON_WIFI_OPTION_STATE, false)

    override fun saveMenuItems(items: List<MenuItem>): Observable<Unit> {
        // The list is turned into JSON now, at call time, so the stored value reflects the items
        // as they were when this method was called, even if the Observable is subscribed later.
        val json = Gson().toJson(items)

        return Observable.fromCallable {
            menuItemsPreferences.edit().putString(MENU_ITEMS, json).apply()
        }
    }

    override val menuItems: List<MenuItem> get() {
        // An empty string means nothing was saved. For example, a stored "[]" is not empty, so
        // Gson parses it and also gives an empty list.
        val json = menuItemsPreferences.getString(MENU_ITEMS, "")

        // The anonymous TypeToken subclass keeps the generic List<MenuItem> type at runtime, so
        // Gson builds MenuItem objects for the elements.
        val type = object : TypeToken<List<MenuItem>>() {}.type
        return if (json?.isEmpty() == true) emptyList() else Gson().fromJson(json, type)
    }

    override val defaultChannel: DefaultChannel get() {
        // When nothing has been saved, the getter returns DefaultChannel(null) instead of parsing.
        val json = defaultChannelPreferences.getString(DEFAULT_CHANNEL, "")

        val type = object : TypeToken<DefaultChannel>() {}.type
        return if (json?.isEmpty() == true) DefaultChannel(null) else Gson().fromJson(json, type)
    }

    override fun saveDefaultChannel(channel: DefaultChannel): Observable<Unit> {
        // Serialized eagerly, as in saveMenuItems, before any subscription.
        val json = Gson().toJson(channel)

        return Observable.fromCallable {
            defaultChannelPreferences.edit().putString(DEFAULT_CHANNEL, json).apply()
        }
    }

    override val privacyPolicyUrl: String get() {
        // The elvis operator guarantees a non-null String, even if getString yields null.
        return (privacyPolicyUrlPreferences.getString(PRIVACY_POLICY_URL, "") ?: "")
    }

    override fun savePrivacyPolicyUrl(privacyPolicyUrl: String) = Observable.fromCallable {
        privacyPolicyUrlPreferences.edit().putString(PRIVACY_POLICY_URL, privacyPolicyUrl).apply()
    }

    override val termsOfUseUrl: String get() {
        // Same empty-string fallback as privacyPolicyUrl.
        return (termsOfUseUrlPreferences.getString(TERMS_OF_USE_URL, "") ?: "")
    }

    override fun saveTermsOfUseUrl(termsOfUseUrl: String) = Observable.fromCallable {
        termsOfUseUrlPreferences.edit().putString(TERMS_OF_USE_URL, termsOfUseUrl).apply()
    }

    /**
     * Defaults to false until a value has been saved.
     */
    override val hasPrivacyOptOut get() = hasPrivacyOptOutPreferences.getBoolean(HAS_PRIVACY_OPT_OUT, false)

    override fun saveHasPrivacyOptOut(enabled: Boolean) = Observable.fromCallable {
        hasPrivacyOptOutPreferences.edit().putBoolean(HAS_PRIVACY_OPT_OUT, enabled).apply()
    }

    override fun setOffer(offer: String) = Observable.fromCallable {
        // These setters open their preferences file inline, using the constant as both file name
        // and key.
        context.getSharedPreferences(OFFER, Context.MODE_PRIVATE).edit().putString(OFFER, offer).apply()
    }

    override fun saveApiEnvironment(apiEnvironment: String) = Observable.fromCallable {
        context.getSharedPreferences(API_ENVIRONMENT, Context.MODE_PRIVATE).edit()
            .putString(API_ENVIRONMENT, apiEnvironment).apply()
    }

    override fun setShowCreatePassword(showCreatePassword: Boolean) = Observable.fromCallable {
        context.getSharedPreferences(SHOW_CREATE_PASSWORD, Context.MODE_PRIVATE).edit()
            .putBoolean(SHOW_CREATE_PASSWORD, showCreatePassword).apply()
    }

    override fun setShowVideo() = Observable.fromCallable {
        // This always stores true. Only delete(SHOW_VIDEO) can clear the flag.
        context.getSharedPreferences(SHOW_VIDEO, Context.MODE_PRIVATE).edit().putBoolean(SHOW_VIDEO, true).apply()
    }

    /**
     * These strings name both the preferences files and the keys inside them. Changing one leaves
     * data already saved under the old name unreachable by these getters.
     */
    companion object {
        const val HAS_PRIVACY_OPT_OUT: String = "HAS_PRIVACY_OPT_OUT"
        const val TERMS_OF_USE_URL: String = "TERMS_OF_USE_URL"
        const val PRIVACY_POLICY_URL: String = "PRIVACY_POLICY_URL"
        const val OFFLINE_PREFERENCES_KEY = "downloadPreferences"
        const val CAPTIONS_MENU_PREFERENCES_KEY = "CLOSED_CAPTIONING_MENU_PREFERENCES_KEY"
        const val CAPTIONS_ON_KEY = "CAPTIONS_ON_KEY"
        const val OFFLINE_OVX_ENABLED = "OFFLINE_OVX_ENABLED"
        const val MGM_PLUS_LOGO = "MGM_PLUS_LOGO"
        const val STARTUP_VIDEO_URL = "STARTUP_VIDEO_URL"
        const val MENU_ITEMS = "MENU_ITEMS"
        const val DEFAULT_CHANNEL = "DEFAULT_CHANNEL"
        const val DOWNLOAD_ONLY_ON_WIFI_OPTION_STATE = "DOWNLOAD_ONLY_ON_WIFI_OPTION_STATE"
        const val OFFER = "OFFER"
        const val API_ENVIRONMENT = "API_ENVIRONMENT"
        const val SHOW_CREATE_PASSWORD = "SHOW_CREATE_PASSWORD"
        const val SHOW_VIDEO = "SHOW_VIDEO"
    }
}
