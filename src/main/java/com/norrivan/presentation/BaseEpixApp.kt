/*
 * Sets up the application process for the app: it installs a crash handler while the object is
 * built, then onCreate starts dependency injection and the image, analytics, messaging, feedback
 * and attribution SDKs in a fixed order. Most collaborators are pulled lazily from Koin through
 * `by inject`, so they can only be touched once initializeInjector has started the global Koin
 * context. Deep links reported by the attribution SDK are parsed into a Uri and passed to the
 * injected DeepLinkService on the main dispatcher. Errors from coroutines and RxJava go to the
 * same injected ErrorHandler.
 */
package com.norrivan.presentation

import android.content.Context
import android.net.Uri
import android.os.StrictMode
import android.util.Log
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.deeplink.DeepLinkListener
import com.apptentive.android.sdk.Apptentive
import com.apptentive.android.sdk.ApptentiveConfiguration
import com.braze.Braze
import com.braze.BrazeActivityLifecycleCallbackListener
import com.braze.configuration.BrazeConfig
import com.braze.ui.BrazeDeeplinkHandler
import com.norrivan.presentationcommon.analytics.EventConsumer
import com.norrivan.presentation.collection.collectionModule
import com.norrivan.presentation.core.Alerts
import com.norrivan.presentation.core.GlobalExceptionHandler
import com.norrivan.presentation.core.SmartPlayAdapter
import com.norrivan.presentation.core.di.appModule
import com.norrivan.presentation.core.di.baseSettingsModule
import com.norrivan.presentation.details.detailsModule
import com.norrivan.presentation.faq.faqModule
import com.norrivan.presentation.home.homeModule
import com.norrivan.presentation.liveTv.liveTVModule
import com.norrivan.presentation.login.baseLoginModule
import com.norrivan.presentation.login.loginModule
import com.norrivan.presentation.main.mainModule
import com.norrivan.presentation.mainMediaContent.movies.moviesModule
import com.norrivan.presentation.movies.moviesModule as moviesFragmentModule
import com.norrivan.presentation.myList.myListModule
import com.norrivan.presentation.myList.download.DownloadService
import com.norrivan.presentation.myList.download.downloadModule
import com.norrivan.presentation.originals.originalsModule
import com.norrivan.presentation.player.playerModule
import com.norrivan.presentation.search.searchModule
import com.norrivan.presentation.settings.environment.environmentModule
import com.norrivan.presentation.settings.legal.legalModule
import com.norrivan.presentation.settings.offlineWatching.offlineWatchingModule
import com.norrivan.presentation.splash.splashModule
import com.norrivan.presentation.startup.startupModule
import com.norrivan.presentation.toolbarLogo.toolbarModule
import com.norrivan.presentationcommon.core.ActivityLifecycle
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.core.InjectorManager
import com.norrivan.presentationcommon.analytics.trackModule
import com.norrivan.presentationcommon.dataModule
import com.norrivan.presentationcommon.presentationModule
import com.norrivan.presentationcommon.builders.runCoroutine
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import io.reactivex.plugins.RxJavaPlugins
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidFileProperties
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Subclasses supply extra Koin modules through `modules`; everything else about startup is fixed
 * here and shared by all subclasses.
 */
abstract class BaseEpixApp : MultiDexApplication(),
    InjectorManager {

    /**
     * Set in onCreate after the injector starts; it stays null until then.
     */
    private var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Each `by inject` is a lazy delegate that looks up the global Koin context on first access,
     * so none of these may be read before initializeInjector runs.
     */
    private val eventConsumer by inject<EventConsumer>()
    private val errorHandler by inject<ErrorHandler>()
    private val activityLifecycle by inject<ActivityLifecycle>()
    private val downloadService by inject<DownloadService>()
    private val smartPlayerAdapter by inject<SmartPlayAdapter>()
    private val deepLinkService by inject<DeepLinkService>()

    /**
     * Only logs each attribution callback under the "AppsFlyer" tag; no conversion data is stored
     * or acted on.
     */
    private val appsFlyerConversionListener by lazy {
        object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {
                Log.d(
                    "AppsFlyer",
                    "onInstallConversionDataLoaded: $conversionData"
                )
            }

            override fun onConversionDataFail(errorMessage: String?) {
                Log.d(
                    "AppsFlyer",
                    "onInstallConversionFailure: $errorMessage"
                )
            }

            override fun onAppOpenAttribution(conversionData: MutableMap<String, String>) {
                Log.d(
                    "AppsFlyer",
                    "onAppOpenAttribution: $conversionData"
                )
            }

            override fun onAttributionFailure(errorMessage: String) {
                Log.d(
                    "AppsFlyer",
                    "onAttributionFailure: $errorMessage"
                )
            }
        }
    }

    /**
     * Takes the deep link value from the AppsFlyer result; a null value becomes an empty string,
     * which handleDeepLink then ignores.
     */
    private val deeplinkListener by lazy {
        DeepLinkListener {
            val afDeepLink = it.deepLink
            val deeplinkString = afDeepLink.deepLinkValue
            handleDeepLink(deeplinkString ?: "")
        }
    }

    /**
     * Runs while the instance is constructed, before attachBaseContext and onCreate, so crashes
     * during the rest of startup already pass through GlobalExceptionHandler. The previous default
     * handler is wrapped rather than replaced, which leaves it reachable by the wrapper.
     */
    init {
        val defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(
            GlobalExceptionHandler(
                defaultUncaughtExceptionHandler as Thread.UncaughtExceptionHandler
            )
        )
        // allowThreadDiskWrites is called after enableDefaults so that disk writes on this thread
        // are allowed under the thread policy that enableDefaults sets.
        StrictMode.enableDefaults()
        StrictMode.allowThreadDiskWrites()
    }

    /**
     * Shows an error alert with the application context and returns true on every call.
     */
    fun onUncaughtException(error: Throwable): Boolean {
        Alerts.alertError(applicationContext, error)
        return true
    }

    abstract val modules: List<Module>


    /**
     * Stops the running Koin context before starting a new one; Koin rejects a second start while
     * one is active. Properties already resolved through `by inject` keep the instances they got
     * first, because the lazy delegate caches them.
     */
    override fun restartInjector() {
        stopKoin()
        initializeInjector()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex.install runs in attachBaseContext so the secondary dex files are loaded before
        // onCreate touches classes that may live in them.
        MultiDex.install(base)
    }

    /**
     * Order matters here: the injector must start before any injected field is read, and Braze
     * must be configured before initializeAppsFlyer reads its device id. initializeBelsarioAdapter
     * exists only to force the lazy SmartPlayAdapter to be resolved at startup.
     */
    override fun onCreate() {
        super.onCreate()
        initializeInjector()
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        initializePicasso()
        initializeEventTracking()
        registerRxErrorHandler()
        registerActivityLifecycleCallbacks(activityLifecycle)
        installLastTlsVersion(this)
        initializeBraze()
        initializeBelsarioAdapter()
        initializeApptentive()
        initializeAppsFlyer()
        // Starts downloads on the IO dispatcher; a failure goes to errorHandler instead of
        // escaping the coroutine.
        CoroutineScope(Dispatchers.IO).runCoroutine({
            downloadService.start()
        }, errorHandler::onError)
    }

    /**
     * A single-thread executor makes Picasso fetch images one at a time. Long.MAX_VALUE is passed
     * as the maximum disk cache size. Picasso allows the singleton to be set only once, so this
     * must run before anything calls Picasso.get().
     */
    private fun initializePicasso() {
        Picasso.setSingletonInstance(Picasso.Builder(this)
            .executor(Executors.newSingleThreadExecutor())
            .downloader(OkHttp3Downloader(this, Long.MAX_VALUE))
            .indicatorsEnabled(false)
            .loggingEnabled(false)
            .build()
        )

    }

    /**
     * The shared module list is concatenated with the subclass's modules, base modules first. Both
     * moviesModule imports are listed because they are separate modules from different packages.
     */
    private fun initializeInjector() {
        val baseModules = listOf(
            appModule,
            dataModule,
            trackModule,
            presentationModule,
            mainModule,
            splashModule,
            startupModule,
            playerModule,
            downloadModule,
            baseLoginModule,
            loginModule,
            toolbarModule,
            homeModule,
            myListModule,
            liveTVModule,
            collectionModule,
            moviesModule,
            moviesFragmentModule,
            originalsModule,
            detailsModule,
            faqModule,
            baseSettingsModule,
            legalModule,
            environmentModule,
            offlineWatchingModule,
            searchModule

        )


        GlobalContext.startKoin {
            modules(baseModules + this@BaseEpixApp.modules)
            androidContext(this@BaseEpixApp)
            // Loads Koin properties from the app's assets file. The FLAVOR property given next is
            // set in code and is always "epixnow".
            androidFileProperties()
            properties(
                hashMapOf("FLAVOR" to "epixnow")
            )
        }
    }

    private fun initializeEventTracking() {
        eventConsumer.start()
    }

    private fun setStrictMode() {
        StrictMode.setThreadPolicy(
            StrictMode.ThreadPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build()
        )
        StrictMode.setVmPolicy(
            StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .penaltyLog()
                .penaltyDeath()
                .build()
        )
    }

    /**
     * Asks Google Play services to update the security provider. A repairable failure is only
     * logged. When Play services is not available at all, the failure is logged and sent to
     * Crashlytics, and startup goes on in both cases.
     */
    private fun installLastTlsVersion(context: Context) {

        try {
            ProviderInstaller.installIfNeeded(context)
        } catch (e: GooglePlayServicesRepairableException) {
            Log.d("Google Exception", e.message ?: "")
            GoogleApiAvailability.getInstance()
        } catch (e: GooglePlayServicesNotAvailableException) {
            Log.d("Google Exception", e.message ?: "")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Apptentive is registered only when the key resource is non-empty; the signature is passed
     * through without being checked.
     */
    private fun initializeApptentive() {
        val apptentiveKey = getString(R.string.apptentive_app_key)
        val apptentiveSignature = getString(R.string.apptentive_app_signature)
        if (apptentiveKey.isNotEmpty()) {
            val configuration = ApptentiveConfiguration(apptentiveKey, apptentiveSignature)
            Apptentive.register(this, configuration)
            Apptentive.registerCallbacks(this)
        }
    }

    private fun initializeBelsarioAdapter(): SmartPlayAdapter {
        return smartPlayerAdapter
    }

    private fun initializeBraze() {
        // The Braze lifecycle listener is registered before Braze.configure so that Braze sees
        // activity changes from the first activity onward.
        registerActivityLifecycleCallbacks(BrazeActivityLifecycleCallbackListener(true, true))
        val brazeConfig = BrazeConfig.Builder()
            .setIsFirebaseCloudMessagingRegistrationEnabled(true)
            .setFirebaseCloudMessagingSenderIdKey(getString(R.string.com_appboy_firebase_cloud_messaging_sender_id))
            .build()
        Braze.configure(this, brazeConfig)
        BrazeDeeplinkHandler.setBrazeDeeplinkHandler(EpixBrazeDeeplinkHandler())
    }

    /**
     * Adds Braze's device id to the AppsFlyer data, under the key read from the
     * appsflyer_custom_data string resource. The SDK is initialised with the dev key and
     * conversion listener first, then gets the extra data and the deep link subscription, and
     * start(this) comes last.
     */
    private fun initializeAppsFlyer() {
        val dataMap: MutableMap<String, String> = HashMap<String, String>()
        val instance = AppsFlyerLib.getInstance()
        val brazeInstallTrackingId = Braze.getInstance(this).deviceId
        dataMap[getString(R.string.appsflyer_custom_data)] = brazeInstallTrackingId
        instance.init(getString(R.string.af_dev_key), appsFlyerConversionListener, this)
        instance.setAdditionalData(dataMap as Map<String, Any>?)
        instance.subscribeForDeepLink(deeplinkListener)
        instance.start(this)
    }

    /**
     * An empty string is dropped. Any other value is parsed with Uri.parse and submitted on a new
     * main-thread scope that is not tied to any lifecycle, so an error from submit reaches
     * errorHandler.
     */
    private fun handleDeepLink(deeplinkString: String) {
        if (deeplinkString.isNotEmpty()) {
            val uri = Uri.parse(deeplinkString)
            CoroutineScope(Dispatchers.Main).runCoroutine({
                deepLinkService.submit(uri)
            }, errorHandler::onError)
        }
    }

    /**
     * Sends errors that RxJava cannot deliver to a subscriber to the shared errorHandler.
     */
    private fun registerRxErrorHandler() {
        RxJavaPlugins.setErrorHandler(errorHandler::onError)
    }
}
