/*
 * Names the screens reported as Datadog RUM views and provides a composable that reports one.
 * TrackView values supply the view names, and TrackScreen starts a RUM view when it enters
 * composition and stops it when it leaves. The same string serves as both the view's key and its
 * name.
 */
package com.norrivan.presentation.core.datadogTracking

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import com.datadog.android.rum.GlobalRumMonitor
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.persistentMapOf

/**
 * Each value is the string passed as viewName, as in TrackScreen(TrackView.HOME.value).
 */
enum class TrackView(val value: String) {
    STARTUP("startup"),
    CREATE_YOUR_ACCOUNT("createAccount"),
    LOGIN("logIn"),
    CHOOSE_PLAN("choosePlan"),
    CONNECT_PROVIDER("chooseProvider"),
    HOME("home"),
    MOVIE_DETAILS("movieDetails"),
    SERIES_DETAILS("seriesDetails"),
    PLAYER("player"),
    AMAZON_PLAYER("amazonPlayer"),
    LIVE_TV("liveTv"),
    SERIES("series"),
    MOVIES("movies"),
    SEARCH("search"),
    MY_LIST("myList"),
    MY_LIST_TAB("myListTab"),
    DOWNLOADS_TAB("downloadsTab"),
    SETTINGS("settings"),
    MANAGE_SUBSCRIPTION("manageSubscription"),
    CHANGE_PLAN("changePlan"),
    MSO_LOGIN("msoLogin"),
    PROFILE("profile"),
    CHANGE_PERSONAL_INFO("changePersonalInfo"),
    CHANGE_EMAIL("changeEmail"),
    CHANGE_PASSWORD("changePassword"),
    CONNECT_TV("connectTv"),
    PARENTAL_CONTROLS("parentalControls"),
    OFFLINE_VIEWING("offlineViewing"),
    HELP("help"),
    LEGAL("legal"),
    PREVIEW_ACCOUNT_DELETION("previewAccountDeletion"),
    CONFIRM_ACCOUNT_DELETION("confirmAccountDeletion"),
    RESULT_ACCOUNT_DELETION("resultAccountDeletion"),
    OPEN_SOURCE_LICENSES("openSourceLicenses"),
    PRIVACY_PREFERENCE("privacyPreference"),
    BRAZE_NOTIFICATIONS("brazeNotifications")
}

/**
 * Keying DisposableEffect on Unit runs startView once per entry into composition; recompositions
 * with a new viewName or attributes do not restart the view, and onDispose stops it with the
 * values captured at start.
 */
@Composable
fun TrackScreen(viewName: String, attributes: PersistentMap<String, Any?> = persistentMapOf()) {

    DisposableEffect(Unit) {
        // viewName is passed as both key and name, so stopView below can match the view by that
        // key.
        GlobalRumMonitor.get().startView(viewName, viewName, attributes)
        onDispose {
            GlobalRumMonitor.get().stopView(viewName, attributes)
        }
    }
}
