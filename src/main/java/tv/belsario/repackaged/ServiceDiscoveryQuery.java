/*
 * Fetches an SSDP service's description URL and fills in the discovered service instance, with
 * every command configured through the same retry count. A DeviceXmlHandler parses the HTTP reply
 * for the service. On success the handler derives applicationUrl from the search target, marks the
 * service on and, for ECP targets, may run an ECP device-info query before reporting. The config
 * flag under SHOULD_QUERY_ECP_KEY controls that query and defaults to true. Failures report
 * COMMAND_FAILED, and a DIAL service whose model and friendly names are both UNKNOWN is also
 * rejected.
 */
package tv.belsario.repackaged;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ServiceDiscoveryQuery {
  public static final String TAG = "ra";
  private static final String SHOULD_QUERY_ECP_KEY = "data.items.discoveryModule.scanners.ssdp.shouldQueryECP";
  /**
   * Fixed at 2 by the constructor and passed to both the fetch command and the ECP query command.
   */
  private final int retryCount;

  public ServiceDiscoveryQuery() {
    this.retryCount = 2;
  }

  final void queryEcp(SsdpServiceInstance device, ICommandCallback<Boolean> cb) {
    // Runs the ECP device-info command for the service with the same retry setting.
    new ECPDeviceInfoCommand(device).setRetries(retryCount).execute(cb);
  }

  public void fetchServiceInfo(String serviceUrl, SsdpServiceInstance service, ICommandCallback<SsdpServiceInstance> cb) {
    (new ServiceDiscoveryQuery.FetchServiceInfoCommand(service, serviceUrl)).setRetries(this.retryCount).execute(cb);
  }

  class FetchServiceInfoCommand extends Command<SsdpServiceInstance> {

    SsdpServiceInstance service;
    String url;

    public FetchServiceInfoCommand(SsdpServiceInstance service, String url) {
      this.service = service;
      this.url = url;
    }

    @Override
    protected void action(final ICommandCallback<SsdpServiceInstance> callback) {
      // The start time is taken before the request so that onFailure can log the elapsed
      // milliseconds.
      final long startTime = System.currentTimeMillis();
      DeviceXmlHandler xmlResponseHandler = new DeviceXmlHandler(this.service);
      // The response handler wraps the DeviceXmlHandler built on this service and reports back
      // through the given callback.
      AsyncHttp.getInstance().getFast(this.url, new ServiceDiscoveryQuery.FetchServiceInfoCommand.ServiceInfoHandler(this, xmlResponseHandler, startTime, callback));
    }

    class ServiceInfoHandler extends AsyncXMLHttpResponseHandler<DeviceXmlHandler> {
      final FetchServiceInfoCommand command;
      final long startTime;
      final ICommandCallback callback;

      ServiceInfoHandler(FetchServiceInfoCommand command, DeviceXmlHandler xmlHandler, long startTime, ICommandCallback callback) {
        super(xmlHandler);
        this.command = command;
        this.startTime = startTime;
        this.callback = callback;
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable t) {
        String errMsg;
        // A null throwable still yields a readable message, so the failure always carries text.
        if (t != null) {
          errMsg = t.getLocalizedMessage();
        } else {
          errMsg = "Unknown error getting SSDP service info";
        }

        long endTime = System.currentTimeMillis();
        long elapsedTime = endTime - this.startTime;
        Logger.v(this.command.LOG_TAG, "onFailure in " + elapsedTime + " mServiceInstance:" + this.command.service.dump());
        Logger.v(this.command.LOG_TAG, "FAILED get to URL=" + this.command.url + " with status=" + statusCode + " and error=" + errMsg + " mServiceInstance:" + this.command.service.dump());
        this.callback.onFailure(BelsarioError.newError("COMMAND_FAILED", errMsg));
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers) {
        long endTime = System.currentTimeMillis();
        // A DIAL reply whose model and friendly names are both still UNKNOWN is rejected as
        // incomplete; if either one is known, the service goes ahead.
        if (this.command.service.searchTarget.equalsIgnoreCase("urn:dial-multiscreen-org:service:dial:1") && this.command.service.modelName.equalsIgnoreCase("UNKNOWN") && this.command.service.friendlyName.equalsIgnoreCase("UNKNOWN")) {
          this.callback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Incomplete DIAL service"));
        } else {
          if (this.command.service.searchTarget.equalsIgnoreCase("urn:dial-multiscreen-org:service:dial:1")) {
            if (headers != null) {
              Header[] headerArray = headers;
              int length = headers.length;

              // Header names match case-insensitively, and when several Application-URL headers
              // appear the last one wins; with none, applicationUrl keeps its earlier value.
              for(int i = 0; i < length; ++i) {
                Header header = headerArray[i];
                if (header.getName().equalsIgnoreCase("Application-URL")) {
                  this.command.service.applicationUrl = header.getValue();
                }
              }
            }

            Logger.v(this.command.LOG_TAG, "Found DIAL service");
            Logger.v(this.command.LOG_TAG, this.command.service.dump());
          }

          // Roku and Sony services get no header-based URL. Their applicationUrl comes from the base of the description URL
          // or from the IP with "/sony" appended.
          if (this.command.service.searchTarget.equalsIgnoreCase("roku:ecp")) {
            this.command.service.applicationUrl = this.command.service.getBaseUrl();
          }

          if (this.command.service.searchTarget.equalsIgnoreCase("urn:schemas-sony-com:service:ScalarWebAPI:1")) {
            this.command.service.applicationUrl = "http://" + this.command.service.internalIp + "/sony";
          }

          // The service is marked on before the ECP decision, so both the direct path and the ECP
          // path report a service that is on.
          this.command.service.setOn();
          // A missing config key defaults to TRUE, so ECP targets are queried unless the flag is
          // set to false.
          final Boolean shouldQueryEcp = JSONReader.getBoolean(ConfigManager.getInstance().getJson(), SHOULD_QUERY_ECP_KEY, Boolean.TRUE);
          if (this.command.service.searchTarget.equalsIgnoreCase("roku:ecp") && shouldQueryEcp.booleanValue()) {
            ServiceDiscoveryQuery.this.queryEcp(this.command.service, new EcpQueryCallback(this));
          } else {
            this.callback.onSuccess(this.command.service);
          }
        }

      }

      // Reports the service as found whether or not the ECP query succeeded
      class EcpQueryCallback implements ICommandCallback<Boolean> {
        /**
         * Keeps the response handler so that the outer callback and the service stay reachable
         * when the ECP query returns.
         */
        final ServiceInfoHandler handler;

        EcpQueryCallback(ServiceInfoHandler handler) {
          this.handler = handler;
        }

        @Override
        public void onSuccess(Boolean result) {
          this.handler.callback.onSuccess(this.handler.command.service);
        }

        @Override
        public void onFailure(BelsarioError e) {
          this.handler.callback.onSuccess(this.handler.command.service);
        }
      }
    }
  }
}
