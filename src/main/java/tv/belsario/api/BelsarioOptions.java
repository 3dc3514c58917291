/*
 * Holds SDK-wide settings that can only be created through the nested Builder, since the
 * constructor is private. The Builder makes one options object up front, and each fluent setter
 * writes straight into it. build() therefore hands back that same object, not a snapshot. The
 * public setters on the options let a caller keep changing values after build().
 */
package tv.belsario.api;

import org.json.JSONObject;

/**
 * A set of options
 */
public final class BelsarioOptions {

	public static class Builder {
		/**
		 * Created once per Builder, so calling build() twice returns the same instance. Builder
		 * calls made after build() still change the object already handed out.
		 */
		private final BelsarioOptions options = new BelsarioOptions();

		public BelsarioOptions build() {
			return options;
		}

		public Builder enableProduction(boolean _production) {
			options.production = _production;
			return this;
		}

		public Builder enableUIWorkflowConfigFetchWaiter(boolean uiWorkflowConfigFetchWaiter) {
			options.uiWorkflowConfigFetchWaiter = uiWorkflowConfigFetchWaiter;
			return this;
		}

		public Builder setAuthenticationAdapter(IAuthenticationAdapter authenticationAdapter) {
			options.setAuthenticationAdapter(authenticationAdapter);
			return this;
		}

		public Builder setAuthorizationAdapter(IAuthorizationAdapter authorizationAdapter) {
			options.setAuthorizationAdapter(authorizationAdapter);
			return this;
		}

		public Builder setConfigServiceProxyHost(String proxyHost) {
			options.configServiceProxyHost = proxyHost;
			return this;
		}

		/**
		 * Stores the given JSONObject reference as is, so later edits to it by the caller show
		 * through getCustomMetricsAttributes.
		 */
		public Builder setCustomMetricsAttributes(JSONObject customAttributes) {
			options.setCustomMetricsAttributes(customAttributes);
			return this;
		}

		public Builder setLayoutsConfig(LayoutsConfig layoutsConfig) {
			options.setLayoutsConfig(layoutsConfig);
			return this;
		}
	}

	private boolean production;
	private boolean uiWorkflowConfigFetchWaiter;
	private IAuthenticationAdapter authenticationAdapter;
	private IAuthorizationAdapter authorizationAdapter;
	private JSONObject customMetricsAttributes;
	private String configServiceProxyHost;
	private LayoutsConfig layoutsConfig;

	/**
	 * Defaults are production mode on, config fetch waiter on and no proxy host. The two adapters,
	 * the metrics attributes and the layouts config stay null until set.
	 */
	private BelsarioOptions() {
		production = true;
		configServiceProxyHost = null;
		uiWorkflowConfigFetchWaiter = true;
	}

	public void enableProduction(boolean _production) {
		production = _production;
	}

	public void enableUIWorkflowConfigFetchWaiter(boolean uiWorkflowConfigFetchWaiter) {
		this.uiWorkflowConfigFetchWaiter = uiWorkflowConfigFetchWaiter;
	}

	public IAuthenticationAdapter getAuthenticationAdapter() {
		return authenticationAdapter;
	}

	public IAuthorizationAdapter getAuthorizationAdapter() {
		return authorizationAdapter;
	}

	public String getConfigServiceProxyHost() {
		return configServiceProxyHost;
	}

	public JSONObject getCustomMetricsAttributes() {
		return customMetricsAttributes;
	}

	public LayoutsConfig getLayoutsConfig() {
		return layoutsConfig;
	}

	public boolean isProduction() {
		return production;
	}

	public boolean isUIWorkflowConfigFetchWaiterEnabled() {
		return uiWorkflowConfigFetchWaiter;
	}

	public void setAuthenticationAdapter(IAuthenticationAdapter authenticationAdapter) {
		this.authenticationAdapter = authenticationAdapter;
	}

	public void setAuthorizationAdapter(IAuthorizationAdapter authorizationAdapter) {
		this.authorizationAdapter = authorizationAdapter;
	}

	public void setCustomMetricsAttributes(JSONObject attrs) {
		customMetricsAttributes = attrs;
	}

	public void setLayoutsConfig(LayoutsConfig layoutsConfig) {
		this.layoutsConfig = layoutsConfig;
	}
}
