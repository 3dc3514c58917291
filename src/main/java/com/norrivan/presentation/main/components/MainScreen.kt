/*
 * Hosts the main Compose navigation for an activity. It drives MainViewModel with lifecycle
 * events, deeplink payloads and destination changes, and turns the view model's one-off MainEffect
 * values into NavController calls or StartupActivity launches. Lifecycle callbacks also register
 * and unregister the Braze in-app message manager and ask the billing client to show in-app
 * messages on start. A custom Braze listener records which button of an app-review message was
 * tapped. Only after the message view closes does it open that button's link in a web view
 * activity or start the Play in-app review flow.
 */
package com.norrivan.presentation.main.components

import android.app.Activity
import android.content.Intent
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavDestination
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.InAppMessageParams
import com.braze.models.inappmessage.IInAppMessage
import com.braze.models.inappmessage.MessageButton
import com.braze.ui.inappmessage.BrazeInAppMessageManager
import com.braze.ui.inappmessage.listeners.IInAppMessageManagerListener
import com.datadog.android.compose.NavigationViewTrackingEffect
import com.datadog.android.rum.tracking.ComponentPredicate
import com.norrivan.presentation.R
import com.norrivan.presentation.components.EmptyWebViewActivity
import com.norrivan.presentation.components.utils.popUpTo
import com.norrivan.presentation.main.MainContract.MainAction
import com.norrivan.presentation.main.MainContract.MainEffect
import com.norrivan.presentation.main.MainViewModel
import com.norrivan.presentation.main.MenuRoute
import com.norrivan.presentation.myList.MyListContract.MyListAction
import com.norrivan.presentation.myList.MyListViewModel
import com.norrivan.presentation.settings.components.navigateToSettings
import com.norrivan.presentation.splash.SplashContract.ScreenWithPayLoad
import com.norrivan.presentation.startup.StartupActivity
import com.norrivan.presentationcommon.components.HandleEffects
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import com.google.android.play.core.review.ReviewManagerFactory
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.java.KoinJavaComponent

@Composable
internal fun MainScreen(
    destinationPredicate: ComponentPredicate<NavDestination>,
    modifier: Modifier = Modifier,
) {
    // The cast fails if the composition is not hosted by a ComponentActivity.
    val activity = LocalActivity.current as ComponentActivity
    // The client is resolved lazily from Koin's global container on first read, which happens in
    // showGraceMessages at ON_START.
    val billingClient: BillingClient by KoinJavaComponent.inject(BillingClient::class.java)
    
    setupBrazeInAppMessageListener(activity)
    
    val navController = rememberNavController()
    NavigationViewTrackingEffect(navController = navController, destinationPredicate = destinationPredicate)
    UpdateNavigationObserver(navController)
    
    // Both view models are scoped to the activity's ViewModelStore, so recompositions and
    // configuration changes get the same instances.
    val viewModel: MainViewModel by activity.viewModel()
    val myListViewModel: MyListViewModel by activity.viewModel()
    
    // Collection pauses while the lifecycle is below STARTED, so uiState keeps its last value
    // during that time.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // This is null until the graph has placed a first entry on the back stack.
    val currentDestination = navBackStackEntry?.destination
    
    OnLifecycleEvent { _, event ->
        when (event) {
            Lifecycle.Event.ON_START -> showGraceMessages(billingClient, activity)
            Lifecycle.Event.ON_RESUME -> {
                viewModel.setAction(MainAction.OnResume)
                // The manager is registered on resume and unregistered on pause, so Braze only
                // displays messages while this activity is in the foreground.
                BrazeInAppMessageManager.getInstance().registerInAppMessageManager(activity as Activity)
            }

            Lifecycle.Event.ON_PAUSE -> BrazeInAppMessageManager.getInstance()
                .unregisterInAppMessageManager(activity as Activity)

            Lifecycle.Event.ON_CREATE -> {
                val intent = activity.intent
                // The typed overload exists from API 33. Older versions use the untyped call with
                // a safe cast, which gives null for a missing or wrongly typed extra.
                val data = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getSerializableExtra("screenWithPayLoad", ScreenWithPayLoad::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent.getSerializableExtra("screenWithPayLoad") as? ScreenWithPayLoad<*>
                }
                // Without a payload, no deeplink action is sent.
                data?.let {
                    viewModel.setAction(MainAction.DeeplinkReceived(it))
                }
            }

            else -> {}
        }
    }

    // The effect is keyed on the destination, so it reruns on every change at the top of the back
    // stack. A null destination or route is reported as an empty string.
    LaunchedEffect(currentDestination) {
        val destinationRoute = currentDestination?.route ?: ""
        viewModel.setAction(MainAction.NavigationDestinationChanged(destinationRoute))
    }

    HandleEffects(viewModel.effect) {
        when (it) {
            is MainEffect.NavigateTo -> navController.popUpTo(it.route)
            is MainEffect.NavigateToMyList -> {
                // The tab is pushed into the activity-scoped MyListViewModel before navigating to
                // the My List route.
                myListViewModel.setAction(MyListAction.TabChanged(it.tab))
                navController.popUpTo(MenuRoute.MY_LIST.value)
            }

            is MainEffect.NavigateToStartup -> {
                val intent = Intent(activity, StartupActivity::class.java).apply {
                    // Only the startSubscribeFlow flag is passed. This activity is not finished,
                    // so it stays below StartupActivity.
                    putExtra("open_choose_plan_screen", it.startSubscribeFlow)
                }
                activity.startActivity(intent)
            }

            is MainEffect.NavigateToCollectionDetails -> navController.navigateToCollectionDetails(it.id)
            is MainEffect.NavigateToMovieDetails ->
                navController.navigateToMovieDetails(it.id, action = it.action)

            is MainEffect.NavigateToSeriesDetails ->
                navController.navigateToSeriesDetails(it.id, seasonNumber = it.seasonNumber, episodeNumber = it.episodeNumber, action = it.action)

            is MainEffect.NavigateToMovieDetailsWithPopBackStack -> {
                // The current entry is popped first, so the new details screen replaces it instead
                // of stacking on top. For example, going from movie A to movie B leaves B on top,
                // and back skips A.
                navController.popBackStack()
                navController.navigateToMovieDetails(it.id)
            }

            is MainEffect.NavigateToSeriesDetailsWithPopBackStack -> {
                navController.popBackStack()
                navController.navigateToSeriesDetails(it.id)
            }

            is MainEffect.NavigateToSearch -> navController.navigateToSearch()
            is MainEffect.NavigateToLoginScreen -> {
                val intent = Intent(activity, StartupActivity::class.java).apply {
                    putExtra("open_login_screen_first", true)
                }
                activity.startActivity(intent)
            }

            is MainEffect.NavigateToSettings -> navController.navigateToSettings()
            is MainEffect.NavigateToActivateDevice -> navController.navigateToSettings(navigateToConnectYourTv = true)
            is MainEffect.NavigateToHelp -> navController.navigateToSettings(navigateToHelp = true)
            is MainEffect.NavigateToBrazeNotification -> navController.navigateToSettings(navigateToBrazeNotifications = true)
        }
    }

    MainScreenContent(
        modifier = modifier,
        state = uiState,
        setAction = viewModel::setAction,
        navController = navController
    )
}

/**
 * This runs on every ON_START, so each return to the foreground asks the billing library again.
 */
private fun showGraceMessages(
    billingClient: BillingClient,
    activity: ComponentActivity
) {
    // Category 2: transactional in-app messages (e.g. grace period notices)
    val params = InAppMessageParams.newBuilder()
        .addInAppMessageCategoryToShow(2)
        .build()

    // The result callback is empty, so whatever the billing library reports is not acted on here.
    billingClient.showInAppMessages(activity, params) {}
}

/**
 * This sets the listener on the Braze singleton and replaces any custom listener set before. The
 * listener captures this activity for launching intents.
 */
private fun setupBrazeInAppMessageListener(activity: ComponentActivity) {
    val listener = object : IInAppMessageManagerListener {
        // A value of -1 means no handled button. The click handler sets the index, and
        // afterInAppMessageViewClosed consumes it and resets it.
        var clickedButtonIndex = -1
        var uri = ""

        // On app review messages, button 1 asks for a review and button 0 opens its link
        override fun onInAppMessageButtonClicked(
            inAppMessage: IInAppMessage,
            button: MessageButton
        ): Boolean {
            // This is true only when the extras hold the app-review key with a String value equal
            // to the app-review value. A missing key or a non-String value gives false.
            val shouldShow =
                (inAppMessage.extras[activity.getString(R.string.braze_app_review_key)] as? String)
                    ?.let { localExtra ->
                        localExtra == activity.getString(R.string.braze_app_review_value)
                    }
                    ?: false
            return when {
                // Returning false leaves the click to Braze's default handling. Returning true
                // tells Braze the click was handled here.
                !shouldShow -> false
                button.id == 1 -> {
                    clickedButtonIndex = 1
                    BrazeInAppMessageManager.getInstance().hideCurrentlyDisplayingInAppMessage(true)
                    true
                }

                button.id == 0 -> {
                    clickedButtonIndex = 0
                    // If the button has no uri, the stored uri is left as it is.
                    button.uri?.let { uri = it.toString() }
                    BrazeInAppMessageManager.getInstance().hideCurrentlyDisplayingInAppMessage(true)
                    true
                }

                else -> false
            }
        }

        // Acting here rather than in the click handler means the message view has already closed
        // before another activity or the review flow starts.
        override fun afterInAppMessageViewClosed(inAppMessage: IInAppMessage) {
            super.afterInAppMessageViewClosed(inAppMessage)
            when (clickedButtonIndex) {
                0 -> {
                    // An empty uri means no link was stored, so nothing opens.
                    if (uri.isNotEmpty()) {
                        val intent = Intent(activity, EmptyWebViewActivity::class.java).apply {
                            putExtra("url_key", uri)
                        }
                        activity.startActivity(intent)
                    }
                }

                1 -> {
                    // The review request is asynchronous. The flow launches only when the request
                    // succeeds, and a failed task is ignored.
                    val manager = ReviewManagerFactory.create(activity)
                    val request = manager.requestReviewFlow()
                    request.addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            val reviewInfo = task.result
                            manager.launchReviewFlow(activity, reviewInfo)
                        }
                    }
                }
            }
            // The reset means later messages that close without a handled button trigger nothing.
            clickedButtonIndex = -1
        }
    }
    BrazeInAppMessageManager.getInstance().setCustomInAppMessageManagerListener(listener)
}
