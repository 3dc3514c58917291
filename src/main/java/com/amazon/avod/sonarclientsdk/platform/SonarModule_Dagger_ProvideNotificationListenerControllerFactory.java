/*
 * Lets Dagger obtain a SonarSDKEventListenerController by calling the module's
 * provideNotificationListenerController method. get() passes through the static helper and has no
 * dependencies of its own.
 */
package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.sonarclientsdk.notification.SonarSDKEventListenerController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SonarModule_Dagger_ProvideNotificationListenerControllerFactory implements Factory<SonarSDKEventListenerController> {
  private final SonarModule_Dagger module;

  public SonarModule_Dagger_ProvideNotificationListenerControllerFactory(
      SonarModule_Dagger module) {
    this.module = module;
  }

  @Override
  public SonarSDKEventListenerController get() {
    return provideNotificationListenerController(module);
  }

  public static SonarModule_Dagger_ProvideNotificationListenerControllerFactory create(
      SonarModule_Dagger module) {
    return new SonarModule_Dagger_ProvideNotificationListenerControllerFactory(module);
  }

  public static SonarSDKEventListenerController provideNotificationListenerController(
      SonarModule_Dagger module) {
    // A null result from the module throws NullPointerException. Each get() call reaches the
    // module again, so whether consumers share one controller depends on what the module returns.
    return Preconditions.checkNotNullFromProvides(module.provideNotificationListenerController());
  }
}
