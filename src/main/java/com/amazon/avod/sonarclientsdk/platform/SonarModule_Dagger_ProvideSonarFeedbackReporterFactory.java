/*
 * Creates a SonarFeedbackReporter by combining five collaborators: a ServiceClient, a playback
 * request builder, a general HTTP request builder, a feedback response parser and a
 * SqlLiteSonarCustomerFeedbackDAO. The providers for these are captured once at construction and
 * read only inside get(). get() asks each provider in field order and passes the values to the
 * static helper. The helper calls the module and refuses a null result with a
 * NullPointerException.
 */
package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.http.HttpRequestBuilder;
import com.amazon.avod.http.PlaybackHttpRequestBuilder;
import com.amazon.avod.http.ServiceClient;
import com.amazon.avod.sonarclientsdk.database.SqlLiteSonarCustomerFeedbackDAO;
import com.amazon.avod.sonarclientsdk.feedback.SonarFeedbackReporter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SonarModule_Dagger_ProvideSonarFeedbackReporterFactory implements Factory<SonarFeedbackReporter> {
	private final SonarModule_Dagger module;
	private final Provider<ServiceClient> serviceClientProvider;
	/**
	 * The playback builder and the plain HttpRequestBuilder are kept as separate providers and
	 * passed as separate arguments.
	 */
	private final Provider<PlaybackHttpRequestBuilder> playbackHttpRequestBuilderProvider;
	private final Provider<HttpRequestBuilder> httpRequestBuilderProvider;
	private final Provider<SonarFeedbackResponseParser> feedbackResponseParserProvider;
	private final Provider<SqlLiteSonarCustomerFeedbackDAO> sqlLiteSonarCustomerFeedbackDAOProvider;

	public SonarModule_Dagger_ProvideSonarFeedbackReporterFactory(final SonarModule_Dagger module, final Provider<ServiceClient> serviceClientProvider, final Provider<PlaybackHttpRequestBuilder> playbackHttpRequestBuilderProvider, final Provider<HttpRequestBuilder> httpRequestBuilderProvider, final Provider<SonarFeedbackResponseParser> feedbackResponseParserProvider, final Provider<SqlLiteSonarCustomerFeedbackDAO> sqlLiteSonarCustomerFeedbackDAOProvider) {
		this.module = module;
		this.serviceClientProvider = serviceClientProvider;
		this.playbackHttpRequestBuilderProvider = playbackHttpRequestBuilderProvider;
		this.httpRequestBuilderProvider = httpRequestBuilderProvider;
		this.feedbackResponseParserProvider = feedbackResponseParserProvider;
		this.sqlLiteSonarCustomerFeedbackDAOProvider = sqlLiteSonarCustomerFeedbackDAOProvider;
	}

	@Override
	public SonarFeedbackReporter get() {
		// Every call re-queries all five providers, in the same order as the module method's
		// parameters.
		return provideSonarFeedbackReporter(this.module, this.serviceClientProvider.get(), this.playbackHttpRequestBuilderProvider.get(), this.httpRequestBuilderProvider.get(), this.feedbackResponseParserProvider.get(), this.sqlLiteSonarCustomerFeedbackDAOProvider.get());
	}

	/**
	 * Equivalent to the constructor; argument order must follow the field order.
	 */
	public static SonarModule_Dagger_ProvideSonarFeedbackReporterFactory create(final SonarModule_Dagger module, final Provider<ServiceClient> serviceClientProvider, final Provider<PlaybackHttpRequestBuilder> playbackHttpRequestBuilderProvider, final Provider<HttpRequestBuilder> httpRequestBuilderProvider, final Provider<SonarFeedbackResponseParser> feedbackResponseParserProvider, final Provider<SqlLiteSonarCustomerFeedbackDAO> sqlLiteSonarCustomerFeedbackDAOProvider) {
		return new SonarModule_Dagger_ProvideSonarFeedbackReporterFactory(module, serviceClientProvider, playbackHttpRequestBuilderProvider, httpRequestBuilderProvider, feedbackResponseParserProvider, sqlLiteSonarCustomerFeedbackDAOProvider);
	}

	/**
	 * The DAO parameter is named customerFeedbackDAO here, but in get() it comes from
	 * sqlLiteSonarCustomerFeedbackDAOProvider.
	 */
	public static SonarFeedbackReporter provideSonarFeedbackReporter(final SonarModule_Dagger module, final ServiceClient serviceClient, final PlaybackHttpRequestBuilder playbackHttpRequestBuilder, final HttpRequestBuilder httpRequestBuilder, final SonarFeedbackResponseParser feedbackResponseParser, final SqlLiteSonarCustomerFeedbackDAO customerFeedbackDAO) {
		return Preconditions.checkNotNullFromProvides(module.provideSonarFeedbackReporter(serviceClient, playbackHttpRequestBuilder, httpRequestBuilder, feedbackResponseParser, customerFeedbackDAO));
	}
}
