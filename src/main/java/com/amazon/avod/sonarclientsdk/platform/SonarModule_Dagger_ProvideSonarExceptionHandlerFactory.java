/*
 * Builds a SonarExceptionHandler from the module, supplying it with configuration and a metric
 * reporter taken from two providers. get() asks both providers at call time, in that order, and
 * passes the results to the static helper. The helper delegates to the module and throws a
 * NullPointerException rather than returning null.
 */
package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface;
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler;
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarMetricReporter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SonarModule_Dagger_ProvideSonarExceptionHandlerFactory implements Factory<SonarExceptionHandler> {
	private final SonarModule_Dagger module;
	private final Provider<SonarConfigInterface> sonarConfigProvider;
	private final Provider<SonarMetricReporter> sonarMetricReporterProvider;

	public SonarModule_Dagger_ProvideSonarExceptionHandlerFactory(final SonarModule_Dagger module, final Provider<SonarConfigInterface> sonarConfigProvider, final Provider<SonarMetricReporter> sonarMetricReporterProvider) {
		this.module = module;
		this.sonarConfigProvider = sonarConfigProvider;
		this.sonarMetricReporterProvider = sonarMetricReporterProvider;
	}

	@Override
	public SonarExceptionHandler get() {
		// No handler is cached here, so each call fetches its inputs and asks the module anew.
		return provideSonarExceptionHandler(this.module, this.sonarConfigProvider.get(), this.sonarMetricReporterProvider.get());
	}

	public static SonarModule_Dagger_ProvideSonarExceptionHandlerFactory create(final SonarModule_Dagger module, final Provider<SonarConfigInterface> sonarConfigProvider, final Provider<SonarMetricReporter> sonarMetricReporterProvider) {
		return new SonarModule_Dagger_ProvideSonarExceptionHandlerFactory(module, sonarConfigProvider, sonarMetricReporterProvider);
	}

	public static SonarExceptionHandler provideSonarExceptionHandler(final SonarModule_Dagger module, final SonarConfigInterface sonarConfig, final SonarMetricReporter sonarMetricReporter) {
		// Callers that already hold the config and the reporter can use this directly and skip the
		// providers.
		return Preconditions.checkNotNullFromProvides(module.provideSonarExceptionHandler(sonarConfig, sonarMetricReporter));
	}
}
