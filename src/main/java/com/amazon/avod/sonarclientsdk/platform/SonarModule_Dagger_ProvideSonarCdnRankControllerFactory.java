/*
 * Produces a SonarCdnRankController by pulling a ServiceClient from its provider and passing it to
 * the module's provideSonarCdnRankController method. get() resolves the client at call time rather
 * than at construction, so the client is requested only when a controller is. The static helper
 * makes the module call and the null check.
 */
package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.http.ServiceClient;
import com.amazon.avod.sonarclientsdk.controller.SonarCdnRankController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SonarModule_Dagger_ProvideSonarCdnRankControllerFactory implements Factory<SonarCdnRankController> {
	private final SonarModule_Dagger module;
	private final Provider<ServiceClient> serviceClientProvider;

	public SonarModule_Dagger_ProvideSonarCdnRankControllerFactory(final SonarModule_Dagger module, final Provider<ServiceClient> serviceClientProvider) {
		this.module = module;
		this.serviceClientProvider = serviceClientProvider;
	}

	@Override
	public SonarCdnRankController get() {
		return provideSonarCdnRankController(this.module, this.serviceClientProvider.get());
	}

	public static SonarModule_Dagger_ProvideSonarCdnRankControllerFactory create(final SonarModule_Dagger module, final Provider<ServiceClient> serviceClientProvider) {
		return new SonarModule_Dagger_ProvideSonarCdnRankControllerFactory(module, serviceClientProvider);
	}

	public static SonarCdnRankController provideSonarCdnRankController(final SonarModule_Dagger module, final ServiceClient serviceClient) {
		// A null controller from the module ends in a NullPointerException here.
		return Preconditions.checkNotNullFromProvides(module.provideSonarCdnRankController(serviceClient));
	}
}
