/*
 * Dagger factory for MediaEventDAO. get() first resolves the helper supplier, then calls the
 * module's provideMediaEventDAO, and both steps run the extensions' initialization wait. The
 * static helper rejects a null DAO.
 */
package com.amazon.avod.media.events.dagger;

import com.amazon.avod.media.events.MediaEventsDBOSupplier;
import com.amazon.avod.media.events.dao.MediaEventDAO;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MediaEventModule_Dagger_ProvideMediaEventDAOFactory implements Factory<MediaEventDAO> {
    private final Provider<MediaEventsDBOSupplier> dbOpenHelperSupplierProvider;
    private final MediaEventModule_Dagger module;

    public MediaEventModule_Dagger_ProvideMediaEventDAOFactory(MediaEventModule_Dagger module, Provider<MediaEventsDBOSupplier> dbOpenHelperSupplierProvider) {
        this.module = module;
        this.dbOpenHelperSupplierProvider = dbOpenHelperSupplierProvider;
    }

    public MediaEventDAO get() {
        // The supplier provider runs before the module method because Java evaluates arguments
        // first, so the supplier's own wait precedes the DAO's wait.
        return provideMediaEventDAO(this.module, this.dbOpenHelperSupplierProvider.get());
    }

    public static MediaEventModule_Dagger_ProvideMediaEventDAOFactory create(MediaEventModule_Dagger module, Provider<MediaEventsDBOSupplier> dbOpenHelperSupplierProvider) {
        return new MediaEventModule_Dagger_ProvideMediaEventDAOFactory(module, dbOpenHelperSupplierProvider);
    }

    public static MediaEventDAO provideMediaEventDAO(MediaEventModule_Dagger instance, MediaEventsDBOSupplier dbOpenHelperSupplier) {
        // Throws NullPointerException if the module method returns null.
        return Preconditions.checkNotNullFromProvides(instance.provideMediaEventDAO(dbOpenHelperSupplier));
    }
}
