/*
 * Builds a SonarReporter from six collaborators: a ServiceClient, a playback request builder, a
 * general HttpRequestBuilder, an AnalyzeResponseParser, a SqlLiteSonarReporterDAO and a
 * TroubleshootingResolver. Their providers are stored at construction and read only inside get().
 * get() asks them in field order and passes the values to the static helper, which delegates to
 * the module and refuses a null reporter with a NullPointerException. Nothing is cached, so each
 * get() returns whatever the module builds from freshly fetched inputs.
 */
package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.http.HttpRequestBuilder;
import com.amazon.avod.http.PlaybackHttpRequestBuilder;
import com.amazon.avod.http.ServiceClient;
import com.amazon.avod.sonarclientsdk.database.SqlLiteSonarReporterDAO;
import com.amazon.avod.sonarclientsdk.report.SonarReporter;
import com.amazon.avod.sonarclientsdk.troubleshooting.TroubleshootingResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SonarModule_Dagger_ProvideSonarReporterFactory implements Factory<SonarReporter> {
	private final SonarModule_Dagger module;
	private final Provider<ServiceClient> serviceClientProvider;
	private final Provider<PlaybackHttpRequestBuilder> playbackHttpRequestBuilderProvider;
	private final Provider<HttpRequestBuilder> httpRequestBuilderProvider;
	private final Provider<AnalyzeResponseParser> analyzeResponseParserProvider;
	/**
	 * The field is named for reports, while the helper's parameter is sonarReporterDAO; both carry
	 * the same SqlLiteSonarReporterDAO.
	 */
	private final Provider<SqlLiteSonarReporterDAO> sqlLiteSonarReportsDAOProvider;
	/**
	 * The troubleshooting resolver is the one dependency this reporter takes that the feedback
	 * reporter factory does not, and it is passed last.
	 */
	private final Provider<TroubleshootingResolver> troubleshootingResolverProvider;

	public SonarModule_Dagger_ProvideSonarReporterFactory(final SonarModule_Dagger module, final Provider<ServiceClient> serviceClientProvider, final Provider<PlaybackHttpRequestBuilder> playbackHttpRequestBuilderProvider, final Provider<HttpRequestBuilder> httpRequestBuilderProvider, final Provider<AnalyzeResponseParser> analyzeResponseParserProvider, final Provider<SqlLiteSonarReporterDAO> sqlLiteSonarReportsDAOProvider, final Provider<TroubleshootingResolver> troubleshootingResolverProvider) {
		this.module = module;
		this.serviceClientProvider = serviceClientProvider;
		this.playbackHttpRequestBuilderProvider = playbackHttpRequestBuilderProvider;
		this.httpRequestBuilderProvider = httpRequestBuilderProvider;
		this.analyzeResponseParserProvider = analyzeResponseParserProvider;
		this.sqlLiteSonarReportsDAOProvider = sqlLiteSonarReportsDAOProvider;
		this.troubleshootingResolverProvider = troubleshootingResolverProvider;
	}

	@Override
	public SonarReporter get() {
		// Providers are queried left to right on each call, one value per module parameter.
		return provideSonarReporter(this.module, this.serviceClientProvider.get(), this.playbackHttpRequestBuilderProvider.get(), this.httpRequestBuilderProvider.get(), this.analyzeResponseParserProvider.get(), this.sqlLiteSonarReportsDAOProvider.get(), this.troubleshootingResolverProvider.get());
	}

	/**
	 * Same as the constructor; provider arguments follow field order.
	 */
	public static SonarModule_Dagger_ProvideSonarReporterFactory create(final SonarModule_Dagger module, final Provider<ServiceClient> serviceClientProvider, final Provider<PlaybackHttpRequestBuilder> playbackHttpRequestBuilderProvider, final Provider<HttpRequestBuilder> httpRequestBuilderProvider, final Provider<AnalyzeResponseParser> analyzeResponseParserProvider, final Provider<SqlLiteSonarReporterDAO> sqlLiteSonarReportsDAOProvider, final Provider<TroubleshootingResolver> troubleshootingResolverProvider) {
		return new SonarModule_Dagger_ProvideSonarReporterFactory(module, serviceClientProvider, playbackHttpRequestBuilderProvider, httpRequestBuilderProvider, analyzeResponseParserProvider, sqlLiteSonarReportsDAOProvider, troubleshootingResolverProvider);
	}

	public static SonarReporter provideSonarReporter(final SonarModule_Dagger module, final ServiceClient serviceClient, final PlaybackHttpRequestBuilder playbackHttpRequestBuilder, final HttpRequestBuilder httpRequestBuilder, final AnalyzeResponseParser analyzeResponseParser, final SqlLiteSonarReporterDAO sonarReporterDAO, final TroubleshootingResolver troubleshootingResolver) {
		return Preconditions.checkNotNullFromProvides(module.provideSonarReporter(serviceClient, playbackHttpRequestBuilder, httpRequestBuilder, analyzeResponseParser, sonarReporterDAO, troubleshootingResolver));
	}
}
