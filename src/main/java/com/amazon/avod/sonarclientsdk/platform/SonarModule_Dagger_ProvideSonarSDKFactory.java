/*
 * Builds the SonarClientSDK by collecting a value from each of seventeen providers and passing
 * them to provideSonarSDK on the held SonarModule_Dagger. The constructor and the static create
 * only store the providers; nothing is resolved until get. Each get calls every provider once, in
 * the fixed parameter order, and then hands off to the static provideSonarSDK. That static method
 * can also be called directly with ready-made values, and it rejects a null result from the module
 * through checkNotNullFromProvides.
 */
package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.sonarclientsdk.SonarClientSDK;
import com.amazon.avod.sonarclientsdk.bootstrap.BootstrapController;
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface;
import com.amazon.avod.sonarclientsdk.controller.SonarCdnRankController;
import com.amazon.avod.sonarclientsdk.controller.SonarObservationController;
import com.amazon.avod.sonarclientsdk.database.SqlLiteSonarCustomerFeedbackDAO;
import com.amazon.avod.sonarclientsdk.database.SqlLiteSonarReporterDAO;
import com.amazon.avod.sonarclientsdk.eventgenerator.SonarEventGeneratorController;
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler;
import com.amazon.avod.sonarclientsdk.feedback.SonarFeedbackReporter;
import com.amazon.avod.sonarclientsdk.loadtest.SonarLoadTestController;
import com.amazon.avod.sonarclientsdk.monitor.MonitorController;
import com.amazon.avod.sonarclientsdk.notification.SonarSDKEventListenerController;
import com.amazon.avod.sonarclientsdk.platform.thermal.DeviceStatusReader;
import com.amazon.avod.sonarclientsdk.report.SonarReporter;
import com.amazon.avod.sonarclientsdk.troubleshooting.TroubleshootingResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for SonarClientSDK: asks the module's provideSonarSDK with the values of its providers.
 */
public final class SonarModule_Dagger_ProvideSonarSDKFactory implements Factory<SonarClientSDK> {
  /**
   * The module whose provideSonarSDK builds the SDK; it is not null-checked here, so a null module
   * fails only when get runs.
   */
  private final SonarModule_Dagger module;
  private final Provider<SonarConfigInterface> sonarConfigProvider;
  private final Provider<SonarEventBus> sonarEventBusProvider;
  private final Provider<SonarLoadTestController> sonarLoadTestControllerProvider;
  private final Provider<BootstrapController> bootstrapControllerProvider;
  /**
   * ProactiveReportController is used without an import, so it resolves within this same package.
   */
  private final Provider<ProactiveReportController> proactiveReportControllerProvider;
  private final Provider<MonitorController> monitorControllerProvider;
  /**
   * Supplies the SonarReporter passed as the sonarReportController argument.
   */
  private final Provider<SonarReporter> sonarReportControllerProvider;
  private final Provider<SonarFeedbackReporter> sonarFeedbackReporterProvider;
  private final Provider<SonarSDKEventListenerController> notificationListenerControllerProvider;
  private final Provider<TroubleshootingResolver> troubleshootingResolverProvider;
  private final Provider<SonarEventGeneratorController> sonarEventGeneratorControllerProvider;
  /**
   * Supplies the SqlLiteSonarReporterDAO passed as the sqlLiteSonarReportsDAO argument.
   */
  private final Provider<SqlLiteSonarReporterDAO> sqlLiteSonarReportsDAOProvider;
  private final Provider<SqlLiteSonarCustomerFeedbackDAO> sqlLiteSonarCustomerFeedbackDAOProvider;
  private final Provider<SonarExceptionHandler> sonarExceptionHandlerProvider;
  /**
   * Supplies the DeviceStatusReader passed as the powerManagerStatusReader argument.
   */
  private final Provider<DeviceStatusReader> powerManagerStatusReaderProvider;
  private final Provider<SonarObservationController> sonarObservationControllerProvider;
  private final Provider<SonarCdnRankController> sonarCdnRankControllerProvider;

  /**
   * Stores the module and all seventeen providers without calling any of them, so building the
   * factory creates none of the dependencies and checks none of them for null.
   */
  public SonarModule_Dagger_ProvideSonarSDKFactory(SonarModule_Dagger module, Provider<SonarConfigInterface> sonarConfigProvider, Provider<SonarEventBus> sonarEventBusProvider, Provider<SonarLoadTestController> sonarLoadTestControllerProvider, Provider<BootstrapController> bootstrapControllerProvider, Provider<ProactiveReportController> proactiveReportControllerProvider, Provider<MonitorController> monitorControllerProvider, Provider<SonarReporter> sonarReportControllerProvider, Provider<SonarFeedbackReporter> sonarFeedbackReporterProvider, Provider<SonarSDKEventListenerController> notificationListenerControllerProvider, Provider<TroubleshootingResolver> troubleshootingResolverProvider, Provider<SonarEventGeneratorController> sonarEventGeneratorControllerProvider, Provider<SqlLiteSonarReporterDAO> sqlLiteSonarReportsDAOProvider, Provider<SqlLiteSonarCustomerFeedbackDAO> sqlLiteSonarCustomerFeedbackDAOProvider, Provider<SonarExceptionHandler> sonarExceptionHandlerProvider, Provider<DeviceStatusReader> powerManagerStatusReaderProvider, Provider<SonarObservationController> sonarObservationControllerProvider, Provider<SonarCdnRankController> sonarCdnRankControllerProvider) {
    this.module = module;
    this.sonarConfigProvider = sonarConfigProvider;
    this.sonarEventBusProvider = sonarEventBusProvider;
    this.sonarLoadTestControllerProvider = sonarLoadTestControllerProvider;
    this.bootstrapControllerProvider = bootstrapControllerProvider;
    this.proactiveReportControllerProvider = proactiveReportControllerProvider;
    this.monitorControllerProvider = monitorControllerProvider;
    this.sonarReportControllerProvider = sonarReportControllerProvider;
    this.sonarFeedbackReporterProvider = sonarFeedbackReporterProvider;
    this.notificationListenerControllerProvider = notificationListenerControllerProvider;
    this.troubleshootingResolverProvider = troubleshootingResolverProvider;
    this.sonarEventGeneratorControllerProvider = sonarEventGeneratorControllerProvider;
    this.sqlLiteSonarReportsDAOProvider = sqlLiteSonarReportsDAOProvider;
    this.sqlLiteSonarCustomerFeedbackDAOProvider = sqlLiteSonarCustomerFeedbackDAOProvider;
    this.sonarExceptionHandlerProvider = sonarExceptionHandlerProvider;
    this.powerManagerStatusReaderProvider = powerManagerStatusReaderProvider;
    this.sonarObservationControllerProvider = sonarObservationControllerProvider;
    this.sonarCdnRankControllerProvider = sonarCdnRankControllerProvider;
  }

  @Override
  public SonarClientSDK get() {
    // Providers are called left to right in the order of provideSonarSDK's parameters. If one
    // throws, the later ones are not called and no SDK is built. The factory caches nothing, so
    // every get resolves all providers and calls the module method again.
    return provideSonarSDK(module, sonarConfigProvider.get(), sonarEventBusProvider.get(), sonarLoadTestControllerProvider.get(), bootstrapControllerProvider.get(), proactiveReportControllerProvider.get(), monitorControllerProvider.get(), sonarReportControllerProvider.get(), sonarFeedbackReporterProvider.get(), notificationListenerControllerProvider.get(), troubleshootingResolverProvider.get(), sonarEventGeneratorControllerProvider.get(), sqlLiteSonarReportsDAOProvider.get(), sqlLiteSonarCustomerFeedbackDAOProvider.get(), sonarExceptionHandlerProvider.get(), powerManagerStatusReaderProvider.get(), sonarObservationControllerProvider.get(), sonarCdnRankControllerProvider.get());
  }

  /**
   * Static counterpart of the constructor, with the same parameter order. All parameters have
   * distinct types, so a misordered argument fails to compile rather than wiring the wrong
   * dependency.
   */
  public static SonarModule_Dagger_ProvideSonarSDKFactory create(SonarModule_Dagger module, Provider<SonarConfigInterface> sonarConfigProvider, Provider<SonarEventBus> sonarEventBusProvider, Provider<SonarLoadTestController> sonarLoadTestControllerProvider, Provider<BootstrapController> bootstrapControllerProvider, Provider<ProactiveReportController> proactiveReportControllerProvider, Provider<MonitorController> monitorControllerProvider, Provider<SonarReporter> sonarReportControllerProvider, Provider<SonarFeedbackReporter> sonarFeedbackReporterProvider, Provider<SonarSDKEventListenerController> notificationListenerControllerProvider, Provider<TroubleshootingResolver> troubleshootingResolverProvider, Provider<SonarEventGeneratorController> sonarEventGeneratorControllerProvider, Provider<SqlLiteSonarReporterDAO> sqlLiteSonarReportsDAOProvider, Provider<SqlLiteSonarCustomerFeedbackDAO> sqlLiteSonarCustomerFeedbackDAOProvider, Provider<SonarExceptionHandler> sonarExceptionHandlerProvider, Provider<DeviceStatusReader> powerManagerStatusReaderProvider, Provider<SonarObservationController> sonarObservationControllerProvider, Provider<SonarCdnRankController> sonarCdnRankControllerProvider) {
    return new SonarModule_Dagger_ProvideSonarSDKFactory(module, sonarConfigProvider, sonarEventBusProvider, sonarLoadTestControllerProvider, bootstrapControllerProvider, proactiveReportControllerProvider, monitorControllerProvider, sonarReportControllerProvider, sonarFeedbackReporterProvider, notificationListenerControllerProvider, troubleshootingResolverProvider, sonarEventGeneratorControllerProvider, sqlLiteSonarReportsDAOProvider, sqlLiteSonarCustomerFeedbackDAOProvider, sonarExceptionHandlerProvider, powerManagerStatusReaderProvider, sonarObservationControllerProvider, sonarCdnRankControllerProvider);
  }

  /**
   * Works without a factory instance: it passes its arguments unchanged to module.provideSonarSDK
   * and throws NullPointerException if the module returns null, so callers of get never receive
   * null.
   */
  public static SonarClientSDK provideSonarSDK(SonarModule_Dagger module, SonarConfigInterface sonarConfig, SonarEventBus sonarEventBus, SonarLoadTestController sonarLoadTestController, BootstrapController bootstrapController, ProactiveReportController proactiveReportController, MonitorController monitorController, SonarReporter sonarReportController, SonarFeedbackReporter sonarFeedbackReporter, SonarSDKEventListenerController notificationListenerController, TroubleshootingResolver troubleshootingResolver, SonarEventGeneratorController sonarEventGeneratorController, SqlLiteSonarReporterDAO sqlLiteSonarReportsDAO, SqlLiteSonarCustomerFeedbackDAO sqlLiteSonarCustomerFeedbackDAO, SonarExceptionHandler sonarExceptionHandler, DeviceStatusReader powerManagerStatusReader, SonarObservationController sonarObservationController, SonarCdnRankController sonarCdnRankController) {
    return Preconditions.checkNotNullFromProvides(module.provideSonarSDK(sonarConfig, sonarEventBus, sonarLoadTestController, bootstrapController, proactiveReportController, monitorController, sonarReportController, sonarFeedbackReporter, notificationListenerController, troubleshootingResolver, sonarEventGeneratorController, sqlLiteSonarReportsDAO, sqlLiteSonarCustomerFeedbackDAO, sonarExceptionHandler, powerManagerStatusReader, sonarObservationController, sonarCdnRankController));
  }
}
