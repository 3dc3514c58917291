/*
 * Builds a TelemetryBootstrapBridge by asking a Provider for a ScheduledExecutorService and
 * handing it to the module's provideTelemetryBootstrapBridge method. The executor provider is
 * asked again on every get(), so the bridge receives whatever instance that provider yields at
 * call time.
 */
package com.amazon.avod.media.events.dagger;

import com.amazon.avod.media.events.TelemetryBootstrapBridge;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MediaEventModule_Dagger_ProvideTelemetryBootstrapBridgeFactory implements Factory<TelemetryBootstrapBridge> {
  private final MediaEventModule_Dagger module;

  private final Provider<ScheduledExecutorService> executorServiceProvider;

  public MediaEventModule_Dagger_ProvideTelemetryBootstrapBridgeFactory(
      MediaEventModule_Dagger module,
      Provider<ScheduledExecutorService> executorServiceProvider) {
    this.module = module;
    this.executorServiceProvider = executorServiceProvider;
  }

  @Override
  public TelemetryBootstrapBridge get() {
    // The executor is fetched before the module call, so a failing executor provider stops the
    // bridge from being built.
    return provideTelemetryBootstrapBridge(module, executorServiceProvider.get());
  }

  public static MediaEventModule_Dagger_ProvideTelemetryBootstrapBridgeFactory create(
      MediaEventModule_Dagger module,
      Provider<ScheduledExecutorService> executorServiceProvider) {
    return new MediaEventModule_Dagger_ProvideTelemetryBootstrapBridgeFactory(module, executorServiceProvider);
  }

  public static TelemetryBootstrapBridge provideTelemetryBootstrapBridge(
      MediaEventModule_Dagger instance, ScheduledExecutorService executorService) {
    // A null bridge from the module fails here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideTelemetryBootstrapBridge(executorService));
  }
}
