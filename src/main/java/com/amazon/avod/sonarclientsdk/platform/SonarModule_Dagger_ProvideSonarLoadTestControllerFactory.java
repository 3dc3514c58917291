/*
 * Supplies a SonarLoadTestController that the module builds from a
 * HeadlessStreamingControllerInterface. That dependency is pulled from a provider only when get()
 * runs. The static helper makes the module call and turns a null result into a
 * NullPointerException.
 */
package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.sonarclientsdk.loadtest.SonarLoadTestController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SonarModule_Dagger_ProvideSonarLoadTestControllerFactory implements Factory<SonarLoadTestController> {
	private final SonarModule_Dagger module;
	/**
	 * Typed against the interface, so any implementation bound to it can be injected without
	 * touching this class.
	 */
	private final Provider<HeadlessStreamingControllerInterface> headlessStreamingControllerProvider;

	public SonarModule_Dagger_ProvideSonarLoadTestControllerFactory(final SonarModule_Dagger module, final Provider<HeadlessStreamingControllerInterface> headlessStreamingControllerProvider) {
		this.module = module;
		this.headlessStreamingControllerProvider = headlessStreamingControllerProvider;
	}

	@Override
	public SonarLoadTestController get() {
		// The headless streaming controller is fetched on each call, so its lifetime follows the
		// provider's scoping.
		return provideSonarLoadTestController(this.module, this.headlessStreamingControllerProvider.get());
	}

	public static SonarModule_Dagger_ProvideSonarLoadTestControllerFactory create(final SonarModule_Dagger module, final Provider<HeadlessStreamingControllerInterface> headlessStreamingControllerProvider) {
		return new SonarModule_Dagger_ProvideSonarLoadTestControllerFactory(module, headlessStreamingControllerProvider);
	}

	public static SonarLoadTestController provideSonarLoadTestController(final SonarModule_Dagger module, final HeadlessStreamingControllerInterface headlessStreamingController) {
		return Preconditions.checkNotNullFromProvides(module.provideSonarLoadTestController(headlessStreamingController));
	}
}
