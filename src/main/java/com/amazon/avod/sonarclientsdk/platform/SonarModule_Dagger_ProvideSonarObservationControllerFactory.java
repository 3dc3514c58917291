/*
 * Returns the module's SonarObservationController. get() forwards to the static helper, which
 * calls the module and throws a NullPointerException when the result is null.
 */
package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.sonarclientsdk.controller.SonarObservationController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SonarModule_Dagger_ProvideSonarObservationControllerFactory implements Factory<SonarObservationController> {
	private final SonarModule_Dagger module;

	public SonarModule_Dagger_ProvideSonarObservationControllerFactory(final SonarModule_Dagger module) {
		this.module = module;
	}

	@Override
	public SonarObservationController get() {
		return provideSonarObservationController(this.module);
	}

	public static SonarModule_Dagger_ProvideSonarObservationControllerFactory create(final SonarModule_Dagger module) {
		return new SonarModule_Dagger_ProvideSonarObservationControllerFactory(module);
	}

	public static SonarObservationController provideSonarObservationController(final SonarModule_Dagger module) {
		// The module method needs no other dependencies, so this takes only the module, and
		// nothing is cached between calls.
		return Preconditions.checkNotNullFromProvides(module.provideSonarObservationController());
	}
}
