/*
 * Declares four in-app update analytics events, each reporting the update's version and priority.
 */
package com.norrivan.presentation.updates

interface InAppUpdateAnalyticsTracker {
    fun trackUpdatePromptShown(version: Int, priority: Int)
    fun trackUpdateAccepted(version: Int, priority: Int)
    fun trackUpdateDismissed(version: Int, priority: Int)
    fun trackUpdateInstalled(version: Int, priority: Int)
}
