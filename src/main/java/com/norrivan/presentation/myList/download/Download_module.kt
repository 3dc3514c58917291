/*
 * Wires the downloads feature into Koin: one view model, a list adapter, and singletons for use
 * cases, repositories, data sources, the platform download service and a media3 download stack.
 * Each `get()` is resolved by the parameter type it fills, so bindings can be declared in any
 * order. Most singletons are built lazily on first request and then shared, so one
 * `ReleaseOVXLicense` or `MediaVideoDownloader` serves every consumer. File locations come from
 * the two private helpers at the bottom, so every consumer of a folder receives the same path.
 */
package com.norrivan.presentation.myList.download

import android.app.DownloadManager
import android.content.Context
import android.os.Environment

import androidx.media3.database.DatabaseProvider
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache

import com.norrivan.data.core.MediaVideoDownloader
import com.norrivan.data.core.MediaVideoDownloaderImpl
import com.norrivan.data.repository.DownloadsDataRepository
import com.norrivan.data.repository.LicenseDataRepository
import com.norrivan.data.repository.OfflineDownloadEventDataRepository
import com.norrivan.data.repository.OfflineHeartbeatDBDataRepository
import com.norrivan.data.repository.UserAgentDataRepository
import com.norrivan.data.source.DownloadsDataSource
import com.norrivan.data.source.FileDownloadsDataSource
import com.norrivan.domain.di.UrlService
import com.norrivan.domain.repository.DownloadsRepository
import com.norrivan.domain.repository.LicenseRepository
import com.norrivan.domain.repository.OfflineDownloadEventRepository
import com.norrivan.domain.repository.OfflineHeartbeatDBRepository
import com.norrivan.domain.repository.UserAgentRepository
import com.norrivan.domain.useCase.DeleteAllDownloadedContent
import com.norrivan.domain.useCase.DeleteAllDownloadedContentImpl
import com.norrivan.domain.useCase.DeleteDownload
import com.norrivan.domain.useCase.DeleteDownloadImpl
import com.norrivan.domain.useCase.DeleteDownloadedSeries
import com.norrivan.domain.useCase.DeleteDownloadedSeriesImpl
import com.norrivan.domain.useCase.DownloadContent
import com.norrivan.domain.useCase.DownloadContentImpl
import com.norrivan.domain.useCase.DownloadOVXLicense
import com.norrivan.domain.useCase.DownloadSeriesPoster
import com.norrivan.domain.useCase.DownloadSeriesPosterImpl
import com.norrivan.domain.useCase.GetDownloads
import com.norrivan.domain.useCase.GetDownloadsImpl
import com.norrivan.domain.useCase.GetOVXAssets
import com.norrivan.domain.useCase.GetOVXAssetsImpl
import com.norrivan.domain.useCase.HandleDownloadsOnUserChanged
import com.norrivan.domain.useCase.HandleDownloadsOnUserChangedImpl
import com.norrivan.domain.useCase.MarkDownloadComplete
import com.norrivan.domain.useCase.MarkDownloadCompleteImpl
import com.norrivan.domain.useCase.ReleaseOVXLicense
import com.norrivan.domain.useCase.RenewLicense
import com.norrivan.domain.useCase.RenewLicenseImpl
import com.norrivan.domain.useCase.SyncDownloadEvents
import com.norrivan.domain.useCase.SyncDownloadEventsImpl
import com.norrivan.domain.useCase.UpdateDownloadedContentPlayhead
import com.norrivan.domain.useCase.UpdateDownloadedContentPlayheadImpl
import com.norrivan.domain.useCase.series.GetSeriesPoster
import com.norrivan.domain.useCase.series.GetSeriesPosterImpl
import com.norrivan.presentation.support.UrlServiceImpl

import java.io.File
import java.util.concurrent.Executors

import kotlinx.coroutines.Dispatchers

import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * A `single` yields one instance for the container's lifetime, while `factory` builds a new one on
 * each request.
 */
val downloadModule =
  module {
    viewModel {
      // Both folders are recomputed from the application context each time a view model is
      // created, and they match what the repositories receive because they come from the same
      // helpers.
      DownloadsViewModel(
        coroutineContext = Dispatchers.IO,
        downloadSeriesPoster = get(),
        getDownloads = get(),
        renewLicense = get(),
        internalFolder = getOVXDirPath(androidContext()),
        externalFolder = getMediaDownloadDirPath(androidContext()),
        deleteDownload = get(),
        mediaVideoDownloader = get(),
        deleteAllDownloadedContent = get(),
        deleteDownloadedSeries = get(),
        urlService = get(),
        getSeriesPoster = get(),
        trackDownloadEvent = get(),
        datadogLogger = get(),
        offlineHeartbeatDBRepository = get(),
        networkStatusTracker = get(),
        errorHandler = get(),
      )
    }

    // The older downloads screen's list (DownloadFragment).
    factory { DownloadsAdapter() }

    single<SyncDownloadEvents> {
      // This shares the single `ReleaseOVXLicense` instance that the delete use cases also use.
      SyncDownloadEventsImpl(
        getSession = get(),
        offlineDownloadEventsRepository = get(),
        releaseOVXLicense = get(),
      )
    }

    single<DownloadsRepository> {
      // The external folder here must match the view model's external folder; both call
      // `getMediaDownloadDirPath`, so changing that helper moves both.
      DownloadsDataRepository(
        externalFolder = getMediaDownloadDirPath(androidContext()),
        mediaVideoDownloader = get(),
        downloadsDataSource = get(),
      )
    }

    single<UpdateDownloadedContentPlayhead> {
      UpdateDownloadedContentPlayheadImpl(
        offlineHeartbeatDBRepository = get(),
        downloadRepository = get(),
        getUserStatus = get(),
      )
    }

    single<OfflineHeartbeatDBRepository> {
      // Both offline repositories take the same `dataDb` binding, so heartbeats and download
      // events are stored in one database instance.
      OfflineHeartbeatDBDataRepository(dataDb = get())
    }

    single<OfflineDownloadEventRepository> {
      OfflineDownloadEventDataRepository(dataDb = get())
    }

    single<DownloadOVXLicense> {
      // `get()` for `context` resolves to the application Context registered with Koin, the same
      // object `androidContext()` returns.
      DownloadOVXLicenseImpl(
        context = get(),
        userAgentRepository = get(),
      )
    }

    single<DownloadsDataSource> {
      // `downloadManager` is resolved by its parameter type; the platform
      // `android.app.DownloadManager` and the media3 `DownloadManager` below are bound as separate
      // types.
      FileDownloadsDataSource(
        downloadManager = get(),
        dataDb = get(),
        context = androidContext(),
      )
    }

    single<LicenseRepository> {
      LicenseDataRepository(
        epixApolloClient = get(),
      )
    }

    single<UserAgentRepository> {
      UserAgentDataRepository(
        context = androidContext(),
      )
    }

    // The `as` cast throws when resolving if the system service lookup returns null.
    single<DownloadManager> {
      (androidContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
    }

    single<DownloadContent> {
      // This shares `getOVXAssets` and `downloadOvxLicense` with `RenewLicenseImpl`, since both
      // are singletons.
      DownloadContentImpl(
        downloadRepository = get(),
        offlineHeartbeatDBRepository = get(),
        getOVXAssets = get(),
        downloadOvxLicense = get(),
        getUserStatus = get(),
        urlService = get(),
        getSession = get(),
      )
    }

    single<HandleDownloadsOnUserChanged> {
      // On a user change, this reaches the same `DeleteAllDownloadedContent` singleton used by the
      // view model.
      HandleDownloadsOnUserChangedImpl(
        settingsDataStore = get(),
        deleteAllDownloadedContent = get(),
        getSession = get(),
      )
    }

    single<RenewLicense> {
      RenewLicenseImpl(
        downloadRepository = get(),
        getOVXAssets = get(),
        downloadOVXLicense = get(),
        getSession = get(),
      )
    }

    // This is the same `UrlService` instance handed to the view model, `DownloadContent` and
    // `DownloadSeriesPoster`.
    single<UrlService> {
      UrlServiceImpl()
    }

    single<GetOVXAssets> {
      GetOVXAssetsImpl(
        movieRepository = get(),
        getSession = get(),
      )
    }

    single<GetOVXAssets> {
      GetOVXAssetsImpl(
        movieRepository = get(),
        getSession = get(),
      )
    }

    single<DeleteDownload> {
      DeleteDownloadImpl(
        downloadsRepository = get(),
        releaseOvxLicense = get(),
        getSession = get(),
      )
    }

    single<ReleaseOVXLicense> {
      // A single instance is consumed by the sync, single-delete, delete-all and series-delete use
      // cases.
      ReleaseOVXLicenseImpl(
        context = get(),
        licenseRepository = get(),
        datadogLogger = get(),
        offlineDownloadEventRepository = get(),
        getSession = get(),
      )
    }

    single<DeleteDownload> {
      DeleteDownloadImpl(
        downloadsRepository = get(),
        releaseOvxLicense = get(),
        getSession = get(),
      )
    }

    single<DownloadService> {
      // This combines deletion, listing and completion marking with status tracking and the
      // platform download service.
      DownloadServiceImpl(
        deleteDownload = get(),
        getDownloads = get(),
        markDownloadComplete = get(),
        downloadStatusService = get(),
        downloadManager = get(),
        errorHandler = get(),
        trackDownloadEvent = get(),
        context = androidContext(),
      )
    }

    single<MediaVideoDownloader> {
      // The view model and `DownloadsDataRepository` receive this same downloader instance.
      MediaVideoDownloaderImpl(
        context = androidContext(),
        downloadManager = get(),
        downloadsDataSource = get(),
      )
    }

    single<DeleteAllDownloadedContent> {
      DeleteAllDownloadedContentImpl(
        downloadsRepository = get(),
        releaseOVXLicense = get(),
        getSession = get(),
      )
    }

    single<DeleteDownloadedSeries> {
      DeleteDownloadedSeriesImpl(
        downloadsRepository = get(),
        releaseOVXLicense = get(),
        getSession = get(),
      )
    }

    single<GetDownloads> {
      // The positional `get()` is resolved from the constructor's single parameter type.
      GetDownloadsImpl(get())
    }

    single<MarkDownloadComplete> {
      MarkDownloadCompleteImpl(get())
    }

    single<DownloadStatusService> {
      DownloadStatusServiceImpl(get())
    }

    single<GetSeriesPoster> {
      GetSeriesPosterImpl(
        seriesRepository = get(),
        getSession = get(),
      )
    }

    single<DownloadSeriesPoster> {
      DownloadSeriesPosterImpl(
        downloadRepository = get(),
        urlService = get(),
        getSession = get(),
      )
    }

    single {
      // The cache built in the next definition is reused, so the download manager writes into
      // `media/downloads`.
      val cache = get<SimpleCache>()
      // The HTTP data source factory is created with default settings and serves as the upstream
      // source for downloaded bytes.
      val dataSourceFactory = DefaultHttpDataSource.Factory()

      // A fixed pool of five threads is handed to the media3 download manager, which runs its
      // download work on them.
      val downloadExecutor = Executors.newFixedThreadPool(5)
      // It is fully qualified to avoid a clash with the imported platform `DownloadManager`. The
      // second argument resolves to the `DatabaseProvider` binding, where media3 keeps its
      // download index.
      androidx.media3.exoplayer.offline.DownloadManager(
        androidContext(),
        get(),
        cache,
        dataSourceFactory,
        downloadExecutor,
      )
    }

    single {
      // The directory lives in internal app storage, and `mkdirs` creates any missing parents
      // before the cache opens it.
      val downloadContentDirectory = File(androidContext().filesDir, "media/downloads")
      if (!downloadContentDirectory.exists()) {
        downloadContentDirectory.mkdirs()
      }
      // `NoOpCacheEvictor` never evicts, so downloaded media stays until it is removed explicitly.
      // media3 allows only one `SimpleCache` per directory, which this `single` binding satisfies.
      SimpleCache(downloadContentDirectory, NoOpCacheEvictor(), get())
    }

    // The database provider is shared by the cache and the media3 download manager.
    single<DatabaseProvider> { StandaloneDatabaseProvider(androidContext()) }
  }

/**
 * This points to the app-specific external Movies directory; the empty child name leaves the path
 * equal to that directory.
 */
private fun getMediaDownloadDirPath(context: Context): File =
  File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "")

/**
 * This is the internal-storage folder passed to the view model as `internalFolder`.
 */
private fun getOVXDirPath(context: Context): File = File(context.filesDir, "OVX")
