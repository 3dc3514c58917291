/*
 * Provides the SonarFeedbackResponseParser from the module. get() forwards to the static helper,
 * which calls the module and throws a NullPointerException if the parser is null.
 */
package com.amazon.avod.sonarclientsdk.platform;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SonarModule_Dagger_ProvideSonarFeedbackResponseParserFactory implements Factory<SonarFeedbackResponseParser> {
	private final SonarModule_Dagger module;

	public SonarModule_Dagger_ProvideSonarFeedbackResponseParserFactory(final SonarModule_Dagger module) {
		this.module = module;
	}

	@Override
	public SonarFeedbackResponseParser get() {
		// The parser is requested fresh from the module on every call; nothing is stored here.
		return provideSonarFeedbackResponseParser(this.module);
	}

	public static SonarModule_Dagger_ProvideSonarFeedbackResponseParserFactory create(final SonarModule_Dagger module) {
		return new SonarModule_Dagger_ProvideSonarFeedbackResponseParserFactory(module);
	}

	public static SonarFeedbackResponseParser provideSonarFeedbackResponseParser(final SonarModule_Dagger module) {
		return Preconditions.checkNotNullFromProvides(module.provideSonarFeedbackResponseParser());
	}
}
