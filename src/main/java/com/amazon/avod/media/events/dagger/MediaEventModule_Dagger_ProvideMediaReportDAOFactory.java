/*
 * Dagger factory for MediaReportDAO. get() resolves the helper supplier and then the Context, and
 * passes both to the module's provideMediaReportDAO, which builds a SQLite DAO on the reports
 * database supplier. The static helper rejects a null result.
 */
package com.amazon.avod.media.events.dagger;

import android.content.Context;

import com.amazon.avod.media.events.MediaEventsDBOSupplier;
import com.amazon.avod.media.events.dao.MediaReportDAO;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MediaEventModule_Dagger_ProvideMediaReportDAOFactory implements Factory<MediaReportDAO> {
    private final Provider<Context> contextProvider;
    private final Provider<MediaEventsDBOSupplier> dbOpenHelperSupplierProvider;
    private final MediaEventModule_Dagger module;

    /**
     * Takes the supplier provider before the context provider, matching the order of the module
     * method's parameters.
     */
    public MediaEventModule_Dagger_ProvideMediaReportDAOFactory(MediaEventModule_Dagger module, Provider<MediaEventsDBOSupplier> dbOpenHelperSupplierProvider, Provider<Context> contextProvider) {
        this.module = module;
        this.dbOpenHelperSupplierProvider = dbOpenHelperSupplierProvider;
        this.contextProvider = contextProvider;
    }

    public MediaReportDAO get() {
        // The supplier resolves first, so its initialization wait runs before the context is
        // fetched and the DAO is built.
        return provideMediaReportDAO(this.module, this.dbOpenHelperSupplierProvider.get(), this.contextProvider.get());
    }

    public static MediaEventModule_Dagger_ProvideMediaReportDAOFactory create(MediaEventModule_Dagger module, Provider<MediaEventsDBOSupplier> dbOpenHelperSupplierProvider, Provider<Context> contextProvider) {
        return new MediaEventModule_Dagger_ProvideMediaReportDAOFactory(module, dbOpenHelperSupplierProvider, contextProvider);
    }

    public static MediaReportDAO provideMediaReportDAO(MediaEventModule_Dagger instance, MediaEventsDBOSupplier dbOpenHelperSupplier, Context context) {
        // Throws NullPointerException if the module method returns null.
        return Preconditions.checkNotNullFromProvides(instance.provideMediaReportDAO(dbOpenHelperSupplier, context));
    }
}
