/*
 * Supplies the ServiceClient from the module. get() forwards to the static helper, which calls the
 * module method and throws a NullPointerException instead of returning null.
 */
package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.http.ServiceClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SonarModule_Dagger_ProvideServiceClientFactory implements Factory<ServiceClient> {
	private final SonarModule_Dagger module;

	public SonarModule_Dagger_ProvideServiceClientFactory(final SonarModule_Dagger module) {
		this.module = module;
	}

	@Override
	public ServiceClient get() {
		return provideServiceClient(this.module);
	}

	public static SonarModule_Dagger_ProvideServiceClientFactory create(final SonarModule_Dagger module) {
		return new SonarModule_Dagger_ProvideServiceClientFactory(module);
	}

	public static ServiceClient provideServiceClient(final SonarModule_Dagger module) {
		// The static form lets a caller that already has a module obtain the checked value without
		// building a factory.
		return Preconditions.checkNotNullFromProvides(module.provideServiceClient());
	}
}
