/*
 * Exposes the module's SonarEventBus. get() forwards to the static helper, which calls the module
 * and throws a NullPointerException if the bus comes back null.
 */
package com.amazon.avod.sonarclientsdk.platform;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SonarModule_Dagger_ProvideSonarEventBusFactory implements Factory<SonarEventBus> {
	private final SonarModule_Dagger module;

	public SonarModule_Dagger_ProvideSonarEventBusFactory(final SonarModule_Dagger module) {
		this.module = module;
	}

	@Override
	public SonarEventBus get() {
		// Each call reaches the module again; this factory holds no bus of its own.
		return provideSonarEventBus(this.module);
	}

	public static SonarModule_Dagger_ProvideSonarEventBusFactory create(final SonarModule_Dagger module) {
		return new SonarModule_Dagger_ProvideSonarEventBusFactory(module);
	}

	public static SonarEventBus provideSonarEventBus(final SonarModule_Dagger module) {
		return Preconditions.checkNotNullFromProvides(module.provideSonarEventBus());
	}
}
