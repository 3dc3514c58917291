/*
 * Sets up the application process: it starts Koin with one fixed module list, then brings up
 * notifications, Firebase Analytics, Datadog logging, RUM and tracing, the player SDK, event
 * tracking, the security provider, Braze, downloads, integrity warm-up and Kochava, in an order
 * where each step needs the ones before it. The `by inject()` properties are lazy and resolve only
 * after onCreate has called initializeInjector. restartInjector swaps every module at runtime and
 * repeats the startup steps that hold module instances. Braze deep links go through
 * CustomDeeplinkHandler, which turns share links into a system share sheet with a downloaded image
 * and passes every other link to the default action.
 */
package com.norrivan.presentation

import android.app.Activity
import android.app.PendingIntent
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.TrafficStats
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.util.Log
import androidx.core.content.FileProvider
import androidx.media3.datasource.cache.SimpleCache
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.braze.Braze
import com.braze.BrazeActivityLifecycleCallbackListener
import com.braze.IBrazeDeeplinkHandler
import com.braze.IBrazeDeeplinkHandler.IntentFlagPurpose
import com.braze.configuration.BrazeConfig
import com.braze.enums.Channel
import com.braze.ui.BrazeDeeplinkHandler
import com.braze.ui.actions.NewsfeedAction
import com.braze.ui.actions.UriAction
import com.datadog.android.Datadog
import com.datadog.android.DatadogSite
import com.datadog.android.core.configuration.Configuration
import com.datadog.android.log.Logs
import com.datadog.android.log.LogsConfiguration
import com.datadog.android.privacy.TrackingConsent
import com.datadog.android.rum.GlobalRumMonitor
import com.datadog.android.rum.Rum
import com.datadog.android.rum.RumConfiguration
import com.datadog.android.trace.AndroidTracer
import com.datadog.android.trace.Trace
import com.datadog.android.trace.TraceConfiguration
import com.norrivan.data.dataStore.EnvironmentDataStore
import com.norrivan.domain.model.emptyDeviceSession
import com.norrivan.domain.useCase.GetSession
import com.norrivan.presentation.ai.popcornModule
import com.norrivan.presentation.amazonPlayer.AmazonPlayerSdk
import com.norrivan.presentation.amazonPlayer.amazonPlayerModule
import com.norrivan.presentation.builders.GlideBrazeImageLoader
import com.norrivan.presentation.choosePlan.choosePlanModule
import com.norrivan.presentation.collection.collectionDetailsModule
import com.norrivan.presentation.core.Alerts
import com.norrivan.presentation.core.GlobalExceptionHandler
import com.norrivan.presentation.core.MgmIntegrityTokenProvider
import com.norrivan.presentation.core.di.appModule
import com.norrivan.presentation.details.detailsModule
import com.norrivan.presentation.details.series.seriesDetailsModule
import com.norrivan.presentation.faq.faqModule
import com.norrivan.presentation.liveTv.liveTVModule
import com.norrivan.presentation.login.loginModule
import com.norrivan.presentation.login.chooseMso.chooseMsoModule
import com.norrivan.presentation.main.mainModule
import com.norrivan.presentation.mainMediaContent.home.homeModule
import com.norrivan.presentation.mainMediaContent.movies.moviesModule
import com.norrivan.presentation.mainMediaContent.series.seriesModule
import com.norrivan.presentation.myList.myListModule
import com.norrivan.presentation.myList.download.DownloadService
import com.norrivan.presentation.myList.download.downloadModule
import com.norrivan.presentation.player.PlayerActivity
import com.norrivan.presentation.player.playerModule
import com.norrivan.presentation.register.registerModule
import com.norrivan.presentation.search.searchModule
import com.norrivan.presentation.settings.settingsModule
import com.norrivan.presentation.settings.deleteAccount.deleteAccountModule
import com.norrivan.presentation.settings.environment.environmentModule
import com.norrivan.presentation.settings.legal.legalModule
import com.norrivan.presentation.settings.offlineWatching.offlineWatchingModule
import com.norrivan.presentation.splash.SplashActivity
import com.norrivan.presentation.splash.splashModule
import com.norrivan.presentation.startup.StartupActivity
import com.norrivan.presentation.startup.startupModule
import com.norrivan.presentation.subscriptions.subscriptionsModule
import com.norrivan.presentation.support.Device
import com.norrivan.presentation.updates.updatesModule
import com.norrivan.presentationcommon.dataModule
import com.norrivan.presentationcommon.luminaModule
import com.norrivan.presentationcommon.presentationModule
import com.norrivan.presentationcommon.analytics.EventConsumer
import com.norrivan.presentationcommon.analytics.trackModule
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ActivityLifecycle
import com.norrivan.presentationcommon.core.DatadogLogger
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.core.GetGuid
import com.norrivan.presentationcommon.core.InjectorManager
import com.norrivan.presentationcommon.purchase.purchaseModule
import com.norrivan.presentationcommon.purchase.google.googlePurchaseModule
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.kochava.tracker.Tracker
import io.opentracing.util.GlobalTracer
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidFileProperties
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.core.context.unloadKoinModules

/**
 * Acts as the InjectorManager, so other code can ask it to rebuild the Koin graph through
 * restartInjector.
 */
class EpixApp: MultiDexApplication(),
    InjectorManager {
    init {
        // Assigned during construction, so INSTANCE is set before attachBaseContext and onCreate
        // run.
        INSTANCE = this
    }

    /**
     * startKoin and restartInjector both use this list, so a module added here is loaded at
     * startup and also reloaded on restart.
     */
    private val modules = listOf(
        appModule,
        dataModule,
        presentationModule,
        trackModule,
        mainModule,
        splashModule,
        startupModule,
        searchModule,
        playerModule,
        downloadModule,
        loginModule,
        chooseMsoModule,
        homeModule,
        myListModule,
        liveTVModule,
        moviesModule,
        seriesModule,
        collectionDetailsModule,
        detailsModule,
        seriesDetailsModule,
        faqModule,
        settingsModule,
        legalModule,
        environmentModule,
        offlineWatchingModule,
        purchaseModule,
        googlePurchaseModule,
        registerModule,
        subscriptionsModule,
        deleteAccountModule,
        choosePlanModule,
        popcornModule,
        updatesModule,
        amazonPlayerModule,
        luminaModule
    )

    /**
     * These delegates are lazy; reading any of them before startKoin has run fails, because Koin
     * has no graph to resolve from yet.
     */
    private val eventConsumer: EventConsumer by inject()
    private val errorHandler: ErrorHandler by inject()
    private val activityLifecycle: ActivityLifecycle by inject()
    private val downloadService: DownloadService by inject()
    private val getSession: GetSession by inject()
    private val datadogLogger: DatadogLogger by inject()

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    init {
        // Passes the handler that was the default before this one to GlobalExceptionHandler, so
        // the previous handler stays reachable from the new one.
        Thread.getDefaultUncaughtExceptionHandler().let {
            Thread.setDefaultUncaughtExceptionHandler(
                GlobalExceptionHandler(it)
            )
        }
    }

    /**
     * Shows the error through Alerts using the application context and always returns true,
     * whatever the error is.
     */
    fun onUncaughtException(error: Throwable): Boolean {
        Alerts.alertError(applicationContext, error)

        return true
    }

    /**
     * The SimpleCache is released before its module is unloaded. Media3 allows only one
     * SimpleCache per cache folder, so the instance created by the reloaded modules could not open
     * that folder while the old one still holds it. The integrity provider is then warmed again,
     * and the reloaded event store gets its consumer, as in onCreate.
     */
    override fun restartInjector() {
        get<SimpleCache>().release()
        unloadKoinModules(modules)
        loadKoinModules(modules)
        warmUpIntegrityTokenProvider()
        // This resolves the consumer from the reloaded modules; the eventConsumer property, being
        // a lazy delegate, keeps whatever instance it first read.
        get<EventConsumer>().start()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)

        // Installs the secondary dex files as soon as the base context exists, before onCreate
        // touches classes that may live in them.
        MultiDex.install(base)
    }

    override fun onCreate() {
        // StrictMode is set up before super.onCreate in debug builds, so violations raised during
        // the rest of startup are logged.
        if (resources.getBoolean(com.norrivan.presentationcommon.R.bool.isDebugBuild)) {
            setStrictMode()
        }
        super.onCreate()

        // Tags the sockets this thread opens with its thread id; the detectAll VM policy would
        // otherwise log each untagged socket opened during startup.
        TrafficStats.setThreadStatsTag(android.os.Process.myTid())
        // Koin must be started before any `by inject()` property above is read and before
        // initializeDatadog reads from Koin. Datadog must be enabled before
        // addRumSessionAttributes uses GlobalRumMonitor and before installLastTlsVersion logs
        // through datadogLogger.
        initializeInjector()
        createNotificationChannel(applicationContext)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        initializeDatadog()
        // The SDK loads in the background (it reads GetGuid from Koin and logs through Datadog), so
        // it is started here, well before a player asks for it.
        AmazonPlayerSdk.initialize(applicationContext, get<GetGuid>(), datadogLogger)
        addRumSessionAttributes()
        initializeEventTracking()
        registerActivityLifecycleCallbacks(activityLifecycle)
        installLastTlsVersion(this)
        initializeBraze()
        // Downloads start on an IO coroutine so onCreate does not wait for them; failures go to
        // errorHandler.onError, passed as the error callback.
        CoroutineScope(Dispatchers.IO).runCoroutine({
            downloadService.start()
        }, errorHandler::onError)
        warmUpIntegrityTokenProvider()
        // Kochava starts last, once injection, Datadog and Braze are running.
        initializeKochava()
    }

    private fun warmUpIntegrityTokenProvider() {
        // The local delegate resolves on first use, which is the next line, so every call gets the
        // provider from the modules loaded at that moment, including after a restart.
        val integrityTokenProvider by inject<MgmIntegrityTokenProvider>()
        integrityTokenProvider.warmUp()
    }

    private fun initializeInjector() {
        // Registers the application context and the shared module list, then loads Koin properties
        // from the app's property file.
        startKoin {
            androidContext(applicationContext)
            modules(modules)
            androidFileProperties()
        }
    }

    private fun initializeKochava() {
        val tracker = Tracker.getInstance()
        tracker.startWithAppGuid(applicationContext, getString(R.string.kochava_app_guid))
    }

    private fun initializeDatadog() {
        // Blocks the main thread until the environment store emits its first value; that value
        // becomes the Datadog env tag.
        val datadogContext = runBlocking {
            get<EnvironmentDataStore>().getEnvironment().first().value
        }

        val isOurApplication = resources.getBoolean(com.norrivan.presentationcommon.R.bool.isDebugBuild)
        // When the market resource is "auto" the variant is "auto"; in any other case it is the
        // lowercased name of the format returned by Device.getDeviceFormat.
        val buildType = resources.getString(R.string.market).let {
            if (it == "auto") "auto" else Device.getDeviceFormat(this).name.lowercase()
        }
        val credentials = Configuration.Builder(
            clientToken = getString(R.string.datadog_client_token),
            env = datadogContext,
            variant = buildType)
            .setCrashReportsEnabled(true)
            .useSite(DatadogSite.US1)
            .build()

        // Verbose SDK logging is set before initialize, so messages from setup itself are printed
        // too.
        Datadog.setVerbosity(Log.VERBOSE)
        // Tracking consent is granted here at startup, so the SDK sends data from the first event
        // onward.
        Datadog.initialize(this, credentials, TrackingConsent.GRANTED)

        Logs.enable(LogsConfiguration.Builder().build())

        val  applicationId =  getString(R.string.datadog_application_id)

        // Debug builds pass a 100 ms long-task threshold to RUM and other builds pass 0; user
        // interaction tracking is off in both.
        val rumConfig = RumConfiguration.Builder(applicationId)
            .trackLongTasks(if(isOurApplication) 100 else 0)
            .disableUserInteractionTracking()
            .build()
        Rum.enable(rumConfig)

        Trace.enable(TraceConfiguration.Builder().build())
        // registerIfAbsent keeps any tracer already registered globally, so a second call does not
        // replace it.
        GlobalTracer.registerIfAbsent(AndroidTracer.Builder().build())
    }

    private fun createNotificationChannel(context: Context) {
        // Channels exist only from API 26 on; on older versions notifications need no channel and
        // this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.app_name)
            val descriptionText = "Notifications for media download progress"
            val importance = NotificationManager.IMPORTANCE_HIGH
            // Calling createNotificationChannel again with an ID that already exists does not
            // create a duplicate; only name and description can change on an existing channel.
            val channel = NotificationChannel("media_download_channel", name, importance).apply {
                description = descriptionText
            }
            val notificationManager: NotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Runs on IO for as long as the process lives, since the session flow is collected without an
     * end.
     */
    private fun addRumSessionAttributes() = CoroutineScope(Dispatchers.IO).runCoroutine({
        // Null and empty sessions are dropped, and collectLatest cancels work for a session as
        // soon as a newer one arrives.
        getSession.deviceSessionFlow.filterNotNull().filter { it != emptyDeviceSession() }.collectLatest {
            // A session with hasUser false is tagged user_id "anonymous"; one with a user and id
            // 42 is tagged "42".
            val userId = if (it.hasUser) it.userId.toString() else ANONYMOUS_VALUE

            GlobalRumMonitor.get().addAttribute(GUID_KEY, it.guid)
            GlobalRumMonitor.get().addAttribute(USER_ID_KEY, userId)
        }
    }, errorHandler::onError)

    private fun initializeEventTracking() = eventConsumer.start()

    private fun setStrictMode() {
        StrictMode.setThreadPolicy(
            StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build()
        )

        StrictMode.setVmPolicy(
            StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build()
        )
    }

    private fun installLastTlsVersion(context: Context) {
        try {
            // Updates the platform security provider through Play services; this call blocks until
            // it finishes or throws.
            ProviderInstaller.installIfNeeded(context)
        } catch (e: GooglePlayServicesRepairableException) {
            // A repairable Play services error is only logged here and startup goes on with the
            // current provider.
            Log.d("Google Exception", e.message ?: "")

            GoogleApiAvailability.getInstance()
        } catch (e: GooglePlayServicesNotAvailableException) {
            Log.d("Google Exception", e.message ?: "")
            // A missing Play services install is recorded in Crashlytics and in Datadog, which
            // onCreate has already enabled.
            FirebaseCrashlytics.getInstance().recordException(e)
            datadogLogger.logWarn(throwable = e)
        }
    }

    private fun initializeBraze() {
        // Turns on Firebase Cloud Messaging registration with the sender id from resources, sets a
        // custom web view activity, and enables SDK authentication.
        val config = BrazeConfig.Builder()
            .setIsFirebaseCloudMessagingRegistrationEnabled(true)
            .setFirebaseCloudMessagingSenderIdKey(getString(R.string.com_appboy_firebase_cloud_messaging_sender_id))
            .setCustomWebViewActivityClass(WebViewActivity::class.java)
            .setIsSdkAuthenticationEnabled(true)
            .build()

        // The splash, startup and player activity classes are passed together to the Braze
        // lifecycle listener as its activity set.
        val classes = HashSet<Class<out Activity?>>()
        classes.add(SplashActivity::class.java)
        classes.add(StartupActivity::class.java)
        classes.add(PlayerActivity::class.java)
        // The listener is registered before Braze.configure, so it sees activity events from the
        // first screen onward.
        registerActivityLifecycleCallbacks(BrazeActivityLifecycleCallbackListener(classes))

        Braze.configure(this, config)

        // Set the Image Loader
        Braze.getInstance(this).imageLoader = GlideBrazeImageLoader()

        // Set the Custom Deeplink Handler
        BrazeDeeplinkHandler.setBrazeDeeplinkHandler(CustomDeeplinkHandler())

    }

    /**
     * Inner so that it can report failures through the enclosing app's errorHandler.
     */
    inner class CustomDeeplinkHandler : IBrazeDeeplinkHandler {
        override fun createUriActionFromUri(
            uri: Uri,
            extras: Bundle?,
            openInWebView: Boolean,
            channel: Channel
        ) = UriAction(uri, extras, openInWebView, channel)

        override fun createUriActionFromUrlString(
            url: String,
            extras: Bundle?,
            openInWebView: Boolean,
            channel: Channel
        ) = UriAction(Uri.parse(url), extras, openInWebView, channel)

        /**
         * A when used as the return value must cover every flag purpose: push clicks that open a
         * deep link or push story page get NO_HISTORY; opening a URI or the main activity reuses
         * and clears the existing task; back stack intents only start a new task.
         */
        override fun getIntentFlags(intentFlagPurpose: IntentFlagPurpose): Int {
            return when (intentFlagPurpose) {
                IntentFlagPurpose.NOTIFICATION_ACTION_WITH_DEEPLINK,
                IntentFlagPurpose.NOTIFICATION_PUSH_STORY_PAGE_CLICK -> Intent.FLAG_ACTIVITY_NO_HISTORY
                IntentFlagPurpose.URI_ACTION_OPEN_WITH_ACTION_VIEW,
                IntentFlagPurpose.URI_ACTION_OPEN_WITH_WEBVIEW_ACTIVITY,
                IntentFlagPurpose.URI_UTILS_GET_MAIN_ACTIVITY_INTENT ->
                    Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                IntentFlagPurpose.URI_ACTION_BACK_STACK_GET_ROOT_INTENT,
                IntentFlagPurpose.URI_ACTION_BACK_STACK_ONLY_GET_TARGET_INTENT -> Intent.FLAG_ACTIVITY_NEW_TASK
            }
        }

        override fun gotoNewsFeed(context: Context, newsfeedAction: NewsfeedAction) {
            newsfeedAction.execute(context)
        }

        override fun gotoUri(context: Context, uriAction: UriAction) {
            val url = uriAction.uri.toString()
            // Any URL containing "share" takes this branch; one without the share prefix parses to
            // null, so nothing is shared and the default action does not run either.
            if (url.isNotBlank() && url.contains("share")) {
                // Handle sharing content
                val shareObject = parseShareObjectFromUri(url)
                shareObject?.let {
                    CoroutineScope(Dispatchers.IO).launch {
                        try {
                            shareWithImage(context, it)
                        } catch (e: Exception) {
                            errorHandler.onError(e)
                        }
                    }
                }
                // Set on every share link so the action is marked not to open in a web view.
                uriAction.useWebView = false
            } else {
                // Execute default URI action
                uriAction.execute(context)
            }
        }

        private fun parseShareObjectFromUri(uri: String): ShareObject? {
            // Example URI: 'mgmplus://navigate/share/{shareObjectPayload}'
            val prefix = "mgmplus://navigate/share/"
            if (!uri.startsWith(prefix)) return null

            val encodedShareObject = Uri.decode(uri.removePrefix(prefix))
            return try {
                // A malformed payload is reported and gives null; an empty payload also gives
                // null, since Gson returns null for empty input.
                Gson().fromJson(encodedShareObject, ShareObject::class.java)
            } catch (e: JsonSyntaxException) {
                errorHandler.onError(e)
                null
            }
        }

        /**
         * Any exception while reading the image, building the Uri or starting the chooser reaches
         * the catch in gotoUri, which hands it to errorHandler.
         */
        private suspend fun shareWithImage(context: Context, shareObject: ShareObject) {
            // Load the image
            val imageFile = withContext(Dispatchers.IO) {
                val imageUrl = URL(shareObject.image)
                val input = imageUrl.openStream()
                // The timestamp in the name gives each share its own file in the cache directory
                // instead of overwriting the previous image.
                val tempFile = File(context.cacheDir, "share_image_${System.currentTimeMillis()}.png")
                FileOutputStream(tempFile).use { output ->
                    input.copyTo(output)
                }
                tempFile
            }

            // Create Uri for image
            val imageUri: Uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                imageFile
            )

            // Create share intent
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "image/*"
                // Prepare text to share
                val textToShare = listOfNotNull(
                    shareObject.text,
                    shareObject.url
                ).joinToString("\n\n")
                putExtra(Intent.EXTRA_TEXT, textToShare)
                putExtra(Intent.EXTRA_TITLE, shareObject.title)
                putExtra(Intent.EXTRA_SUBJECT, shareObject.title)
                putExtra(Intent.EXTRA_STREAM, imageUri)
                // Set ClipData with the image
                clipData = ClipData.newUri(context.contentResolver, "image", imageUri)
                // Grant permission to read the image
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            // Show chooser; the chosen target comes back to ShareIntentReceiver, which records the share
            val chosenTarget = PendingIntent.getBroadcast(
                context,
                0,
                Intent(context, ShareIntentReceiver::class.java)
                    .putExtra(ShareIntentReceiver.EXTRA_DEEPLINK, shareObject.url),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
            // The intent sender is called back with the target the user picks, which is how
            // ShareIntentReceiver gets the deep link.
            context.startActivity(Intent.createChooser(shareIntent, shareObject.title, chosenTarget.intentSender).apply {
                // Starting an activity from a context that is not an Activity requires a new task;
                // an Activity context starts the chooser in its own task.
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }

    /**
     * Gson fills these fields by reflection and ignores Kotlin nullability, so text can still be
     * null when the JSON leaves it out.
     */
    private data class ShareObject(
        val title: String?,
        val text: String,
        val url: String?,
        val image: String?
    )

    companion object {
        /**
         * Set by the first init block as soon as the application object is constructed.
         */
        lateinit var INSTANCE: EpixApp
        private const val ANONYMOUS_VALUE = "anonymous"
        /**
         * GUID_KEY and USER_ID_KEY are the RUM attribute names written by addRumSessionAttributes.
         */
        private const val GUID_KEY = "guid"
        private const val USER_ID_KEY = "user_id"
    }
}
