/*
 * Builds CompositeContentSessionFactory objects for Dagger from five providers. get pulls one
 * value from each provider on every call and hands them to newInstance, which calls the injected
 * constructor. That constructor adds AVODServiceConfig.getInstance() itself, so the config has no
 * provider here. create and the public constructor only store the providers; none is queried until
 * get runs.
 */
package com.amazon.avod.content;

import com.amazon.avod.media.service.playbackoptimizationservice.DefaultHeuristicsConfigurationSynchronizer;
import com.amazon.avod.smoothstream.DashContentSessionFactory;
import com.amazon.avod.smoothstream.DashDownloadContentSessionFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each provider field feeds exactly one parameter of the composite's injected constructor, matched
 * by type.
 */
public final class CompositeContentSessionFactory_Factory implements Factory<CompositeContentSessionFactory> {
  private final Provider<DashContentSessionFactory> dashContentSessionFactoryProvider;

  private final Provider<DashMiyagiContentSessionFactory> dashMiyagiContentSessionFactoryProvider;

  private final Provider<SmoothStreamingDashHeuristicsContentSesionFactory> smoothStreamingDashHeuristicsContentSessionFactoryProvider;

  private final Provider<DashDownloadContentSessionFactory> dashDownloadContentSessionFactoryProvider;

  private final Provider<DefaultHeuristicsConfigurationSynchronizer> defaultHeuristicsConfigurationSynchronizerProvider;

  public CompositeContentSessionFactory_Factory(
      Provider<DashContentSessionFactory> dashContentSessionFactoryProvider,
      Provider<DashMiyagiContentSessionFactory> dashMiyagiContentSessionFactoryProvider,
      Provider<SmoothStreamingDashHeuristicsContentSesionFactory> smoothStreamingDashHeuristicsContentSessionFactoryProvider,
      Provider<DashDownloadContentSessionFactory> dashDownloadContentSessionFactoryProvider,
      Provider<DefaultHeuristicsConfigurationSynchronizer> defaultHeuristicsConfigurationSynchronizerProvider) {
    // Providers are stored as given; a null provider goes unnoticed until get dereferences it.
    this.dashContentSessionFactoryProvider = dashContentSessionFactoryProvider;
    this.dashMiyagiContentSessionFactoryProvider = dashMiyagiContentSessionFactoryProvider;
    this.smoothStreamingDashHeuristicsContentSessionFactoryProvider = smoothStreamingDashHeuristicsContentSessionFactoryProvider;
    this.dashDownloadContentSessionFactoryProvider = dashDownloadContentSessionFactoryProvider;
    this.defaultHeuristicsConfigurationSynchronizerProvider = defaultHeuristicsConfigurationSynchronizerProvider;
  }

  /**
   * Nothing is cached here: each call to get asks all five providers again and builds a new
   * composite.
   */
  @Override
  public CompositeContentSessionFactory get() {
    return newInstance(dashContentSessionFactoryProvider.get(), dashMiyagiContentSessionFactoryProvider.get(), smoothStreamingDashHeuristicsContentSessionFactoryProvider.get(), dashDownloadContentSessionFactoryProvider.get(), defaultHeuristicsConfigurationSynchronizerProvider.get());
  }

  /**
   * Static counterpart to the constructor; it only wraps the providers and queries none of them.
   */
  public static CompositeContentSessionFactory_Factory create(
      Provider<DashContentSessionFactory> dashContentSessionFactoryProvider,
      Provider<DashMiyagiContentSessionFactory> dashMiyagiContentSessionFactoryProvider,
      Provider<SmoothStreamingDashHeuristicsContentSesionFactory> smoothStreamingDashHeuristicsContentSessionFactoryProvider,
      Provider<DashDownloadContentSessionFactory> dashDownloadContentSessionFactoryProvider,
      Provider<DefaultHeuristicsConfigurationSynchronizer> defaultHeuristicsConfigurationSynchronizerProvider) {
    return new CompositeContentSessionFactory_Factory(dashContentSessionFactoryProvider, dashMiyagiContentSessionFactoryProvider, smoothStreamingDashHeuristicsContentSessionFactoryProvider, dashDownloadContentSessionFactoryProvider, defaultHeuristicsConfigurationSynchronizerProvider);
  }

  /**
   * Builds a composite directly from ready instances without providers; the Miyagi decision is
   * still deferred until sessions are requested, because the constructor only stores its
   * arguments.
   */
  public static CompositeContentSessionFactory newInstance(
      DashContentSessionFactory dashSessionFactory,
      DashMiyagiContentSessionFactory dashMiyagiContentSessionFactory,
      SmoothStreamingDashHeuristicsContentSesionFactory smoothStreamingDashHeuristicsContentSessionFactory,
      DashDownloadContentSessionFactory dashDownloadContentSessionFactory,
      DefaultHeuristicsConfigurationSynchronizer defaultHeuristicsConfigurationSynchronizer) {
    return new CompositeContentSessionFactory(dashSessionFactory, dashMiyagiContentSessionFactory, smoothStreamingDashHeuristicsContentSessionFactory, dashDownloadContentSessionFactory, defaultHeuristicsConfigurationSynchronizer);
  }
}
