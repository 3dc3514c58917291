/*
 * Builds a SonarFeedbackReporter from five injected dependencies: an HTTP ServiceClient, two
 * request builders typed to CustomerFeedbackResponse, a SonarFeedbackResponseParser and the
 * customer feedback SQLite DAO. The factory stores one Provider per dependency. get() resolves all
 * five and passes them to newInstance, which forwards them to the reporter constructor in the same
 * order. create and the public constructor are interchangeable ways to build the factory.
 */
package com.amazon.avod.sonarclientsdk.feedback;

import com.amazon.avod.http.HttpRequestBuilder;
import com.amazon.avod.http.PlaybackHttpRequestBuilder;
import com.amazon.avod.http.ServiceClient;
import com.amazon.avod.sonarclientsdk.database.SqlLiteSonarCustomerFeedbackDAO;
import com.amazon.avod.sonarclientsdk.platform.SonarFeedbackResponseParser;
import com.amazon.pvsonaractionservice.CustomerFeedbackResponse;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SonarFeedbackReporter_Factory
    implements Factory<SonarFeedbackReporter> {
  /**
   * Each Provider is stored without being called, and is only queried when get() runs, once per
   * call.
   */
  private final Provider<ServiceClient> httpServiceClientProvider;

  /**
   * The playback builder and the plain HttpRequestBuilder below are separate bindings that both
   * yield CustomerFeedbackResponse, so each needs its own Provider.
   */
  private final Provider<PlaybackHttpRequestBuilder<CustomerFeedbackResponse>> playbackHttpRequestBuilderProvider;

  private final Provider<HttpRequestBuilder<CustomerFeedbackResponse>> httpRequestBuilderProvider;

  private final Provider<SonarFeedbackResponseParser> feedbackResponseParserProvider;

  private final Provider<SqlLiteSonarCustomerFeedbackDAO> sqlLiteSonarCustomerFeedbackDAOProvider;

  public SonarFeedbackReporter_Factory(
      Provider<ServiceClient> httpServiceClientProvider,
      Provider<PlaybackHttpRequestBuilder<CustomerFeedbackResponse>> playbackHttpRequestBuilderProvider,
      Provider<HttpRequestBuilder<CustomerFeedbackResponse>> httpRequestBuilderProvider,
      Provider<SonarFeedbackResponseParser> feedbackResponseParserProvider,
      Provider<SqlLiteSonarCustomerFeedbackDAO> sqlLiteSonarCustomerFeedbackDAOProvider) {
    this.httpServiceClientProvider = httpServiceClientProvider;
    this.playbackHttpRequestBuilderProvider = playbackHttpRequestBuilderProvider;
    this.httpRequestBuilderProvider = httpRequestBuilderProvider;
    this.feedbackResponseParserProvider = feedbackResponseParserProvider;
    this.sqlLiteSonarCustomerFeedbackDAOProvider = sqlLiteSonarCustomerFeedbackDAOProvider;
  }

  @Override
  public SonarFeedbackReporter get() {
    // Java evaluates these arguments left to right, so the Providers are queried in constructor
    // order. If any one throws, no reporter is built and the later Providers are not called.
    return newInstance(httpServiceClientProvider.get(), playbackHttpRequestBuilderProvider.get(), httpRequestBuilderProvider.get(), feedbackResponseParserProvider.get(), sqlLiteSonarCustomerFeedbackDAOProvider.get());
  }

  public static SonarFeedbackReporter_Factory create(
      Provider<ServiceClient> httpServiceClientProvider,
      Provider<PlaybackHttpRequestBuilder<CustomerFeedbackResponse>> playbackHttpRequestBuilderProvider,
      Provider<HttpRequestBuilder<CustomerFeedbackResponse>> httpRequestBuilderProvider,
      Provider<SonarFeedbackResponseParser> feedbackResponseParserProvider,
      Provider<SqlLiteSonarCustomerFeedbackDAO> sqlLiteSonarCustomerFeedbackDAOProvider) {
    return new SonarFeedbackReporter_Factory(httpServiceClientProvider, playbackHttpRequestBuilderProvider, httpRequestBuilderProvider, feedbackResponseParserProvider, sqlLiteSonarCustomerFeedbackDAOProvider);
  }

  /**
   * Lets callers that already hold all five objects build a reporter without Providers; the
   * arguments go to the SonarFeedbackReporter constructor in this same order.
   */
  public static SonarFeedbackReporter newInstance(ServiceClient httpServiceClient,
      PlaybackHttpRequestBuilder<CustomerFeedbackResponse> playbackHttpRequestBuilder,
      HttpRequestBuilder<CustomerFeedbackResponse> httpRequestBuilder,
      SonarFeedbackResponseParser feedbackResponseParser,
      SqlLiteSonarCustomerFeedbackDAO sqlLiteSonarCustomerFeedbackDAO) {
    return new SonarFeedbackReporter(httpServiceClient, playbackHttpRequestBuilder, httpRequestBuilder, feedbackResponseParser, sqlLiteSonarCustomerFeedbackDAO);
  }
}
