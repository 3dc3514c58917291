/*
 * Supplies the MediaComponent bound by QoSModule_Dagger.provideEventModelMediaComponent. Each get
 * pulls a QosEventModelMediaComponent from its provider and passes it through the module method.
 * The result is null-checked, so a null return fails at once rather than entering the component
 * set.
 */
package com.amazon.avod.qos;

import com.amazon.avod.media.framework.MediaComponent;
import com.amazon.avod.qos.internal.event.QosEventModelMediaComponent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The module and the provider are fixed at construction, and get delegates to the static provide
 * method.
 */
@SuppressWarnings("all")
public final class QoSModule_Dagger_ProvideEventModelMediaComponentFactory implements Factory<MediaComponent> {
  private final QoSModule_Dagger module;

  private final Provider<QosEventModelMediaComponent> eventModelMediaComponentProvider;

  public QoSModule_Dagger_ProvideEventModelMediaComponentFactory(QoSModule_Dagger module,
      Provider<QosEventModelMediaComponent> eventModelMediaComponentProvider) {
    this.module = module;
    this.eventModelMediaComponentProvider = eventModelMediaComponentProvider;
  }

  @Override
  public MediaComponent get() {
    // Calls the provider on every get, so whether instances are shared depends on how that
    // provider is scoped.
    return provideEventModelMediaComponent(module, eventModelMediaComponentProvider.get());
  }

  public static QoSModule_Dagger_ProvideEventModelMediaComponentFactory create(
      QoSModule_Dagger module,
      Provider<QosEventModelMediaComponent> eventModelMediaComponentProvider) {
    return new QoSModule_Dagger_ProvideEventModelMediaComponentFactory(module, eventModelMediaComponentProvider);
  }

  public static MediaComponent provideEventModelMediaComponent(QoSModule_Dagger instance,
      QosEventModelMediaComponent eventModelMediaComponent) {
    // Throws if the module method returns null, so callers never receive a null MediaComponent.
    return Preconditions.checkNotNullFromProvides(instance.provideEventModelMediaComponent(eventModelMediaComponent));
  }
}
