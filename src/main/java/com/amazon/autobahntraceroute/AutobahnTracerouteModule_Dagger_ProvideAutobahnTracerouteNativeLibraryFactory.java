/*
 * Dagger factory that supplies a LoadableNativeLibrary through a held
 * AutobahnTracerouteModule_Dagger. The get method and the static provide method both call the
 * module's provide method, and that method builds a new library on every call, so each get returns
 * a new instance.
 */
package com.amazon.autobahntraceroute;

import com.amazon.avod.media.framework.libraries.LoadableNativeLibrary;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AutobahnTracerouteModule_Dagger_ProvideAutobahnTracerouteNativeLibraryFactory implements Factory<LoadableNativeLibrary> {
  private final AutobahnTracerouteModule_Dagger module;

  public AutobahnTracerouteModule_Dagger_ProvideAutobahnTracerouteNativeLibraryFactory(AutobahnTracerouteModule_Dagger module) {
    this.module = module;
  }

  @Override
  public LoadableNativeLibrary get() {
    return provideAutobahnTracerouteNativeLibrary(module);
  }

  public static AutobahnTracerouteModule_Dagger_ProvideAutobahnTracerouteNativeLibraryFactory create(AutobahnTracerouteModule_Dagger module) {
    return new AutobahnTracerouteModule_Dagger_ProvideAutobahnTracerouteNativeLibraryFactory(module);
  }

  public static LoadableNativeLibrary provideAutobahnTracerouteNativeLibrary(AutobahnTracerouteModule_Dagger instance) {
    // Throws instead of passing a null result from the module method into the binding.
    return Preconditions.checkNotNullFromProvides(instance.provideAutobahnTracerouteNativeLibrary());
  }
}
