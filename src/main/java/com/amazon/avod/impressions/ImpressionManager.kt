package com.amazon.avod.impressions

import android.os.SystemClock

import com.amazon.avod.clickstream.ClientVariant
import com.amazon.avod.impressions.event.ImpressionReporter
import com.amazon.avod.util.DLog
import com.google.common.collect.ImmutableMap
import com.google.common.collect.ImmutableSet
import kotlin.math.max

/**
 * Manages the tracking, propagation, and flushing of impression events to the [ImpressionReporter].
 * This class is the central point for impression collection.
 */
open class ImpressionManager @JvmOverloads constructor(
        private val mPage: ImpressionPageName,
        private val mEventReporter: ImpressionReporter,
        private val impressionConfig: ImpressionConfig,
        private val mClientVariant: ClientVariant = ClientVariant.ANDROID_CLIENT

) {

    open val page: ImpressionPageName
        get() = mPage

    /**
     * Impressions that are either completed or will no longer be tracked, but have not yet been reported.
     */
    private val mCompletedImpressions: MutableSet<ImpressionId> = mutableSetOf()

    /**
     * Keeps track of all [ImpressionId]s that are currently visible.
     */
    private val mVisibleImpressions: MutableSet<ImpressionId> = mutableSetOf()

    /**
     * Keeps track of all the [ImpressionId]s that are currently being tracked.
     * This information will be reported to the downstream processor.
     * This data structure is cleared when [flushImpressions] is called.
     */
    private val mTrackedImpressions: MutableMap<ImpressionId, ImpressionState> = mutableMapOf()

    /**
     * Immutable view of [mTrackedImpressions].
     */
    val trackedImpressions: ImmutableMap<ImpressionId, ImpressionState>
        get() = ImmutableMap.copyOf(mTrackedImpressions)

    /**
     * Holds impressions tracked previously if the page is navigated to via history.
     */
    private var mPreviouslyTrackedImpressions: MutableMap<ImpressionId, ImpressionState> = mutableMapOf()

    /**
     * TimeStamp for page to be recorded.
     */
    private var mPageLoadTimestamp: Long = SystemClock.elapsedRealtime()

    /**
     * Time that the page was last active in elapsed realtime.
     */
    private var mTimeLastActive: Long = SystemClock.elapsedRealtime()

    private val MAX_VISIBILITY_PERCENTAGE = 100

    /**
     * Set if the page has been paused.
     */
    private var mTimestampPaused: Long? = null

    /**
     * Whether or not the page is considered a warm start.
     */
    private var mIsPageWarmStart: Boolean = false

    /**
     * Should be called whenever the page is paused.
     */
    fun pause() {
        mTimestampPaused = SystemClock.elapsedRealtime()
        onPageActivity()
    }

    /**
     * Should be called when the page is resumed.
     */
    fun resume() {
        // A resume without a pause since the last one returns here, so one pause is never counted
        // twice.
        if (mTimestampPaused == null) {
            return  /* Guard against double-resume device codepaths. */
        }
        val now = SystemClock.elapsedRealtime()
        // Pause length is added to every visible impression's paused time, so a span that covers
        // the pause does not count it as time in view.
        val tMempauseddMs: Long = now - mTimestampPaused!!
        mTimestampPaused = null

        for (visibleImpressionId: ImpressionId in mVisibleImpressions) {
            val impressionState = mTrackedImpressions[visibleImpressionId] ?: continue
            // Augment new impressions pause duration
            impressionState.timePausedMillis += tMempauseddMs
        }
        mTimeLastActive = now
        onPageActivity()
    }

    /**
     * Should be called when the page logs a successful load.
     */
    fun onPageLoad() {
        // This timestamp is the baseline for time to view.
        mPageLoadTimestamp = SystemClock.elapsedRealtime()
        onPageActivity()
    }

    /**
     * Should be called in the event of any page activity.
     */
    fun onPageActivity() {
        // After an idle gap of at least the inactivity threshold, every open visibility span is
        // closed. Passing true keeps the id in the set so that the iterator alone removes it,
        // which is required while iterating.
        if (SystemClock.elapsedRealtime() - mTimeLastActive
                >= impressionConfig.visibleImpressionInactivityTimeoutThresholdMillis) {
            val itr: MutableIterator<ImpressionId> = mVisibleImpressions.iterator()
            while (itr.hasNext()) {
                onImpressionRemovedFromViewport(itr.next(), SystemClock.elapsedRealtime(), true)
                itr.remove()
            }
        }
        // This runs after the idle check so that the check measures the gap since the previous
        // activity.
        mTimeLastActive = SystemClock.elapsedRealtime()
    }

    /**
     * Should be called when a page has been deemed complete and have impressions flushed.
     */
    fun flushImpressions() {
        val isEnabled: Boolean =
                impressionConfig.isImpressionTrackingEnabled(mPage) && mTrackedImpressions.isNotEmpty()
        if (isEnabled) {
            // While paused, spans end at the pause time, so the paused stretch is excluded.
            val reportingTime: Long =
                    mTimestampPaused ?: SystemClock.elapsedRealtime() /* If the page is not paused, report at the current time. */
            // The list is a copy because closing a span removes the id from mVisibleImpressions
            // during the loop.
            for (visibleImpressionId: ImpressionId in mVisibleImpressions.toList()) {
                onImpressionRemovedFromViewport(visibleImpressionId, reportingTime)
            }

            DLog.logf("CSM: reporting client impression view events (${mTrackedImpressions.size} impressions)")
            // A copy of the map is reported because mTrackedImpressions is cleared right after
            // this call.
            mEventReporter.reportImpressions(mPage, ImpressionEventType.VIEW, mTrackedImpressions.toMap(), mClientVariant)

            mCompletedImpressions.clear()
            mVisibleImpressions.clear()
            mPreviouslyTrackedImpressions.clear()
            // These entries are kept so that a warm start from history can restore them. The else
            // branch leaves the snapshot from the earlier flush in place.
            mPreviouslyTrackedImpressions.putAll(mTrackedImpressions)
            mTrackedImpressions.clear()
        } else {
            DLog.logf("CSM: Skipping impression reporting. Impression logging disabled or no impressions tracked")

            mCompletedImpressions.clear()
            mVisibleImpressions.clear()
            mTrackedImpressions.clear()
        }
    }

    /**
     * Should be called when a page impressions will start originating from history, specifically when
     * the page is rendered from history, then loaded.
     */
    fun setPageWarmStartState(isWarmStart: Boolean) {
        // The flag stays set until it is changed, and only onVisibilityChanged reads it.
        mIsPageWarmStart = isWarmStart
    }

    /**
     * Should be called when a click throughs occur.
     */
    @JvmOverloads
    fun onImpressionClicked(
            impressionId: ImpressionId,
            trigger: ImpressionTrigger? = null) {
        reportImpressionInteractionEvent(ImpressionEventType.SELECT, impressionId, trigger)
    }

    /**
     * Should be called when a highlight for click throughs occur.
     */
    fun onImpressionHighlighted(impressionId: ImpressionId, trigger: ImpressionTrigger) {
        reportImpressionInteractionEvent(ImpressionEventType.HIGHLIGHT, impressionId, trigger)
    }

    /**
     * Report an interaction event.
     */
    private fun reportImpressionInteractionEvent(eventType: ImpressionEventType,
                                                 impressionId: ImpressionId,
                                                 impressionTrigger: ImpressionTrigger?) {
        // Activity is recorded first, so an expired idle period closes spans before this event is
        // reported.
        onPageActivity()

        val isEnabled: Boolean =
                impressionConfig.isImpressionTrackingEnabled(mPage) && mTrackedImpressions.containsKey(impressionId)
        if (isEnabled) {
            DLog.logf("CSM: reporting client impression %s event", eventType)

            val impressionState = mTrackedImpressions[impressionId]!!
            val now = SystemClock.elapsedRealtime()
            // Viewed time is refreshed so that the event carries the current time in view.
            updateImpressionViewedTime(now, impressionState)

            // The trigger is applied only to a copy for this event, and the tracked state keeps
            // its own trigger.
            mEventReporter.reportImpressions(mPage,
                    eventType,
                    mapOf(impressionId to (impressionTrigger?.let { impressionState.copy(
                            trigger = it
                    ) } ?: impressionState)),
                    mClientVariant)
        } else {
            DLog.logf("CSM: Skipping impression reporting. Impression logging disabled or no impressions tracked")
        }
    }

    /**
     * Renders an impression state if the page should record this.
     */
    private fun renderImpressionIfWarmStart(impressionId: ImpressionId) {
        // A restored state keeps only the position, creative id and content size. Visibility,
        // timings and trigger start fresh with a new render time.
        if (mIsPageWarmStart && !mTrackedImpressions.containsKey(impressionId)) {
            val previousImpressionState = mPreviouslyTrackedImpressions[impressionId]
            if (previousImpressionState != null) {
                mTrackedImpressions[impressionId] = ImpressionState(
                        itemPosition = previousImpressionState.itemPosition,
                        itemCreativeId = previousImpressionState.itemCreativeId,
                        itemContentSize = previousImpressionState.itemContentSize,
                        timestampRendered = SystemClock.elapsedRealtime())
            }
        }
    }

    /**
     * Return list of impressions currently tracked within given carouselId.
     */
    open fun getVisibleImpressions(carouselId: CarouselId) : ImmutableSet<ImpressionId> {
        // Visible ids are grouped by carousel. An unknown carousel yields an empty set.
        val map = hashMapOf<CarouselId,  MutableList<ImpressionId>?>()
        mVisibleImpressions.forEach { impressionId ->
            map.getOrPut(impressionId.carouselId) { mutableListOf() }!!
                    .add(impressionId)
        }
        val list: List<ImpressionId> = map[carouselId] ?: listOf()
        return ImmutableSet.copyOf(list)
    }

    /**
     * Return list of completed impressions.
     */
    fun getCompletedImpressions() : Set<ImpressionId> = mCompletedImpressions

    /**
     * Adjust the visibility of an impression.
     *
     * ImpressionManager will read the coverage percentage and determine whether to add or remove the impression from the visibility list.
     *
     * @param impression The [ImpressionId] of the view being adjusted.
     * @param percentage The integral coverage percentage of a provided view.
     * @param trigger enum for option how image container was visible
     */
    open fun onVisibilityChanged(impression: ImpressionId,
                                 percentage: Int,
                                 trigger: ImpressionTrigger) {
        onPageActivity()
        // The restore must come first, because the check below requires the impression to be
        // tracked.
        renderImpressionIfWarmStart(impression)

        val isEnabled: Boolean =
                impressionConfig.isImpressionTrackingEnabled(mPage) && mTrackedImpressions.containsKey(impression)
        if (isEnabled) {
            val impressionState: ImpressionState = mTrackedImpressions[impression]!!

            // if new visibility percentage is greater than the current one, update that.
            impressionState.visibilityPercentage = max(impressionState.visibilityPercentage, percentage)
            // The stored percentage keeps the highest value seen and is capped at 100.
            if (impressionState.visibilityPercentage > MAX_VISIBILITY_PERCENTAGE) {
                impressionState.visibilityPercentage = MAX_VISIBILITY_PERCENTAGE
                DLog.errorf("Impression for %s reporting a visibility > 100", impressionState.itemCreativeId)
            }
            // A completed impression still raises its maximum visibility but no longer changes its
            // trigger or viewport state.
            if (mCompletedImpressions.contains(impression)) return  // Skip out if this logging session has been completed.

            // Keep the first trigger recorded while the impression was visible
            impressionState.trigger = impressionState.trigger
                        ?: if (percentage > 0) trigger else null

            // Case: Now below visibility threshold, but was previously visible
            // Case: Now below visibility threshold, but was not previously visible
            // Case: New visibility is above threshold
            if (percentage >= impressionConfig.impressionVisibilityThreshold) {
                // At or above the threshold a span opens. Below it, any open span is closed, and
                // nothing happens if the impression was not visible.
                onImpressionVisibleInViewport(impression)
            } else {
                onImpressionRemovedFromViewport(impression)
            }
        }
    }

    /**
     * Create an impression for a rendered item.
     *
     * @param impression The [ImpressionId] of the view being adjusted.
     * @param itemPosition The view position of the item within ViewModelId
     * @param contentWidth width of image
     * @param contentHeight height of image
     */
    @JvmOverloads
    fun onImpressionRendered(impression: ImpressionId,
                                          itemPosition: Int,
                                          contentWidth: Int?=null,
                                          contentHeight: Int?=null) {
        // A repeated render of an impression that is already tracked is ignored, keeping its first
        // state.
        val isEnabled: Boolean =
                impressionConfig.isImpressionTrackingEnabled(mPage) && !mTrackedImpressions.containsKey(impression)
        if (isEnabled) {
            // Content size is "width,height", for example "320,180". It falls back to
            // DEFAULT_CONTENT_SIZE when either value is null.
            mTrackedImpressions[impression] = ImpressionState(
                    itemPosition = itemPosition,
                    itemContentSize = if (contentWidth != null && contentHeight != null) "$contentWidth,$contentHeight" else DEFAULT_CONTENT_SIZE,
                    timestampRendered = SystemClock.elapsedRealtime())
        }
    }

    /**
     * Callback for images rendering within the page being tracked.
     *
     * @param impressionId The [ImpressionId] of the view being adjusted.
     * @param imageUrl URL of the image rendered
     */
    fun onImageRendered(impressionId: ImpressionId,
                        imageUrl: String) {
        // This does nothing for an untracked id and overwrites any earlier creative id.
        mTrackedImpressions[impressionId]?.itemCreativeId = imageUrl
    }

    private fun onImpressionVisibleInViewport(impressionId: ImpressionId) {
        // Repeated visible calls keep the original start time.
        if (!mVisibleImpressions.contains(impressionId)) {
            mVisibleImpressions.add(impressionId)
            val state = mTrackedImpressions[impressionId]!!
            // While paused, the span starts at the pause time, and resume later adds the whole
            // pause to its paused time.
            state.timestampVisible = mTimestampPaused ?: SystemClock.elapsedRealtime()
        }
    }

    /**
     * With patchOnRelease true the id stays in mVisibleImpressions, and the caller must remove it.
     */
    private fun onImpressionRemovedFromViewport(impressionId: ImpressionId,
                                        now: Long = SystemClock.elapsedRealtime(),
                                        patchOnRelease: Boolean = false) {
        if (mVisibleImpressions.contains(impressionId)) {
            if (!patchOnRelease) {
                mVisibleImpressions.remove(impressionId)
            }

            // update impression
            val state: ImpressionState = mTrackedImpressions[impressionId]!!
            // The time to view is computed at most once per impression.
            if (state.timeToViewMillis == null) {
                updateTimeToView(impressionId)
            }

            updateImpressionViewedTime(mTimestampPaused ?: now, state)

            // An impression is completed once its time in view reaches the time threshold.
            if (isImpressionCompleted(state)) {
                mCompletedImpressions.add(impressionId)
            }
        }
    }

    private fun updateImpressionViewedTime(now: Long, state: ImpressionState) {
        if (state.timestampVisible != null) {
            val visibleStartTime = state.timestampVisible!!

            // Idle time beyond the threshold counts as paused. For example, last active 10,000,
            // now 25,000 and threshold 5,000 add 10,000 ms. The result is floored at 0.
            if (mTimeLastActive < now) state.timePausedMillis += (now.toInt() - mTimeLastActive.toInt() - impressionConfig
                    .visibleImpressionInactivityTimeoutThresholdMillis).coerceAtLeast(0)

            // For example, visible from 1,000 to 9,000 with 2,000 ms paused gives 6,000 ms in
            // view.
            state.timeInViewMillis = (now - visibleStartTime - state.timePausedMillis).toInt()
        }
    }

    /**
     * Checks if impression is viewable for long enough to trigger `timeToView`
     * This is a time derived value that is calculated from the following values:
     *  - now
     *  - visible start time
     *  - time visible threshold
     *  - page load time
     */
    private fun updateTimeToView(impressionId: ImpressionId) {
        val state: ImpressionState? = mTrackedImpressions[impressionId]

        if (state != null && state.timestampVisible != null) {
            val visibleStartTime = state.timestampVisible!!

            // The time to view is set only after the impression has been visible for the
            // threshold, measured against the current clock rather than the end time passed in.
            // For example, page load 2,000, visible 5,000 and threshold 1,000 give 4,000.
            if (SystemClock.elapsedRealtime() - visibleStartTime >= impressionConfig.visibleImpressionTimeThresholdMillis) {
                val timeToView: Int = visibleStartTime.toInt() - mPageLoadTimestamp.toInt()
                state.timeToViewMillis = timeToView + impressionConfig.visibleImpressionTimeThresholdMillis
            }
        }
    }

    private fun isImpressionCompleted(state: ImpressionState) : Boolean {
        return state.timeInViewMillis >= impressionConfig.visibleImpressionTimeThresholdMillis
    }
}
