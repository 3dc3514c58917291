/*
 * Builds a ProactiveReportController from the module, fetching the SonarEventBus it needs from an
 * injected provider. get() resolves the bus at call time and passes it to the static helper, which
 * delegates to the module and rejects a null result.
 */
package com.amazon.avod.sonarclientsdk.platform;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SonarModule_Dagger_ProvideProactiveReportControllerFactory implements Factory<ProactiveReportController> {
	private final SonarModule_Dagger module;
	private final Provider<SonarEventBus> sonarEventBusProvider;

	public SonarModule_Dagger_ProvideProactiveReportControllerFactory(final SonarModule_Dagger module, final Provider<SonarEventBus> sonarEventBusProvider) {
		this.module = module;
		this.sonarEventBusProvider = sonarEventBusProvider;
	}

	@Override
	public ProactiveReportController get() {
		// The event bus provider is asked on every get(), so whether controllers share one bus
		// depends on how that provider is scoped.
		return provideProactiveReportController(this.module, this.sonarEventBusProvider.get());
	}

	public static SonarModule_Dagger_ProvideProactiveReportControllerFactory create(final SonarModule_Dagger module, final Provider<SonarEventBus> sonarEventBusProvider) {
		return new SonarModule_Dagger_ProvideProactiveReportControllerFactory(module, sonarEventBusProvider);
	}

	public static ProactiveReportController provideProactiveReportController(final SonarModule_Dagger module, final SonarEventBus sonarEventBus) {
		return Preconditions.checkNotNullFromProvides(module.provideProactiveReportController(sonarEventBus));
	}
}
