/*
 * Hands out the module's ScheduledThreadPoolExecutor through get(), which forwards to the static
 * helper. The helper calls the module and fails with a NullPointerException if the module returns
 * null.
 */
package com.amazon.avod.sonarclientsdk.platform;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class SonarModule_Dagger_ProvideScheduledExecutorServiceFactory implements Factory<ScheduledThreadPoolExecutor> {
	private final SonarModule_Dagger module;

	public SonarModule_Dagger_ProvideScheduledExecutorServiceFactory(final SonarModule_Dagger module) {
		this.module = module;
	}

	@Override
	public ScheduledThreadPoolExecutor get() {
		// No instance is kept here; each call asks the module, so sharing one pool depends on what
		// the module returns.
		return provideScheduledExecutorService(this.module);
	}

	public static SonarModule_Dagger_ProvideScheduledExecutorServiceFactory create(final SonarModule_Dagger module) {
		return new SonarModule_Dagger_ProvideScheduledExecutorServiceFactory(module);
	}

	public static ScheduledThreadPoolExecutor provideScheduledExecutorService(final SonarModule_Dagger module) {
		return Preconditions.checkNotNullFromProvides(module.provideScheduledExecutorService());
	}
}
