package com.amazon.avod.sonarclientsdk.platform;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * This class is Factory for the analyze response parser class generated from the Dagger2 library to make
 * the provideAnalyzeResponseParser fill up through dependency inversion.
 */
public final class SonarModule_Dagger_ProvideAnalyzeResponseParserFactory implements Factory<AnalyzeResponseParser> {
    private final SonarModule_Dagger module;

    /**
     * Constructor to create the factory.
     *
     * @param module The module variable to pick the provider from.
     */
    public SonarModule_Dagger_ProvideAnalyzeResponseParserFactory(final SonarModule_Dagger module) {
        // Only the module is kept, because the parser needs no other dependencies.
        this.module = module;
    }

    /**
     * Each call makes the module construct a new parser around the shared object mapper. No
     * caching happens in this factory.
     */
    @Override
    public AnalyzeResponseParser get() {
        return provideAnalyzeResponseParser(module);
    }

    /**
     * This method create a factory with the specified above.
     *
     * @param module The module to be used against the factory.
     * @return {@code SonarModule_Dagger_ProvideAnalyzeResponseParserFactory} the factory created from this method.
     */
    public static SonarModule_Dagger_ProvideAnalyzeResponseParserFactory create(final SonarModule_Dagger module) {
        return new SonarModule_Dagger_ProvideAnalyzeResponseParserFactory(module);
    }

    /**
     * This method provide the analyze response parser.
     *
     * @param module analyze response parser module.
     * @return {@code AnalyzeResponseParser} the analyze response parser object.
     */
    public static AnalyzeResponseParser provideAnalyzeResponseParser(final SonarModule_Dagger module) {
        // A null return from the @Provides method fails here with a NullPointerException.
        return Preconditions.checkNotNullFromProvides(module.provideAnalyzeResponseParser());
    }
}
