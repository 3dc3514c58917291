/*
 * Assembles a SonarEventGeneratorController from five collaborators: configuration, the event bus,
 * the network property accessor, the exception handler and the device status reader. Each one
 * arrives through its own Provider, which is stored at construction and queried only when get()
 * runs. get() pulls one value from every provider and hands them, in that order, to the static
 * helper. The helper calls the module and rejects a null controller.
 */
package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface;
import com.amazon.avod.sonarclientsdk.eventgenerator.SonarEventGeneratorController;
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler;
import com.amazon.avod.sonarclientsdk.platform.thermal.DeviceStatusReader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SonarModule_Dagger_ProvideSonarEventGeneratorControllerFactory implements Factory<SonarEventGeneratorController> {
	private final SonarModule_Dagger module;
	/**
	 * The five providers match the module method's parameters one to one, and their order in get()
	 * and in the helper must stay aligned with it.
	 */
	private final Provider<SonarConfigInterface> sonarConfigProvider;
	private final Provider<SonarEventBus> sonarEventBusProvider;
	private final Provider<NetworkPropertyAccessor> networkPropertyAccessorProvider;
	private final Provider<SonarExceptionHandler> sonarExceptionHandlerProvider;
	private final Provider<DeviceStatusReader> deviceStatusReaderProvider;

	public SonarModule_Dagger_ProvideSonarEventGeneratorControllerFactory(final SonarModule_Dagger module, final Provider<SonarConfigInterface> sonarConfigProvider, final Provider<SonarEventBus> sonarEventBusProvider, final Provider<NetworkPropertyAccessor> networkPropertyAccessorProvider, final Provider<SonarExceptionHandler> sonarExceptionHandlerProvider, final Provider<DeviceStatusReader> deviceStatusReaderProvider) {
		this.module = module;
		this.sonarConfigProvider = sonarConfigProvider;
		this.sonarEventBusProvider = sonarEventBusProvider;
		this.networkPropertyAccessorProvider = networkPropertyAccessorProvider;
		this.sonarExceptionHandlerProvider = sonarExceptionHandlerProvider;
		this.deviceStatusReaderProvider = deviceStatusReaderProvider;
	}

	@Override
	public SonarEventGeneratorController get() {
		// Providers are queried left to right on every call, so a provider that builds new objects
		// yields fresh collaborators for each controller.
		return provideSonarEventGeneratorController(this.module, this.sonarConfigProvider.get(), this.sonarEventBusProvider.get(), this.networkPropertyAccessorProvider.get(), this.sonarExceptionHandlerProvider.get(), this.deviceStatusReaderProvider.get());
	}

	/**
	 * Gives the same result as the constructor; provider arguments must be passed in the same
	 * order as the fields.
	 */
	public static SonarModule_Dagger_ProvideSonarEventGeneratorControllerFactory create(final SonarModule_Dagger module, final Provider<SonarConfigInterface> sonarConfigProvider, final Provider<SonarEventBus> sonarEventBusProvider, final Provider<NetworkPropertyAccessor> networkPropertyAccessorProvider, final Provider<SonarExceptionHandler> sonarExceptionHandlerProvider, final Provider<DeviceStatusReader> deviceStatusReaderProvider) {
		return new SonarModule_Dagger_ProvideSonarEventGeneratorControllerFactory(module, sonarConfigProvider, sonarEventBusProvider, networkPropertyAccessorProvider, sonarExceptionHandlerProvider, deviceStatusReaderProvider);
	}

	public static SonarEventGeneratorController provideSonarEventGeneratorController(final SonarModule_Dagger module, final SonarConfigInterface sonarConfig, final SonarEventBus sonarEventBus, final NetworkPropertyAccessor networkPropertyAccessor, final SonarExceptionHandler sonarExceptionHandler, final DeviceStatusReader deviceStatusReader) {
		// Throws a NullPointerException when the module returns null, so callers never receive a
		// missing controller.
		return Preconditions.checkNotNullFromProvides(module.provideSonarEventGeneratorController(sonarConfig, sonarEventBus, networkPropertyAccessor, sonarExceptionHandler, deviceStatusReader));
	}
}
