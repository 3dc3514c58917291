/*
 * Supplies AdUriProxy instances through Dagger's Factory interface, built from four providers.
 * get() takes a fresh value from each provider on every call and passes the four values to
 * newInstance, which calls the AdUriProxy constructor in the same argument order. create is a
 * static way to build the factory from the same providers.
 */
package com.amazon.avod.media.ads.internal;

import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.media.playback.QOSCommunicationService;

import dagger.internal.Factory;

import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

public final class AdUriProxy_Factory implements Factory<AdUriProxy> {
  private final Provider<DownloadService> downloadServiceProvider;

  private final Provider<FileSystem> fileSystemProvider;

  private final Provider<ExecutorService> executorServiceProvider;

  private final Provider<QOSCommunicationService> qosCommunicationServiceProvider;

  public AdUriProxy_Factory(
      Provider<DownloadService> downloadServiceProvider,
      Provider<FileSystem> fileSystemProvider,
      Provider<ExecutorService> executorServiceProvider,
      Provider<QOSCommunicationService> qosCommunicationServiceProvider) {
    this.downloadServiceProvider = downloadServiceProvider;
    this.fileSystemProvider = fileSystemProvider;
    this.executorServiceProvider = executorServiceProvider;
    this.qosCommunicationServiceProvider = qosCommunicationServiceProvider;
  }

  @Override
  public AdUriProxy get() {
    // Each call builds a new AdUriProxy.
    return newInstance(downloadServiceProvider.get(), fileSystemProvider.get(), executorServiceProvider.get(), qosCommunicationServiceProvider.get());
  }

  public static AdUriProxy_Factory create(
      Provider<DownloadService> downloadServiceProvider,
      Provider<FileSystem> fileSystemProvider,
      Provider<ExecutorService> executorServiceProvider,
      Provider<QOSCommunicationService> qosCommunicationServiceProvider) {
    return new AdUriProxy_Factory(downloadServiceProvider, fileSystemProvider, executorServiceProvider, qosCommunicationServiceProvider);
  }

  /**
   * Lets callers that already have the four dependencies build an AdUriProxy without providers.
   */
  public static AdUriProxy newInstance(DownloadService downloadService, FileSystem fileSystem,
      ExecutorService executor, QOSCommunicationService qosCommunicationService) {
    return new AdUriProxy(downloadService, fileSystem, executor, qosCommunicationService);
  }
}
