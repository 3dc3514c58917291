/*
 * Assembles a MonitorController for Dagger from six dependencies: configuration, the event bus,
 * the conditions processor provider, the actions processor, the reporter and the exception
 * handler. The constructor and create() only keep the module and the providers. Each get()
 * resolves all six providers and then calls the module's provideMonitorController method with
 * them. Nothing is cached here, so each call may yield a new controller unless the providers or
 * the module return shared objects. The static helper accepts already resolved dependencies for
 * callers that bypass the providers.
 */
package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.sonarclientsdk.condition.ConditionsProcessorProvider;
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface;
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler;
import com.amazon.avod.sonarclientsdk.monitor.MonitorController;
import com.amazon.avod.sonarclientsdk.monitor.active.ActionsProcessor;
import com.amazon.avod.sonarclientsdk.report.SonarReporter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SonarModule_Dagger_ProvideMonitorControllerFactory implements Factory<MonitorController> {
  private final SonarModule_Dagger module;

  private final Provider<SonarConfigInterface> sonarConfigProvider;

  private final Provider<SonarEventBus> sonarEventBusProvider;

  /**
   * A provider of a ConditionsProcessorProvider, not the processor itself. The value fetched from
   * it is passed on unchanged.
   */
  private final Provider<ConditionsProcessorProvider> conditionsProcessorProvider;

  private final Provider<ActionsProcessor> actionsProcessorProvider;

  private final Provider<SonarReporter> sonarReporterProvider;

  private final Provider<SonarExceptionHandler> sonarExceptionHandlerProvider;

  public SonarModule_Dagger_ProvideMonitorControllerFactory(SonarModule_Dagger module,
      Provider<SonarConfigInterface> sonarConfigProvider,
      Provider<SonarEventBus> sonarEventBusProvider,
      Provider<ConditionsProcessorProvider> conditionsProcessorProvider,
      Provider<ActionsProcessor> actionsProcessorProvider,
      Provider<SonarReporter> sonarReporterProvider,
      Provider<SonarExceptionHandler> sonarExceptionHandlerProvider) {
    this.module = module;
    this.sonarConfigProvider = sonarConfigProvider;
    this.sonarEventBusProvider = sonarEventBusProvider;
    this.conditionsProcessorProvider = conditionsProcessorProvider;
    this.actionsProcessorProvider = actionsProcessorProvider;
    this.sonarReporterProvider = sonarReporterProvider;
    this.sonarExceptionHandlerProvider = sonarExceptionHandlerProvider;
  }

  @Override
  public MonitorController get() {
    // Java evaluates these arguments left to right, so the providers are called in field order,
    // from the config to the exception handler. An exception from any of them prevents the module
    // call.
    return provideMonitorController(module, sonarConfigProvider.get(), sonarEventBusProvider.get(), conditionsProcessorProvider.get(), actionsProcessorProvider.get(), sonarReporterProvider.get(), sonarExceptionHandlerProvider.get());
  }

  public static SonarModule_Dagger_ProvideMonitorControllerFactory create(SonarModule_Dagger module,
      Provider<SonarConfigInterface> sonarConfigProvider,
      Provider<SonarEventBus> sonarEventBusProvider,
      Provider<ConditionsProcessorProvider> conditionsProcessorProvider,
      Provider<ActionsProcessor> actionsProcessorProvider,
      Provider<SonarReporter> sonarReporterProvider,
      Provider<SonarExceptionHandler> sonarExceptionHandlerProvider) {
    // Has the same effect as the constructor, so the argument order must match it.
    return new SonarModule_Dagger_ProvideMonitorControllerFactory(module, sonarConfigProvider, sonarEventBusProvider, conditionsProcessorProvider, actionsProcessorProvider, sonarReporterProvider, sonarExceptionHandlerProvider);
  }

  public static MonitorController provideMonitorController(SonarModule_Dagger instance,
      SonarConfigInterface sonarConfig, SonarEventBus sonarEventBus,
      ConditionsProcessorProvider conditionsProcessorProvider,
      ActionsProcessor actionsProcessor, SonarReporter sonarReporter,
      SonarExceptionHandler sonarExceptionHandler) {
    // Fails with NullPointerException if the module returns null, so a controller handed out by
    // this factory is never null.
    return Preconditions.checkNotNullFromProvides(instance.provideMonitorController(sonarConfig, sonarEventBus, conditionsProcessorProvider, actionsProcessor, sonarReporter, sonarExceptionHandler));
  }
}
