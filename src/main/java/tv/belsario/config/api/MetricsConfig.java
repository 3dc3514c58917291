/*
 * Reads six metrics settings once in the constructor and exposes them through plain getters.
 */
package tv.belsario.config.api;

import org.json.JSONObject;

/**
 * The "metrics" section of the fetched config: where events go (the Belsario collector and the
 * Mixpanel endpoint) and the event-name / attribute filters (regular expressions) for each.
 */
public class MetricsConfig {

    private final String belsarioURL;
    private final String belsarioFilter;
    private final String mixpanelURL;
    private final String mixpanelToken;
    private final String mixpanelFilter;
    private final String attributeFilter;

    public MetricsConfig(JSONObject json) {
        // A null section becomes an empty object, so every getter then returns null.
        JSONObject j = json != null ? json : new JSONObject();
        // The null fallback leaves absent keys null, and a number stored under one of these keys
        // comes back as its text.
        belsarioURL = j.optString("belsarioURL", null);
        belsarioFilter = j.optString("belsarioFilter", null);
        mixpanelURL = j.optString("mixpanelURL", null);
        mixpanelToken = j.optString("mixpanelToken", null);
        mixpanelFilter = j.optString("mixpanelFilter", null);
        attributeFilter = j.optString("attributeFilter", null);
    }

    public String getBelsarioURL() { return belsarioURL; }

    public String getBelsarioFilter() { return belsarioFilter; }

    public String getMixpanelURL() { return mixpanelURL; }

    public String getMixpanelToken() { return mixpanelToken; }

    public String getMixpanelFilter() { return mixpanelFilter; }

    public String getAttributeFilter() { return attributeFilter; }
}
