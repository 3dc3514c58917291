/*
 * Supplies a DeviceStatusReader by delegating to the module's providePowerManagerStatusReader
 * method. get() routes through the static helper, so callers that hold only a module get the same
 * null check. Nothing is cached, so each get() asks the module again.
 */
package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.sonarclientsdk.platform.thermal.DeviceStatusReader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SonarModule_Dagger_ProvidePowerManagerStatusReaderFactory implements Factory<DeviceStatusReader> {
	private final SonarModule_Dagger module;

	public SonarModule_Dagger_ProvidePowerManagerStatusReaderFactory(final SonarModule_Dagger module) {
		this.module = module;
	}

	@Override
	public DeviceStatusReader get() {
		return providePowerManagerStatusReader(this.module);
	}

	public static SonarModule_Dagger_ProvidePowerManagerStatusReaderFactory create(final SonarModule_Dagger module) {
		return new SonarModule_Dagger_ProvidePowerManagerStatusReaderFactory(module);
	}

	public static DeviceStatusReader providePowerManagerStatusReader(final SonarModule_Dagger module) {
		// Throws a NullPointerException if the module method returns null, rather than handing
		// null to dependents.
		return Preconditions.checkNotNullFromProvides(module.providePowerManagerStatusReader());
	}
}
