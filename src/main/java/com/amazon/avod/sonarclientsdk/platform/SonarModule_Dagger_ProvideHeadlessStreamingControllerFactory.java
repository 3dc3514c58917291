/*
 * Lets Dagger obtain a HeadlessStreamingControllerInterface by calling the module's
 * provideHeadlessStreamingController method, with no other dependencies. The factory holds only
 * the module reference.
 */
package com.amazon.avod.sonarclientsdk.platform;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SonarModule_Dagger_ProvideHeadlessStreamingControllerFactory implements Factory<HeadlessStreamingControllerInterface> {
  private final SonarModule_Dagger module;

  public SonarModule_Dagger_ProvideHeadlessStreamingControllerFactory(SonarModule_Dagger module) {
    this.module = module;
  }

  @Override
  public HeadlessStreamingControllerInterface get() {
    return provideHeadlessStreamingController(module);
  }

  public static SonarModule_Dagger_ProvideHeadlessStreamingControllerFactory create(
      SonarModule_Dagger module) {
    return new SonarModule_Dagger_ProvideHeadlessStreamingControllerFactory(module);
  }

  public static HeadlessStreamingControllerInterface provideHeadlessStreamingController(
      SonarModule_Dagger module) {
    // The result is checked for null, and a null from the module throws NullPointerException
    // rather than reaching the consumer.
    return Preconditions.checkNotNullFromProvides(module.provideHeadlessStreamingController());
  }
}
