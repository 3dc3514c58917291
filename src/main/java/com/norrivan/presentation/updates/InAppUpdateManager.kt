/*
 * Runs Google Play in-app updates for one activity. `initialize` stores the activity, creates the
 * Play update manager and registers a result launcher. The check methods fetch update info, decide
 * from its priority and the stored dismissal and show records whether to prompt, and then start an
 * immediate or flexible flow. Flow results return through the launcher to `handleUpdateResult`,
 * and flexible download progress arrives at the install state listener, which completes the
 * install once downloaded. `currentUpdateInfo` and `updateType` carry state between these
 * callbacks, and `initialize` must run before any other public method, because each one reads the
 * lateinit manager.
 */
package com.norrivan.presentation.updates

import android.app.Activity
import android.content.IntentSender
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.time.Duration.Companion.days

class InAppUpdateManager(
    private val analyticsTracker: InAppUpdateAnalyticsTracker,
    private val preferencesDataStore: InAppUpdatesDataStore,
    private val errorHandler: ErrorHandler,
) {
    private lateinit var activity: ComponentActivity
    private lateinit var appUpdateManager: AppUpdateManager
    private lateinit var updateLauncher: ActivityResultLauncher<IntentSenderRequest>
    /**
     * Latest info from a launch or navigation check, read later by the result and install
     * callbacks for analytics. While it is null, those callbacks report version and priority as 0.
     */
    private var currentUpdateInfo: AppUpdateInfo? = null
    /**
     * Set only when a prompt is approved. It starts as FLEXIBLE, so `resumeUpdateIfNeeded`
     * restarts an in-progress immediate flow only after this instance has itself chosen IMMEDIATE.
     */
    private var updateType: Int = AppUpdateType.FLEXIBLE

    /**
     * Kept as a single instance so the object passed to `registerListener` is the same one later
     * passed to `unregisterListener`.
     */
    private val installStateListener =
        InstallStateUpdatedListener { state ->
            handleInstallState(state)
        }

    /**
     * `registerForActivityResult` throws if the activity is already STARTED, so this has to be
     * called early in the activity's lifecycle, such as in `onCreate`.
     */
    fun initialize(activity: ComponentActivity) {
        this.activity = activity
        appUpdateManager = AppUpdateManagerFactory.create(activity)

        updateLauncher =
            activity.registerForActivityResult(
                ActivityResultContracts.StartIntentSenderForResult(),
            ) { result ->
                handleUpdateResult(result.resultCode)
            }
    }

    fun checkForUpdateAtLaunch() {
        appUpdateManager
            .appUpdateInfo
            .addOnSuccessListener { updateInfo ->
                currentUpdateInfo = updateInfo

                // Only UPDATE_AVAILABLE goes through the priority and timing gate. The in-progress
                // branch below resumes an immediate flow without consulting the data store.
                if (updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    val priority = updateInfo.updatePriority()
                    val version = updateInfo.availableVersionCode()

                    // The gate reads suspend data store values, so the decision runs on IO in a
                    // new scope on each call. That scope is not tied to the activity's lifecycle.
                    runCoroutine(
                        scope = CoroutineScope(Dispatchers.IO),
                        block = {
                            if (shouldShowUpdatePrompt(priority, version, isAppLaunch = true)) {
                                // Launch approval comes only for priorities 4 and 5, because
                                // `shouldShowUpdatePrompt` rejects 2 and 3 at launch. So in
                                // practice this selects IMMEDIATE, and the FLEXIBLE branch is left
                                // empty.
                                updateType = determineUpdateType(priority)

                                when (updateType) {
                                    AppUpdateType.IMMEDIATE -> {
                                        // If Play does not permit an immediate flow for this
                                        // update, nothing is shown and no analytics event is sent.
                                        if (updateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                                            analyticsTracker.trackUpdatePromptShown(
                                                version = version,
                                                priority = priority,
                                            )
                                            startImmediateUpdate(updateInfo)
                                        }
                                    }

                                    AppUpdateType.FLEXIBLE -> {
                                        // Flexible updates are not checked at launch
                                    }
                                }
                            }
                        },
                        onError = errorHandler::onError,
                    )
                } else if (updateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS &&
                    determineUpdateType(updateInfo.updatePriority()) == AppUpdateType.IMMEDIATE
                ) {
                    // Resume in-progress immediate update
                    startImmediateUpdate(updateInfo)
                }
            }.addOnFailureListener { exception ->
                errorHandler.log(exception)
            }
    }

    /**
     * The listener is registered only by `startFlexibleUpdate`, so this matters only after a
     * flexible flow has been started.
     */
    fun unregisterListener() {
        appUpdateManager.unregisterListener(installStateListener)
    }

    fun checkForFlexibleUpdateOnNavigation() {
        appUpdateManager
            .appUpdateInfo
            .addOnSuccessListener { updateInfo ->
                currentUpdateInfo = updateInfo

                if (updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    val priority = updateInfo.updatePriority()
                    val version = updateInfo.availableVersionCode()

                    runCoroutine(
                        scope = CoroutineScope(Dispatchers.IO),
                        block = {
                            if (shouldShowUpdatePrompt(priority, version, isAppLaunch = false)) {
                                // Forced to FLEXIBLE whatever the priority. On navigation the gate
                                // approves only priorities 2 and 3.
                                updateType = AppUpdateType.FLEXIBLE

                                if (updateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                                    analyticsTracker.trackUpdatePromptShown(
                                        version = version,
                                        priority = priority,
                                    )
                                    // Recorded before the flow starts, and it is the timestamp the
                                    // weekly gate for priority 3 compares against. Priority 2 is
                                    // marked as shown separately, and only on dismissal.
                                    preferencesDataStore.setLastFlexibleShownTime(System.currentTimeMillis())
                                    startFlexibleUpdate(updateInfo)
                                }
                            }
                        },
                        onError = errorHandler::onError,
                    )
                }
            }.addOnFailureListener { exception ->
                errorHandler.log(exception)
            }
    }

    /**
     * Decides from the Play priority, the stored records and whether the call comes from launch or
     * navigation. Priorities 2 and 3 may prompt only on navigation, 4 and 5 only on launch, and
     * every other value never prompts.
     */
    private suspend fun shouldShowUpdatePrompt(
        priority: Int,
        version: Int,
        isAppLaunch: Boolean,
    ): Boolean {
        val now = System.currentTimeMillis()
        val lastDismissed = preferencesDataStore.getLastDismissedTime()
        val dismissedVersion = preferencesDataStore.getLastDismissedVersion()
        // The dismissal time and version are one shared record, written on any cancelled flow
        // regardless of its priority.
        val timeSinceDismissal = now - lastDismissed

        return when (priority) {
            0, 1 -> {
                // Don't show update prompts
                false
            }

            PRIORITY_FLEXIBLE_ONCE -> {
                // At most once, only on navigation
                if (isAppLaunch) {
                    false
                } else {
                    // Example: once version 40 has been declined at priority 2, later navigations
                    // return false for 40. Version 41 is prompted again because its flag is unset.
                    !preferencesDataStore.hasPriority2ShownForVersion(version)
                }
            }

            PRIORITY_FLEXIBLE_WEEKLY -> {
                // Weekly, only on navigation
                if (isAppLaunch) {
                    false
                } else {
                    val lastShown = preferencesDataStore.getLastFlexibleShownTime()
                    val timeSinceShown = now - lastShown
                    // Example: with the last flexible prompt at day 0, a navigation at day 6
                    // returns false and one at day 7 or later returns true.
                    timeSinceShown >= ONE_WEEK_MILLIS
                }
            }

            PRIORITY_IMMEDIATE_48H -> {
                // Immediate, every 48 hours, only on launch
                if (!isAppLaunch) {
                    false
                } else {
                    // Example: if version 40 was dismissed, a launch offering 41 prompts at once.
                    // A launch offering 40 prompts only once at least 48 hours have passed since
                    // the dismissal, so 30 hours later it does not.
                    dismissedVersion != version || timeSinceDismissal >= TWO_DAYS_MILLIS
                }
            }

            PRIORITY_IMMEDIATE_DAILY -> {
                // Immediate, daily, only on launch
                if (!isAppLaunch) {
                    false
                } else {
                    // Same rule as priority 4 with a 24 hour window. Version 40 dismissed 20 hours
                    // ago stays hidden, but after 24 hours it is prompted again.
                    dismissedVersion != version || timeSinceDismissal >= ONE_DAY_MILLIS
                }
            }

            else -> {
                false
            }
        }
    }

    /**
     * Maps priorities 4 and 5 to IMMEDIATE and everything else, including 0, 1 and values above 5,
     * to FLEXIBLE.
     */
    private fun determineUpdateType(priority: Int): Int =
        when (priority) {
            PRIORITY_FLEXIBLE_ONCE, PRIORITY_FLEXIBLE_WEEKLY -> {
                AppUpdateType.FLEXIBLE
            }

            PRIORITY_IMMEDIATE_48H, PRIORITY_IMMEDIATE_DAILY -> {
                AppUpdateType.IMMEDIATE
            }

            else -> {
                AppUpdateType.FLEXIBLE
            }
        }

    /**
     * The outcome comes back asynchronously through `updateLauncher` to `handleUpdateResult`. A
     * send failure is only logged, so nothing is shown.
     */
    private fun startImmediateUpdate(updateInfo: AppUpdateInfo) {
        try {
            val options =
                AppUpdateOptions
                    .newBuilder(AppUpdateType.IMMEDIATE)
                    .build()

            appUpdateManager.startUpdateFlowForResult(
                updateInfo,
                updateLauncher,
                options,
            )
        } catch (e: IntentSender.SendIntentException) {
            errorHandler.log(e)
        }
    }

    private fun startFlexibleUpdate(updateInfo: AppUpdateInfo) {
        // Registered before the flow starts so that the listener receives install state changes
        // from the moment the flow begins. It is removed again on a send failure, on FAILED or on
        // INSTALLED.
        appUpdateManager.registerListener(installStateListener)

        try {
            val options =
                AppUpdateOptions
                    .newBuilder(AppUpdateType.FLEXIBLE)
                    .build()

            appUpdateManager.startUpdateFlowForResult(
                updateInfo,
                updateLauncher,
                options,
            )
        } catch (e: IntentSender.SendIntentException) {
            errorHandler.log(e)
            appUpdateManager.unregisterListener(installStateListener)
        }
    }

    /**
     * Receives progress only for flexible downloads started here, and statuses other than the
     * three below are ignored.
     */
    private fun handleInstallState(state: InstallState) {
        when (state.installStatus()) {
            InstallStatus.DOWNLOADED -> {
                // Flexible update downloaded, complete it
                currentUpdateInfo?.let { updateInfo ->
                    analyticsTracker.trackUpdateInstalled(
                        version = updateInfo.availableVersionCode(),
                        priority = updateInfo.updatePriority(),
                    )
                }
                // Asks Play to install the downloaded update. It is reached only through the
                // listener, and also from `resumeUpdateIfNeeded`.
                completeUpdate()
            }

            InstallStatus.FAILED -> {
                // Update installation failed
                errorHandler.log(Exception("In-app update installation failed"))
                appUpdateManager.unregisterListener(installStateListener)
            }

            InstallStatus.INSTALLED -> {
                // Flexible update installed successfully
                appUpdateManager.unregisterListener(installStateListener)
            }
        }
    }

    /**
     * Both flow types share this launcher, so the dismissal records are written for either type.
     * Result codes other than OK and CANCELED are ignored.
     */
    private fun handleUpdateResult(resultCode: Int) {
        val updateInfo = currentUpdateInfo
        val version = updateInfo?.availableVersionCode() ?: 0
        val priority = updateInfo?.updatePriority() ?: 0

        when (resultCode) {
            Activity.RESULT_OK -> {
                // User accepted the update
                analyticsTracker.trackUpdateAccepted(
                    version = version,
                    priority = priority,
                )
            }

            Activity.RESULT_CANCELED -> {
                // User cancelled the update
                analyticsTracker.trackUpdateDismissed(
                    version = version,
                    priority = priority,
                )

                // Stores the version and time that the immediate gates for priorities 4 and 5
                // compare against.
                runCoroutine(
                    scope = CoroutineScope(Dispatchers.IO),
                    block = {
                        preferencesDataStore.setLastDismissedVersion(version)
                        preferencesDataStore.setLastDismissedTime(System.currentTimeMillis())

                        // Mark Priority 2 as shown if they decline
                        if (priority == 2) {
                            // The literal 2 matches `PRIORITY_FLEXIBLE_ONCE`, so a declined
                            // once-only prompt is never shown again for this version. An accepted
                            // one is not marked here.
                            preferencesDataStore.setPriority2ShownForVersion(version)
                        }
                    },
                    onError = errorHandler::onError,
                )
            }
        }
    }

    private fun completeUpdate() {
        appUpdateManager.completeUpdate()
    }

    // Resumes an in-progress immediate update or completes a downloaded one, then checks for updates
    fun resumeUpdateIfNeeded() {
        // This info request and the check below run independently, and their results can arrive in
        // either order.
        appUpdateManager
            .appUpdateInfo
            .addOnSuccessListener { updateInfo ->
                if (updateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    // An immediate update is in progress, resume it
                    if (updateType == AppUpdateType.IMMEDIATE) {
                        startImmediateUpdate(updateInfo)
                    }
                }

                // Complete a flexible update that has already been downloaded
                if (updateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    // Installs a flexible update that finished downloading while the listener was
                    // not registered, for example in an earlier session.
                    completeUpdate()
                }
            }

        // Check for updates
        checkForUpdateAtLaunch()
    }

    companion object {
        /**
         * Play reports in-app update priority as 0 to 5. Values 0 and 1 never prompt, and the
         * constants below give 2 to 5 their meanings.
         */
        private const val PRIORITY_FLEXIBLE_ONCE: Int = 2
        private const val PRIORITY_FLEXIBLE_WEEKLY: Int = 3
        private const val PRIORITY_IMMEDIATE_48H: Int = 4
        private const val PRIORITY_IMMEDIATE_DAILY: Int = 5

        /**
         * Windows compared against differences of `System.currentTimeMillis()`, so they are
         * expressed in whole milliseconds.
         */
        private val ONE_WEEK_MILLIS = 7.days.inWholeMilliseconds
        private val TWO_DAYS_MILLIS = 2.days.inWholeMilliseconds
        private val ONE_DAY_MILLIS = 1.days.inWholeMilliseconds
    }
}
