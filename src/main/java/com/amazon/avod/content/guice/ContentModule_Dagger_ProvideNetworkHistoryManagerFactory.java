/*
 * Supplies the NetworkHistoryManager interface by taking a MultiNetworkHistoryManager from its
 * provider and passing it through the module, which returns it unchanged.
 */
package com.amazon.avod.content.guice;

import com.amazon.avod.media.framework.network.MultiNetworkHistoryManager;
import com.amazon.avod.media.framework.network.NetworkHistoryManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContentModule_Dagger_ProvideNetworkHistoryManagerFactory implements Factory<NetworkHistoryManager> {
  private final ContentModule_Dagger module;

  /**
   * The concrete manager is taken from this provider on each get() call.
   */
  private final Provider<MultiNetworkHistoryManager> managerProvider;

  public ContentModule_Dagger_ProvideNetworkHistoryManagerFactory(
      ContentModule_Dagger module,
      Provider<MultiNetworkHistoryManager> managerProvider) {
    this.module = module;
    this.managerProvider = managerProvider;
  }

  @Override
  public NetworkHistoryManager get() {
    // No instance is stored here, so repeated calls return the same manager only if
    // managerProvider always does.
    return provideNetworkHistoryManager(module, managerProvider.get());
  }

  public static ContentModule_Dagger_ProvideNetworkHistoryManagerFactory create(
      ContentModule_Dagger module,
      Provider<MultiNetworkHistoryManager> managerProvider) {
    return new ContentModule_Dagger_ProvideNetworkHistoryManagerFactory(module, managerProvider);
  }

  public static NetworkHistoryManager provideNetworkHistoryManager(
      ContentModule_Dagger instance, MultiNetworkHistoryManager multiNetworkHistoryManager) {
    // checkNotNullFromProvides turns a null from the module method into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideNetworkHistoryManager(multiNetworkHistoryManager));
  }
}
