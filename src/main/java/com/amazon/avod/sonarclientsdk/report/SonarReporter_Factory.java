/*
 * Supplies Dagger with SonarReporter objects built from six injected parts: an HTTP service
 * client, two request builders for AnalyzeResponse, a response parser, a SqlLiteSonarReporterDAO
 * and a troubleshooting resolver. The factory keeps one Provider per part. Each get call asks
 * every Provider for a value and passes the values in order to newInstance, which calls the
 * SonarReporter constructor. The Providers, not this class, decide whether those parts are shared
 * or fresh.
 */
package com.amazon.avod.sonarclientsdk.report;

import com.amazon.avod.http.HttpRequestBuilder;
import com.amazon.avod.http.PlaybackHttpRequestBuilder;
import com.amazon.avod.http.ServiceClient;
import com.amazon.avod.sonarclientsdk.database.SqlLiteSonarReporterDAO;
import com.amazon.avod.sonarclientsdk.platform.AnalyzeResponseParser;
import com.amazon.avod.sonarclientsdk.troubleshooting.TroubleshootingResolver;
import com.amazon.pvsonaractionservice.AnalyzeResponse;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SonarReporter_Factory implements Factory<SonarReporter> {
  /**
   * Providers are stored rather than resolved, so no dependency is fetched until get runs.
   */
  private final Provider<ServiceClient> httpServiceClientProvider;

  private final Provider<PlaybackHttpRequestBuilder<AnalyzeResponse>> playbackHttpRequestBuilderProvider;

  private final Provider<HttpRequestBuilder<AnalyzeResponse>> httpRequestBuilderProvider;

  private final Provider<AnalyzeResponseParser> analyzeResponseParserProvider;

  private final Provider<SqlLiteSonarReporterDAO> sqlLiteSonarReportsDAOProvider;

  private final Provider<TroubleshootingResolver> troubleshootingResolverProvider;

  /**
   * Only stores the six Providers in the fields below; nothing is fetched from them at
   * construction time.
   */
  public SonarReporter_Factory(Provider<ServiceClient> httpServiceClientProvider,
      Provider<PlaybackHttpRequestBuilder<AnalyzeResponse>> playbackHttpRequestBuilderProvider,
      Provider<HttpRequestBuilder<AnalyzeResponse>> httpRequestBuilderProvider,
      Provider<AnalyzeResponseParser> analyzeResponseParserProvider,
      Provider<SqlLiteSonarReporterDAO> sqlLiteSonarReportsDAOProvider,
      Provider<TroubleshootingResolver> troubleshootingResolverProvider) {
    this.httpServiceClientProvider = httpServiceClientProvider;
    this.playbackHttpRequestBuilderProvider = playbackHttpRequestBuilderProvider;
    this.httpRequestBuilderProvider = httpRequestBuilderProvider;
    this.analyzeResponseParserProvider = analyzeResponseParserProvider;
    this.sqlLiteSonarReportsDAOProvider = sqlLiteSonarReportsDAOProvider;
    this.troubleshootingResolverProvider = troubleshootingResolverProvider;
  }

  @Override
  public SonarReporter get() {
    // Calls the Providers in constructor-argument order, so any work a Provider does happens in
    // that order, and a new SonarReporter results on every call.
    return newInstance(httpServiceClientProvider.get(), playbackHttpRequestBuilderProvider.get(), httpRequestBuilderProvider.get(), analyzeResponseParserProvider.get(), sqlLiteSonarReportsDAOProvider.get(), troubleshootingResolverProvider.get());
  }

  /**
   * Static counterpart of the constructor, taking the Providers in the same order.
   */
  public static SonarReporter_Factory create(
      Provider<ServiceClient> httpServiceClientProvider,
      Provider<PlaybackHttpRequestBuilder<AnalyzeResponse>> playbackHttpRequestBuilderProvider,
      Provider<HttpRequestBuilder<AnalyzeResponse>> httpRequestBuilderProvider,
      Provider<AnalyzeResponseParser> analyzeResponseParserProvider,
      Provider<SqlLiteSonarReporterDAO> sqlLiteSonarReportsDAOProvider,
      Provider<TroubleshootingResolver> troubleshootingResolverProvider) {
    return new SonarReporter_Factory(httpServiceClientProvider, playbackHttpRequestBuilderProvider, httpRequestBuilderProvider, analyzeResponseParserProvider, sqlLiteSonarReportsDAOProvider, troubleshootingResolverProvider);
  }

  /**
   * Builds a SonarReporter directly from ready values, without Providers; get routes through here
   * so both paths construct the reporter the same way.
   */
  public static SonarReporter newInstance(ServiceClient httpServiceClient,
      PlaybackHttpRequestBuilder<AnalyzeResponse> playbackHttpRequestBuilder,
      HttpRequestBuilder<AnalyzeResponse> httpRequestBuilder,
      AnalyzeResponseParser analyzeResponseParser, SqlLiteSonarReporterDAO sqlLiteSonarReportsDAO,
      TroubleshootingResolver troubleshootingResolver) {
    return new SonarReporter(httpServiceClient, playbackHttpRequestBuilder, httpRequestBuilder, analyzeResponseParser, sqlLiteSonarReportsDAO, troubleshootingResolver);
  }
}
