/*
 * Walks the Legal, inbox and environment screens, and drives several components directly where no
 * screen reaches them. Terms and privacy must load the backend's pages in the web view, and the
 * licences screen lists the shipped file. An OsmViewModel built from a small JSON stream shows
 * which entries are dropped. WebViewActivity is driven through its WebViewClient, and the in-app
 * message listener from BrazeInAppMessageManager is called by hand. EnvironmentViewModel's effects
 * are collected while two environments are applied. The backend is stopped in the finally block.
 */
package com.norrivan.presentation

import com.norrivan.domain.model.Environment
import com.norrivan.data.dataStore.EnvironmentDataStore
import com.norrivan.presentation.AppHarness.await
import com.norrivan.presentation.AppHarness.click
import com.norrivan.presentation.AppHarness.splashToMain
import com.norrivan.presentation.AppHarness.startApp
import com.norrivan.presentation.AppHarness.waitFor
import com.norrivan.presentation.AppHarness.waitForText
import com.norrivan.presentation.settings.environment.EnvironmentContract.EnvironmentAction
import com.norrivan.presentation.settings.environment.EnvironmentContract.EnvironmentEffect
import com.norrivan.presentation.settings.environment.EnvironmentViewModel
import com.norrivan.presentation.settings.legal.osm.OsmViewModel
import com.norrivan.presentation.settings.legal.privacy.PrivacyActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import com.braze.enums.inappmessage.ClickAction
import com.braze.models.inappmessage.InAppMessageModal
import com.braze.models.inappmessage.MessageButton
import com.braze.ui.inappmessage.BrazeInAppMessageManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendServer

class SignInJobs_job52_54_53_legalInboxWebViewAndEnvironmentSwitchTest : SignInJobs() {
    /**
     * Job 52: Settings -> Legal: terms and privacy open in the web view at the settings' URLs, the open-source
     * licences list the shipped osm.json, "Do not sell" opens PrivacyActivity. Job 54: the notifications inbox, and
     * Braze's web view closing on the legacy scheme's home URL. Job 53: the environment switch's own path (QA builds only).
     */
    @Test
    fun job52_54_53_legalInboxWebViewAndEnvironmentSwitch() {
        val backend = BackendServer.start()
        try {
            val app = startApp(backend)
            val main = splashToMain(app)
            tap(main, "Settings")
            tap(main, "Legal")
            for ((item, page) in listOf("Terms of use" to "web/terms", "Privacy policy" to "web/privacy")) {
                tap(main, item)
                // The wait holds until the web view found in the window has loaded exactly the
                // backend's base URL plus the page's path.
                val web = waitFor("the $item web view") { findWeb(main.window.decorView)?.takeIf { shadowOf(it).lastLoadedUrl == backend.baseUrl() + page } }
                println("$item: ${shadowOf(web).lastLoadedUrl}")
                main.onBackPressedDispatcher.onBackPressed()
                // Back must remove the web view before the next item is tapped, or the search
                // would find the old one.
                waitFor("the legal menu") { findWeb(main.window.decorView) == null }
            }
            tap(main, "Open source licenses")
            println("Licences:\n" + waitForText(main, "com.squareup.okhttp3 okhttp").joinToString("\n"))
            main.onBackPressedDispatcher.onBackPressed()
            waitForText(main, "Do not sell")
            tap(main, "Do not sell")
            println("Started: " + next(app, PrivacyActivity::class.java).javaClass.simpleName)
            // A licences file with a component without licence id and a malformed one: only the good one is listed.
            val osm = GlobalContext.get().get<OsmViewModel> { parametersOf(
                """{"components":[{"group":"g","name":"good","version":"1","licenses":[{"license":{"id":"MIT","text":{"content":"TUlU"}}}]},
                   {"group":"g","name":"noid","version":"1","licenses":[{"license":{"id":"","text":{"content":"TUlU"}}}]},
                   {"group":"g","name":"bad"}]}""".byteInputStream()) }
            val listed = waitFor("the licences") { osm.uiState.value.libraries.takeIf { it.isNotEmpty() } }
            println("Licences read: ${listed.map { it.name }}")
            // Each listed name joins group, name and version with spaces, so only the complete
            // component yields g good 1.
            assertEquals(listOf("g good 1"), listed.map { it.name })

            main.onBackPressedDispatcher.onBackPressed()
            // Waits until the Legal list's Terms of use row is gone, so Settings is showing before
            // Notifications is tapped.
            waitFor("settings") { AppHarness.screenText(main).takeIf { "Terms of use" !in it } }
            tap(main, "Notifications")
            println("Inbox:\n" + waitForText(main, "No new messages").joinToString("\n"))

            // Braze's custom web view: a page, then the legacy scheme's home URL closes it with the logged-in result.
            val web = Robolectric.buildActivity(WebViewActivity::class.java,
                android.content.Intent(app, WebViewActivity::class.java).putExtra("url", backend.baseUrl() + "web/offer")).setup().get()
            val view = findWeb(web.window.decorView)!!
            println("Braze web view: ${shadowOf(view).lastLoadedUrl}")
            // The client is called directly with hand-made requests, so no page has to load.
            val client = shadowOf(view).webViewClient
            client.shouldInterceptRequest(view, request(backend.baseUrl() + "web/next"))
            // An ordinary backend URL must leave the activity open.
            assertTrue(!web.isFinishing)
            client.shouldInterceptRequest(view, request("epixnow://navigate/home"))
            println("Closed on epixnow://navigate/home: ${web.isFinishing}, result ${shadowOf(web).resultCode}")
            // The home URL must finish the activity with a result whose user_logged_in extra is
            // true.
            assertTrue(web.isFinishing && shadowOf(web).resultIntent.getBooleanExtra("user_logged_in", false))

            // The in-app message listener MainScreen set: an app-review message's link button opens its page after the
            // message closes; a click on another message is left to Braze.
            val listener = BrazeInAppMessageManager.getInstance().inAppMessageManagerListener
            val review = InAppMessageModal().apply { extras = mapOf("app_review" to "true") }
            val link = MessageButton(JSONObject("""{"id":0}""")).apply { setClickBehavior(ClickAction.URI, android.net.Uri.parse(backend.baseUrl() + "web/review")) }
            // A plain message's button click returns false, leaving it to Braze; the review
            // message's click returns true, so the listener takes it.
            assertTrue(!listener.onInAppMessageButtonClicked(InAppMessageModal(), link) && listener.onInAppMessageButtonClicked(review, link))
            // The page opens only once the message has closed, so closing it is what starts the
            // activity.
            listener.afterInAppMessageViewClosed(review)
            // Drains started activities until one carries url_key, skipping any others started
            // meanwhile.
            val page = waitFor("the review message's page") { generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.hasExtra("url_key") } }
            println("In-app review message's link: ${page.component?.shortClassName} ${page.getStringExtra("url_key")}")

            // Job 53: the same environment again only tells so; another is stored, the clients rebuilt, the app restarted.
            val environments = GlobalContext.get().get<EnvironmentDataStore>()
            val switch = GlobalContext.get().get<EnvironmentViewModel>()
            // Waits for the list of environments to load before any action is sent.
            waitFor("the environments") { switch.uiState.value.environmentItems.takeIf { it.isNotEmpty() } }
            val effects = mutableListOf<EnvironmentEffect>()
            // Collects effects on the main dispatcher from before the actions, so neither effect
            // is missed; cancelled at the end.
            val collecting = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Main).launch { switch.effect.collect { effects += it } }
            // PROD is expected to give the same-environment effect and QA1 the restart, so two
            // effects in all.
            switch.setAction(EnvironmentAction.ApplyClicked(Environment.PROD))
            switch.setAction(EnvironmentAction.ApplyClicked(Environment.QA1))
            waitFor("the restart") { effects.takeIf { it.size == 2 } }
            println("Environment switch: $effects, stored ${await("the stored environment") { environments.getEnvironment().first() }}")
            assertEquals(Environment.QA1, await("the stored environment") { environments.getEnvironment().first() })
            collecting.cancel()
        } finally {
            backend.stop()
        }
    }

    /**
     * A GET request for the main frame with no headers and no gesture, enough to call
     * shouldInterceptRequest with a chosen URL.
     */
    private fun request(url: String) = object : android.webkit.WebResourceRequest {
        override fun getUrl() = android.net.Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
