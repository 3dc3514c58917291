/*
 * Wraps the inherited UI configuration so that most text getters pass their superclass value
 * through UiConfigTextEnricher before returning it. Each override calls the superclass getter
 * first and then enriches the result. Most String getters flatten the enriched CharSequence with
 * toString, while three of the four CharSequence getters return it unconverted. The guided
 * app-install instructions are enriched value by value inside the JSON object the superclass
 * returns, and two confirm-label getters hand back the superclass text unchanged. One enricher,
 * built from the construction Context, is shared by every enriching getter.
 */
package tv.belsario.repackaged;

import android.content.Context;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Logger;

public final class EnrichedTextUiConfigSource extends DelegatingUiConfig {

    /**
     * Log tag used only when a value in the guided instructions JSON cannot be read or rewritten.
     */
    private final String sourceName = "EnrichedTextUiConfigSource";

    /**
     * Built once in the constructor and reused by every enriching getter, so all text is enriched
     * against the same Context.
     */
    private final UiConfigTextEnricher textEnricher;

    /**
     * overrideConfig goes to the superclass, which supplies every raw value; context is used only
     * to build the enricher.
     */
    public EnrichedTextUiConfigSource(LayoutSettings overrideConfig, Context context) {
        super(overrideConfig);
        textEnricher = new UiConfigTextEnricher(context);
    }


    @Override
    public String getSmartPlayNotificationSubtitle() {
        return textEnricher.enrich(super.getSmartPlayNotificationSubtitle()).toString();
    }

    /**
     * Returned exactly as the superclass gives it, with no enrichment, unlike most label getters
     * here.
     */
    @Override
    public String getSmartInstallConfirmLabel() {
        return super.getSmartInstallConfirmLabel();
    }

    @Override
    public String getAppInstallPromptTitle() {
        return textEnricher.enrich(super.getAppInstallPromptTitle()).toString();
    }

    @Override
    public String getCastBarNotConnectedMultipleDeviceTitle() {
        return textEnricher.enrich(super.getCastBarNotConnectedMultipleDeviceTitle()).toString();
    }

    @Override
    public String getCastIntroductionTitle() {
        return textEnricher.enrich(super.getCastIntroductionTitle()).toString();
    }

    @Override
    public String getAppInstallPromptSubtitle() {
        return textEnricher.enrich(super.getAppInstallPromptSubtitle()).toString();
    }

    /**
     * Kept as a CharSequence, so whatever the enricher produces reaches the caller without being
     * flattened by toString.
     */
    @Override
    public CharSequence getCastIntroductionSubtitle() {
        CharSequence message = super.getCastIntroductionSubtitle();
        return textEnricher.enrich(message);
    }

    @Override
    public String getAppInstallFailureSubtitle() {
        return textEnricher.enrich(super.getAppInstallFailureSubtitle()).toString();
    }

    @Override
    public String getCastBarConnectedSubtitle() {
        return textEnricher.enrich(super.getCastBarConnectedSubtitle()).toString();
    }

    @Override
    public String getCastBarNoDeviceAvailableTitle() {
        return textEnricher.enrich(super.getCastBarNoDeviceAvailableTitle()).toString();
    }

    @Override
    public String getCastBarNotConnectedSingleDeviceSubtitle() {
        return textEnricher.enrich(super.getCastBarNotConnectedSingleDeviceSubtitle()).toString();
    }

    @Override
    public String getCastBarNoDeviceAvailableSubtitle() {
        return textEnricher.enrich(super.getCastBarNoDeviceAvailableSubtitle()).toString();
    }

    @Override
    public String getFindingSingleDeviceText() {
        return textEnricher.enrich(super.getFindingSingleDeviceText()).toString();
    }

    @Override
    public String getCastIntroductionConfirmLabel() {
        return textEnricher.enrich(super.getCastIntroductionConfirmLabel()).toString();
    }

    @Override
    public String getManualAppInstallTitle() {
        return textEnricher.enrich(super.getManualAppInstallTitle()).toString();
    }

    @Override
    public String getSmartPlayNotificationTitle() {
        return textEnricher.enrich(super.getSmartPlayNotificationTitle()).toString();
    }

    @Override
    public String getAppInstallWaitingTitle() {
        return textEnricher.enrich(super.getAppInstallWaitingTitle()).toString();
    }

    @Override
    public String getCastBarConnectingTitle() {
        return textEnricher.enrich(super.getCastBarConnectingTitle()).toString();
    }

    @Override
    public String getCastBarConnectedTitle() {
        return textEnricher.enrich(super.getCastBarConnectedTitle()).toString();
    }

    /**
     * Enriches each top-level value of the superclass's JSON object in place and returns that same
     * object, so the superclass and the caller both see the rewritten values. The cast expects
     * every value to be a String.
     */
    @Override
    public JSONObject getGuidedAppInstallInstructions(String key) {
        JSONObject uiElementJson = super.getGuidedAppInstallInstructions(key);

        // Each put targets a key already in the object, so only values change during the walk,
        // never the set of keys.
        Iterator<String> iterator = uiElementJson.keys();

        while (iterator.hasNext()) {
            String k = iterator.next();
            try {
                String newStringValue = (String) uiElementJson.get(k);
                CharSequence enrichedStringValue = textEnricher.enrich(newStringValue);
                uiElementJson.put(k, enrichedStringValue.toString());
            } catch (JSONException e) {
                Logger.e(sourceName, "Error occurred while parsing the json", e);
            }
        }

        return uiElementJson;
    }

    /**
     * Returns the enricher's CharSequence as is, like the other multi-device getter below.
     */
    @Override
    public CharSequence getMultiDeviceSmartInstallSubtitle() {
        return textEnricher.enrich(super.getMultiDeviceSmartInstallSubtitle());
    }

    @Override
    public String getSmartPlaySubtitle() {
        return textEnricher.enrich(super.getSmartPlaySubtitle()).toString();
    }

    @Override
    public String getCastBarPlayingSubtitle() {
        return textEnricher.enrich(super.getCastBarPlayingSubtitle()).toString();
    }

    /**
     * Unlike the other CharSequence getters, this one flattens the enriched text to a String
     * before returning it.
     */
    @Override
    public CharSequence getSmartInstallSubtitle() {
        return textEnricher.enrich(super.getSmartInstallSubtitle()).toString();
    }

    /**
     * Also returns the superclass label without enrichment.
     */
    @Override
    public String getGuidedSmartInstallConfirmLabel() {
        return super.getGuidedSmartInstallConfirmLabel();
    }

    @Override
    public String getAppInstallKeypadConfirmationTitle() {
        return textEnricher.enrich(super.getAppInstallKeypadConfirmationTitle()).toString();
    }

    @Override
    public String getAppInstallSuccessTitle() {
        return textEnricher.enrich(super.getAppInstallSuccessTitle()).toString();
    }

    @Override
    public String getCastIconTitle() {
        return textEnricher.enrich(super.getCastIconTitle()).toString();
    }

    @Override
    public String getAppInstallLaunchAppStoreTitle() {
        return textEnricher.enrich(super.getAppInstallLaunchAppStoreTitle()).toString();
    }

    @Override
    public String getSmartPlayTitle() {
        return textEnricher.enrich(super.getSmartPlayTitle()).toString();
    }

    @Override
    public String getGuidedSmartInstallTitle() {
        return textEnricher.enrich(super.getGuidedSmartInstallTitle()).toString();
    }

    @Override
    public String getCastIconTextLine() {
        return textEnricher.enrich(super.getCastIconTextLine()).toString();
    }

    @Override
    public String getCastBarPlayingTitle() {
        return textEnricher.enrich(super.getCastBarPlayingTitle()).toString();
    }

    @Override
    public String getAppInstallConfirmationTitle() {
        return textEnricher.enrich(super.getAppInstallConfirmationTitle()).toString();
    }

    @Override
    public String getCastBarNotConnectedSingleDeviceTitle() {
        return textEnricher.enrich(super.getCastBarNotConnectedSingleDeviceTitle()).toString();
    }

    @Override
    public CharSequence getMultiDeviceSmartInstallTitle() {
        return textEnricher.enrich(super.getMultiDeviceSmartInstallTitle());
    }

    @Override
    public String getManualAppInstallConfirmLabel() {
        return textEnricher.enrich(super.getManualAppInstallConfirmLabel()).toString();
    }

    @Override
    public String getCastBarConnectingSubtitle() {
        return textEnricher.enrich(super.getCastBarConnectingSubtitle()).toString();
    }

    @Override
    public String getGuidedAppInstallTitle() {
        return textEnricher.enrich(super.getGuidedAppInstallTitle()).toString();
    }

    @Override
    public String getGuidedAppInstallConfirmLabel() {
        return textEnricher.enrich(super.getGuidedAppInstallConfirmLabel()).toString();
    }

    @Override
    public String getGuidedSmartInstallSubtitle() {
        return textEnricher.enrich(super.getGuidedSmartInstallSubtitle()).toString();
    }

    @Override
    public String getSmartInstallTitle() {
        return textEnricher.enrich(super.getSmartInstallTitle()).toString();
    }
}
