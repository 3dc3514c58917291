/*
 * Sorts a content item's server-provided subtitle list into accepted regular subtitles and forced
 * narratives. It drops entries lacking a language code or display name, and entries repeating a
 * language already seen. It then records counts in the shared response holder's log builder. When
 * anything is accepted, call() marks the plugin available and hands the combined list to a
 * SubtitleDownloadAction set as the next action; otherwise it marks the plugin unavailable and
 * cancelled. Either way the language sets go to a LanguageSupportedListener, after a wait, bounded
 * by a configured timeout, on a one-count latch that setLanguageSupportedListener releases;
 * initSubtitles must run before call().
 */
package com.amazon.video.sdk.avod.playbackclient.subtitle.download;

import com.amazon.avod.core.Subtitle;
import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.media.download.plugin.action.ContentFetcherPluginActionBase;
import com.amazon.avod.media.download.plugin.action.ContentPluginActionResult;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.playbackclient.subtitle.download.LanguageDownloadListener;
import com.amazon.avod.playbackclient.subtitle.download.LanguageSupportedListener;
import com.amazon.avod.playbackclient.subtitle.download.SubtitlePluginResponseHolder;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleConfig;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleLanguage;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.video.sdk.avod.playbackclient.utils.SubtitlesLanguageHelper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>ContentPluginAction for identifying subtitles on a content item by language</p>
 *
 * <p>To run this action, <code>initSubtitles</code> needs to be called with a non-{@code null} value</p>
 *
 * <p>This action retrieves the list of subtitles associated with a content item
 * that were provided by the server.</p>
 */
class SubtitleLanguageAction extends ContentFetcherPluginActionBase {

    /**
     * Empty set passed for both language kinds when nothing is usable, so the listener still gets
     * a callback with no languages.
     */
    private static final ImmutableSet<SubtitleLanguage> NO_SUBTITLES = ImmutableSet.of();
    /**
     * Passed as is when the server's list had entries but none were accepted, and negated when the
     * list was empty; onSubtitlesUnavailable turns true into a failed result and false into a
     * successful one.
     */
    private static boolean DID_SERVER_PROVIDE_SUBTITLES = true;

    private final SubtitleDownloadAction mDownloadAction;
    private final SubtitlesLanguageHelper mSubtitlesLanguageHelper;

    /**
     * Shared with the download action; collects the log counts and the plugin's availability and
     * cancellation state.
     */
    private final SubtitlePluginResponseHolder mSubtitlePluginResponseHolder;

    // Set late, through initSubtitles
    private ImmutableList<Subtitle> mSubtitles;

    /**
     * Stays null until setLanguageSupportedListener runs; with no listener the notification is
     * simply skipped.
     */
    @Nullable
    private LanguageSupportedListener mLanguageSupportedListener;
    /**
     * The short constructor starts it at one count; setLanguageSupportedListener counts it down,
     * even when given null, which releases any wait in notifyAvailableLanguages.
     */
    private final CountDownLatch mInitializationLatch;
    /**
     * Upper bound on the latch wait; once it expires the notification goes to whatever listener is
     * set by then, possibly none.
     */
    private final long mInitializationLatchTimeoutInMillis;

    SubtitleLanguageAction(@Nonnull final DownloadService downloadService,
            @Nonnull final SubtitlePluginResponseHolder subtitleResponseHolder) {
        // Builds the download action on the same response holder and reads the latch timeout from
        // SubtitleConfig.
        this(new SubtitleDownloadAction(downloadService, subtitleResponseHolder),
                new SubtitlesLanguageHelper(),
                subtitleResponseHolder,
                new CountDownLatch(1 /* initializationCount */),
                SubtitleConfig.getInstance().getSubtitleLanguageInitializationLatchTimeoutInMillis());
    }

    /**
     * Each collaborator is checked for null; the timeout is taken as given, and a zero or negative
     * value makes the latch wait return at once.
     */
    SubtitleLanguageAction(@Nonnull final SubtitleDownloadAction subtitleDownloadAction,
            @Nonnull final SubtitlesLanguageHelper subtitlesLanguageHelper,
            @Nonnull final SubtitlePluginResponseHolder subtitleResponseHolder,
            @Nonnull final CountDownLatch initializationLatch,
            final long initializationLatchTimeoutInMillis) {
        mDownloadAction = Preconditions.checkNotNull(subtitleDownloadAction,
                "SubtitleDownloadAction cannot be null");

        mSubtitlesLanguageHelper = Preconditions.checkNotNull(subtitlesLanguageHelper,
                "SubtitlesLanguageHelper cannot be null");

        mSubtitlePluginResponseHolder = Preconditions.checkNotNull(subtitleResponseHolder,
                                                                   "SubtitlePluginResponseHolder cannot be null");

        mInitializationLatch = Preconditions.checkNotNull(initializationLatch, "initializationLatch");
        mInitializationLatchTimeoutInMillis = initializationLatchTimeoutInMillis;
    }

    /**
     * Must run before call(), which reads the list directly; an empty list is accepted and leads
     * to the no-subtitles path with a successful result.
     */
    public void initSubtitles(@Nonnull final ImmutableList<Subtitle> subtitles) {
        mSubtitles = Preconditions.checkNotNull(subtitles, "subtitles");
    }

    /**
     * Sets the {@link LanguageDownloadListener} that is used to communicate with subtitle listeners.
     *
     * @param listener {@link LanguageDownloadListener}, may be {@code null}
     */
    public void setLanguageDownloadListener(@Nullable final LanguageDownloadListener listener) {
        mDownloadAction.setLanguageDownloadListener(listener);
    }

    /**
     * Also releases the initialization latch; because it starts at one, later calls replace the
     * listener but count down nothing further.
     */
    public void setLanguageSupportedListener(@Nullable final LanguageSupportedListener listener) {
        mLanguageSupportedListener = listener;
        mInitializationLatch.countDown();
    }

    @Override
    public ContentPluginActionResult call() {
        // Fails with IllegalStateException unless a plugin context was set, which the download
        // action is later initialized with.
        Preconditions.checkState(getPluginContext() != null, "Must initialize the plugin context");

        // Clears any earlier next action so every unavailable path ends the chain here; only the
        // success path sets the download action.
        setNextAction(null);

        // An empty server list reports with false, giving a successful result whose message says
        // no subtitles were found.
        if (mSubtitles.isEmpty()) {
            return onSubtitlesUnavailable(!DID_SERVER_PROVIDE_SUBTITLES);
        }

        final SubtitleProcessingResult subtitlesResult = processSubtitles();

        PlayerDLog.logf("Processed all timed text from the server; result: %s",
                        subtitlesResult);

        // Forced narratives come first in the list handed to the download action, followed by the
        // regular subtitles.
        List<Subtitle> allAcceptedSubtitles =
                Lists.newArrayList(Iterables.concat(subtitlesResult.mForcedNarratives,
                                                    subtitlesResult.mSubtitles));

        ImmutableSet<SubtitleLanguage> subtitleLanguages = mSubtitlesLanguageHelper.transformToSubtitleLanguage(subtitlesResult.mSubtitles);

        ImmutableSet<SubtitleLanguage> forcedNarrativeLanguages =
                mSubtitlesLanguageHelper.transformToSubtitleLanguage(subtitlesResult.mForcedNarratives);

        // The available count covers every non-forced entry in the raw list, malformed and
        // duplicate ones included, while the accepted count is the size of the language set built
        // from accepted regular subtitles. Example: three regular entries, one lacking a display
        // name and one repeating the first's language, give available 3, malformed 1 and one
        // accepted subtitle.
        mSubtitlePluginResponseHolder.getSubtitleLogBuilder()
                .withAvailableLanguageCount(getSubtitleLanguageCount())
                .withMalformedLanguageCount(subtitlesResult.mNumMalformedResponses)
                .withAcceptedLanguageCount(subtitleLanguages.size())
                .withDuplicateLanguages(subtitlesResult.mDuplicateLanguages);

        // Reached when the list had entries but every one was malformed or a duplicate; this path
        // returns a failed result.
        if (allAcceptedSubtitles.isEmpty()) {
            return onSubtitlesUnavailable(DID_SERVER_PROVIDE_SUBTITLES);
        }

        // The download action needs the same plugin context and the combined list before it runs
        // as the next action.
        mSubtitlePluginResponseHolder.setPluginAvailability(PluginLoadStatus.Availability.AVAILABLE);
        mDownloadAction.init(getPluginContext());
        mDownloadAction.setSubtitleList(allAcceptedSubtitles);
        setNextAction(mDownloadAction);
        // Notification comes last and may block up to the latch timeout, so call() does not return
        // until the listener is set or the wait ends.
        notifyAvailableLanguages(subtitleLanguages, forcedNarrativeLanguages);

        return createSuccessfulResult("Got list of subtitles by language");
    }

    /**
     * The flag picks both wording and result: true gives "No valid subtitles found for title" and
     * a failed result, false gives "No subtitles found for title" and a success. Both paths mark
     * the plugin unavailable, cancel it as content unavailable, and notify empty language sets.
     */
    private ContentPluginActionResult onSubtitlesUnavailable(final boolean isServerProvidedSubtitle) {
        final String message =
                String.format("No%s subtitles found for title",
                              isServerProvidedSubtitle ? " valid" : "");

        PlayerDLog.logf(message);

        mSubtitlePluginResponseHolder.setPluginAvailability(PluginLoadStatus.Availability.UNAVAILABLE);
        mSubtitlePluginResponseHolder.transitionToCancelled(PluginLoadStatus.CancellationReason.CONTENT_UNAVAILABLE);

        notifyAvailableLanguages(NO_SUBTITLES, NO_SUBTITLES);

        return isServerProvidedSubtitle ?
               createFailedResult(message) :
               createSuccessfulResult(message);
    }

    private void notifyAvailableLanguages(final ImmutableSet<SubtitleLanguage> subtitleLanguages,
            final ImmutableSet<SubtitleLanguage> forcedNarrativeLanguages) {
        // This completion method will be called on the subtitle availability action, regardless of
        // if subtitles were available.
        waitForLanguageSupportedListenerInitialization();

        // Read once into a local so the null check and the callback use the same listener.
        final LanguageSupportedListener languageSupportedListener = mLanguageSupportedListener;
        if(languageSupportedListener != null) {
            languageSupportedListener.onLanguagesAvailable(subtitleLanguages, forcedNarrativeLanguages);
        }
    }

    /**
     * Returns when the latch reaches zero or the timeout expires; the await result is not checked,
     * so a timeout proceeds without a log.
     */
    private void waitForLanguageSupportedListenerInitialization() {
        try {
            mInitializationLatch.await(mInitializationLatchTimeoutInMillis, TimeUnit.MILLISECONDS);
        } catch (final InterruptedException exception) {
            final String logMessage = "Interrupted while waiting for LanguageSupportedListener initialization.";
            PlayerDLog.warnf(logMessage);
            // Restores the interrupt flag that catching the exception cleared, so callers further
            // up can still see it; notification then proceeds without waiting.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Counts non-forced entries in the raw list from initSubtitles, before any filtering, so
     * malformed and duplicate entries are included.
     */
    @Deprecated
    private int getSubtitleLanguageCount() {
        int count = 0;
        for (Subtitle subtitle : mSubtitles) {
            if (!subtitle.isForcedNarrative()) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Single pass over the raw list. An entry with a null or empty language code or display name
     * is skipped, and counted as malformed only if it is not a forced narrative. The first entry
     * for each SubtitleLanguage is kept and sorted into the forced or regular list by its own
     * flag; later equal entries are skipped and recorded as duplicates only if not forced
     * narratives. Forced and regular entries share one seen set.
     */
    private SubtitleProcessingResult processSubtitles() {
        final ImmutableList.Builder<Subtitle> forcedNarrativesBuilder = ImmutableList.builder();
        final ImmutableList.Builder<Subtitle> subtitlesBuilder = ImmutableList.builder();

        // A set, so a language repeated three times is recorded once.
        final ImmutableSet.Builder<SubtitleLanguage> duplicateLanguagesBuilder = ImmutableSet.builder();
        final Set<SubtitleLanguage> seenLanguages = Sets.newHashSet();

        int numMalformedSubtitles = 0;
        for (Subtitle subtitle : mSubtitles) {
            if (Strings.isNullOrEmpty(subtitle.getLanguageCode()) || Strings.isNullOrEmpty(subtitle.getDisplayName())) {
                PlayerDLog.warnf("No language code/display name available for subtitle");
                if (!subtitle.isForcedNarrative()) {
                    numMalformedSubtitles++;
                }
                continue;
            }

            final SubtitleLanguage subtitleLanguage = new SubtitleLanguage(subtitle);

            if (!seenLanguages.add(subtitleLanguage)) {
                PlayerDLog.logf("Skipping subtitles for %s. It is a duplicate", subtitleLanguage);

                if (!subtitle.isForcedNarrative()) {
                    duplicateLanguagesBuilder.add(subtitleLanguage);
                }

                continue;
            }

            final ImmutableList.Builder<Subtitle> builderToAddTo = subtitle.isForcedNarrative()
                    ? forcedNarrativesBuilder
                    : subtitlesBuilder;

            builderToAddTo.add(subtitle);
        }

        return new SubtitleProcessingResult(forcedNarrativesBuilder.build(),
                                            subtitlesBuilder.build(),
                                            duplicateLanguagesBuilder.build(),
                                            numMalformedSubtitles);
    }

    /**
     * Immutable holder for one processSubtitles pass; toString supplies the log line in call().
     */
    private static class SubtitleProcessingResult {
        public final ImmutableList<Subtitle> mForcedNarratives;
        public final ImmutableList<Subtitle> mSubtitles;
        public final ImmutableSet<SubtitleLanguage> mDuplicateLanguages;
        public final int mNumMalformedResponses;

        public SubtitleProcessingResult(final ImmutableList<Subtitle> forcedNarratives,
                final ImmutableList<Subtitle> subtitles,
                final ImmutableSet<SubtitleLanguage> duplicateLanguages,
                final int numMalformedResponses) {
            mForcedNarratives = forcedNarratives;
            mSubtitles = subtitles;
            mDuplicateLanguages = duplicateLanguages;
            mNumMalformedResponses = numMalformedResponses;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("acceptedSubtitles", mSubtitles)
                    .add("acceptedNarratives", mForcedNarratives)
                    .add("duplicatedLanguages", mDuplicateLanguages)
                    .add("numMalformedResponses", mNumMalformedResponses)
                    .toString();
        }
    }
}
