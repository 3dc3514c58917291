/*
 * Refreshes the app's home-screen preview channel and watch-next row from backend collections in
 * the background. doWork fetches the default collection (first page, up to 25 items) and writes it
 * into the preview channel. It then fills watch-next from the continue-watching collection, or
 * from the for-you collection when that comes back empty. Each write deletes the old programs
 * before publishing new ones, so both rows reflect the latest fetch. Any throw ends the run with
 * failure, and steps already written are kept.
 */
package com.norrivan.presentation.service.recommendation

import android.content.Context
import android.net.Uri
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.norrivan.domain.extractData
import com.norrivan.domain.model.Collection
import com.norrivan.domain.model.CollectionItem
import com.norrivan.domain.useCase.GetCollection
import com.norrivan.domain.useCase.GetCollectionParams
import com.norrivan.presentation.R
import com.google.android.mediahome.video.PreviewChannel
import com.google.android.mediahome.video.PreviewChannelHelper
import com.google.android.mediahome.video.PreviewProgram
import com.google.android.mediahome.video.WatchNextProgram
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class UpdateMediaHomeVideoWorker(private val context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams),
    KoinComponent {
    /**
     * Resolved lazily through Koin on first access, which happens inside doWork.
     */
    private val getCollectionUseCase: GetCollection by inject()

    companion object {
        private const val RECOMMENDATIONS_PAGE_SIZE = 25
        private const val WATCH_NEXT_PAGE_SIZE = 8
        // Only this page of each collection is requested, so a row never holds more items than its
        // page size.
        private const val PAGE = 1
    }

    override suspend fun doWork(): Result {
        return try {
            val recommendations =
                getCollection(context.getString(R.string.default_channel_collection_short_name),
                    RECOMMENDATIONS_PAGE_SIZE)
            addOrUpdateRecommendationChannel(recommendations)
            val continueWatching =
                getCollection(context.getString(R.string.continue_watching_collection),
                    WATCH_NEXT_PAGE_SIZE)
            // Watch-next is fed from continue-watching only when it has items, for example 3
            // in-progress items give a row of 3; with 0 the for-you collection is fetched instead.
            if (continueWatching.items.isNotEmpty()) {
                updateWatchNextChannel(continueWatching)
            } else {
                // Nothing in progress: fill watch next from the for-you collection instead
                val forYou = getCollection(context.getString(R.string.for_you_collection),
                    WATCH_NEXT_PAGE_SIZE)
                updateWatchNextChannel(forYou)
            }
            Result.success()
        } catch (throwable: Throwable) {
            Result.failure()
        }
    }

    /**
     * Asks the use case for page PAGE of the named collection with the given page size, then
     * unwraps the result with extractData.
     */
    private suspend fun getCollection(collectionName: String, pageSize: Int): Collection =
        getCollectionUseCase(GetCollectionParams(collectionName,
            PAGE,
            pageSize)).extractData()

    /**
     * With no channels yet, a channel is published; otherwise the existing one is updated in
     * place.
     */
    private fun addOrUpdateRecommendationChannel(collection: Collection) {
        val channels = PreviewChannelHelper(context).getAllChannels()
        if (channels.isEmpty()) {
            createRecommendationsChannel(collection)
        } else {
            updateRecommendationsChannel(collection)
        }
    }

    private fun updateRecommendationsChannel(collection: Collection) {
        val channels = PreviewChannelHelper(context).getAllChannels()
        // The list is non-empty here because addOrUpdateRecommendationChannel checked it, so
        // first() does not throw; only that first channel is touched.
        val channelId = channels.first().id

        PreviewChannelHelper(context).updatePreviewChannel(channelId,
            recommendationsChannelBuilder(collection))

        // Programs are deleted before republishing, so items dropped from the collection disappear
        // and kept items are not duplicated.
        PreviewChannelHelper(context).deleteAllPreviewProgramsByChannelId(channelId)
        createRecommendationsPrograms(collection, channelId)
    }

    private fun updateWatchNextChannel(collection: Collection) {
        // Every watch-next program is cleared first, so the row holds only this run's items, at
        // most WATCH_NEXT_PAGE_SIZE.
        PreviewChannelHelper(context).deleteWatchNextPrograms()
        createWatchNextPrograms(collection)
    }

    private fun createRecommendationsChannel(collection: Collection) {
        val channelId =
            PreviewChannelHelper(context).publishChannel(recommendationsChannelBuilder(collection))
        // The id returned by publishChannel links each new program to the channel just created.
        createRecommendationsPrograms(collection, channelId)
    }

    private fun createRecommendationsPrograms(collection: Collection, channelId: Long) {
        collection.items.forEach { collectionItem ->
            val program = createRecommendationsProgram(collectionItem, channelId)
            PreviewChannelHelper(context).publishPreviewProgram(program)
        }
    }

    private fun createWatchNextPrograms(collection: Collection) {
        collection.items.forEach { collectionItem ->
            val program = createWatchNextProgram(collectionItem)
            PreviewChannelHelper(context).publishWatchNextProgram(program)
        }
    }

    private fun createRecommendationsProgram(collectionItem: CollectionItem, channelId: Long) =
        PreviewProgram.Builder()
            .setChannelId(channelId)
            .setType(0)
            .setTitle(collectionItem.title)
            .setDescription(collectionItem.synopsis)
            .setPosterArtUri(Uri.parse(collectionItem.images.storyArt.image16By9.medium))
            .setIntentUri(Uri.parse(collectionItem.playDeepLink))
            .setInternalProviderId(collectionItem.id)
            .build()

    private fun createWatchNextProgram(collectionItem: CollectionItem) =
        WatchNextProgram.Builder()
            .setType(0)
            .setWatchNextType(0)
            .setLastEngagementTimeUtcMillis(System.currentTimeMillis())
            .setTitle(collectionItem.title)
            .setDescription(collectionItem.synopsis)
            .setPosterArtUri(Uri.parse(collectionItem.images.storyArt.image16By9.medium))
            .setIntentUri(Uri.parse(collectionItem.playDeepLink))
            .setInternalProviderId(collectionItem.id)
            .build()

    /**
     * The channel name follows the collection title, and its app link is an https URI on the host
     * read from resources.
     */
    private fun recommendationsChannelBuilder(collection: Collection) =
        PreviewChannel.Builder()
            .setDisplayName(collection.title)
            .setAppLinkIntentUri(Uri.parse("https://${context.getString(R.string.app_host)}"))
            .build()
}
