package com.norrivan.presentation.service.appwidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.widget.RemoteViews
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import coil.ImageLoader
import coil.request.ImageRequest
import com.norrivan.domain.dataStore.SettingsDataStore
import com.norrivan.domain.extractData
import com.norrivan.domain.model.Collection
import com.norrivan.domain.model.CollectionItem
import com.norrivan.domain.useCase.GetCollection
import com.norrivan.domain.useCase.GetCollectionParams
import com.norrivan.presentation.DeeplinkActivity
import com.norrivan.presentation.R
import kotlinx.coroutines.flow.firstOrNull
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Worker that fills the collection widgets with the first N items of the continue watching collection.
 *
 * In case the continue watching collection has less than N items,
 * it will use the series collection instead.
 *
 * @property context The context of the application
 * @property workerParams The parameters for the worker
 */
class UpdateCollectionWidgetWorker(
    private val context: Context, workerParams: WorkerParameters
) : CoroutineWorker(
    context, workerParams
), KoinComponent {

    private val getCollectionUseCase: GetCollection by inject()
    private val settingsDataStore: SettingsDataStore by inject()
    private var logoUrl: String? = ""

    /**
     * Finds the collection to be used for the widgets, then populates each widget with the collection items.
     *
     * @return [Result.success] once the widgets have been handled
     */
    override suspend fun doWork(): Result {
        // Loaded once before any widget is filled, so every widget in this run shows the same
        // logo.
        getLogoFromSettingsDataStore()
        // first try the continue watching collection
        val continueCollection = context.getString(R.string.continue_watching_collection)
        // PAGE_SIZE equals NUMBER_OF_ITEMS_IN_WIDGET, so one page of three items is enough to
        // decide whether this collection fills the widget.
        var collection = getCollection(continueCollection)

        // if its items are fewer than NUMBER_OF_ITEMS_IN_WIDGET fetch the first NUMBER_OF_ITEMS_IN_WIDGET of the "series"
        if (collection.items.size < NUMBER_OF_ITEMS_IN_WIDGET) {
            // The series collection replaces the partial result entirely; items from the two
            // collections are never merged.
            collection = getCollection(SERIES)
        }

        // With no items the widgets are left unchanged, and the work still reports success.
        if (collection.items.isNotEmpty()) {
            // A missing id array means no widget is updated.
            val appWidgetIds = inputData.getIntArray(APP_WIDGET_IDS)
            populateCollectionWidget(collection, appWidgetIds)
        }
        return Result.success()
    }

    /**
     * Fetches a collection by name
     */
    private suspend fun getCollection(collectionName: String): Collection {
        return getCollectionUseCase(
            GetCollectionParams(collectionName, PAGE, PAGE_SIZE)
        ).extractData()
    }

    /**
     * Populates the Collection Widget with asset data
     *
     * @param collection collection to show in widget
     * @param appWidgetIds array of widget ids to populate
     */
    private suspend fun populateCollectionWidget(
        collection: Collection,
        appWidgetIds: IntArray?
    ) {
        val appWidgetManager = AppWidgetManager.getInstance(applicationContext)
        appWidgetIds?.forEach { appWidgetId ->
            val views = RemoteViews(applicationContext.packageName, R.layout.collection_widget)
            views.setTextViewText(R.id.collection_name, collection.title)
            collection.items.getOrNull(0)?.let { loadImageWithDeepLink(it, views, R.id.movie_1) }
            collection.items.getOrNull(1)?.let { loadImageWithDeepLink(it, views, R.id.movie_2) }
            collection.items.getOrNull(2)?.let { loadImageWithDeepLink(it, views, R.id.movie_3) }
            if (logoUrl?.isEmpty() == true) { // mgm plus logo can be empty
                views.setImageViewResource(R.id.mgm_plus_logo, R.mipmap.ic_launcher)
            } else {
                val mgmPlusLogoBitmap = getBitmapFromUrlAsync(logoUrl ?: "")
                views.setImageViewBitmap(R.id.mgm_plus_logo, mgmPlusLogoBitmap)
            }
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }

    /**
     * Loads an image from a URL into an ImageView and sets a deep link
     *
     * @param collectionItem collection item to load
     * @param remoteViews remote views to load the image into
     * @param imageView image view to load the image into
     */
    private suspend fun loadImageWithDeepLink(
        collectionItem: CollectionItem, remoteViews: RemoteViews, imageView: Int
    ) {
        val imageUrl = collectionItem.images.storyArt.image16By6.medium
        // RemoteViews cannot load a URL itself, so the image is fetched here and passed in as a
        // bitmap.
        val imageBitmap = getBitmapFromUrlAsync(imageUrl)
        remoteViews.setImageViewBitmap(imageView, imageBitmap)

        val intent = Intent(context, DeeplinkActivity::class.java).apply {
            // Needed because the activity is launched from the widget host rather than from an
            // activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            data = Uri.parse(collectionItem.playDeepLink)
            putExtra(PLAYED_FROM_WIDGET, true)
        }
        // All three images share request code 0, but their PendingIntents stay separate because
        // Intent matching includes the data URI.
        val pendingIntent = PendingIntent.getActivity(
            context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        remoteViews.setOnClickPendingIntent(imageView, pendingIntent)
    }

    /**
     * Loads the mgm logo from local storage
     */
    private suspend fun getLogoFromSettingsDataStore() {
        // Takes the current stored value and stops collecting; a null value or an empty flow
        // becomes an empty string, which selects the launcher icon.
        val logo: String? = settingsDataStore.getMgmPlusLogo().firstOrNull()
        logoUrl = logo ?: ""
    }

    /**
     * Gets a bitmap from a URL
     *
     * @param url url to get bitmap from
     * @return bitmap from url
     */
    private suspend fun getBitmapFromUrlAsync(url: String): Bitmap {
        val imageLoader = ImageLoader(context)
        val request = ImageRequest.Builder(context).data(url).build()
        val result = imageLoader.execute(request)
        return (result.drawable as? BitmapDrawable)?.bitmap
            ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }

    companion object {
        private const val APP_WIDGET_IDS = "appWidgetIds"
        private const val PLAYED_FROM_WIDGET = "playedFromWidget"
        private const val SERIES = "series"
        private const val PAGE = 1
        private const val PAGE_SIZE = 3
        private const val NUMBER_OF_ITEMS_IN_WIDGET = 3
    }
}
