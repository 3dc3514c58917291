/*
 * Dagger factory for MediaEventsDBOSupplier. get() resolves the Context and calls the module's
 * provideDBOpenHelperSupplier. That method waits on the extensions' initialization, so get()
 * cannot return before that wait returns.
 */
package com.amazon.avod.media.events.dagger;

import android.content.Context;

import com.amazon.avod.media.events.MediaEventsDBOSupplier;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MediaEventModule_Dagger_ProvideDBOpenHelperSupplierFactory implements Factory<MediaEventsDBOSupplier> {
    private final Provider<Context> contextProvider;
    private final MediaEventModule_Dagger module;

    public MediaEventModule_Dagger_ProvideDBOpenHelperSupplierFactory(MediaEventModule_Dagger module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public MediaEventsDBOSupplier get() {
        // The wait in the module runs on whichever thread calls get().
        return provideDBOpenHelperSupplier(this.module, this.contextProvider.get());
    }

    public static MediaEventModule_Dagger_ProvideDBOpenHelperSupplierFactory create(MediaEventModule_Dagger module, Provider<Context> contextProvider) {
        return new MediaEventModule_Dagger_ProvideDBOpenHelperSupplierFactory(module, contextProvider);
    }

    public static MediaEventsDBOSupplier provideDBOpenHelperSupplier(MediaEventModule_Dagger instance, Context context) {
        // Throws NullPointerException if the module method returns null, so callers never receive
        // a null supplier.
        return Preconditions.checkNotNullFromProvides(instance.provideDBOpenHelperSupplier(context));
    }
}
