/*
 * Keeps a fixed table of GPP preference keys, each tagged as string or int, and uses it to move
 * values between an OTPreferenceStore and JSONObject instances. The constructor creates the store
 * and fills the table, and the bulk copy, backup and clear loops all walk that table, so a key
 * missing from it is never copied or removed by them. copyStoredGppToJson reads and then deletes
 * each stored key, and backupAndClearGppKeys saves the gathered JSON as one string in a separate
 * user preferences file. saveGppData writes the header keys directly, with the version fixed at 1.
 */
package com.lansano.otpublishers.headless.gpp;

import android.content.Context;

import com.lansano.otpublishers.headless.Internal.CommonUtils;
import com.lansano.otpublishers.headless.Internal.Helper.SdkHelper;
import com.lansano.otpublishers.headless.Internal.Log.OTLogger;
import com.lansano.otpublishers.headless.Internal.Preferences.OTPreferenceStore;
import com.lansano.otpublishers.headless.Internal.Preferences.OTUserPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GppDataStorage {

    /**
     * Type tags are boxed Integers, so every check below compares them with equals rather than ==.
     */
    public static final Integer STRING_TYPE = 30;

    public static final Integer INT_TYPE = 10;

    /**
     * Maps each known key to STRING_TYPE or INT_TYPE; public and mutable, and getKeyTypes hands
     * out this same map, so outside changes alter what every loop copies or removes.
     */
    public Map<String, Integer> keyTypes = new HashMap<>();

    public OTPreferenceStore preferences;

    public Context context;

    /**
     * put overwrites, so calling this again leaves the same entries; the order of puts has no
     * effect because HashMap iteration order is independent of insertion.
     */
    public final void populateKeyTypes() {
        keyTypes.put("IABGPP_HDR_GppString", STRING_TYPE);
        keyTypes.put("IABGPP_HDR_Version", INT_TYPE);
        keyTypes.put("IABGPP_HDR_Sections", STRING_TYPE);
        keyTypes.put("IABGPP_GppSID", STRING_TYPE);

        keyTypes.put("IABGPP_2_String", STRING_TYPE);
        keyTypes.put("IABGPP_6_String", STRING_TYPE);
        keyTypes.put("IABGPP_7_String", STRING_TYPE);
        keyTypes.put("IABGPP_8_String", STRING_TYPE);
        keyTypes.put("IABGPP_9_String", STRING_TYPE);
        keyTypes.put("IABGPP_10_String", STRING_TYPE);
        keyTypes.put("IABGPP_12_String", STRING_TYPE);
        keyTypes.put("IABGPP_11_String", STRING_TYPE);

        keyTypes.put("IABGPP_TCFEU2_CmpSdkID", INT_TYPE);
        keyTypes.put("IABGPP_TCFEU2_CmpSdkVersion", INT_TYPE);
        keyTypes.put("IABGPP_TCFEU2_PolicyVersion", INT_TYPE);
        keyTypes.put("IABGPP_TCFEU2_gdprApplies", INT_TYPE);

        keyTypes.put("IABGPP_TCFEU2_PublisherCC", STRING_TYPE);
        keyTypes.put("IABGPP_TCFEU2_PurposeOneTreatment", INT_TYPE);
        keyTypes.put("IABGPP_TCFEU2_UseNonStandardStacks", INT_TYPE);
        keyTypes.put("IABGPP_TCFEU2_VendorConsents", STRING_TYPE);
        keyTypes.put("IABGPP_TCFEU2_VendorLegitimateInterests", STRING_TYPE);
        keyTypes.put("IABGPP_TCFEU2_PurposeConsents", STRING_TYPE);
        keyTypes.put("IABGPP_TCFEU2_PurposeLegitimateInterests", STRING_TYPE);
        keyTypes.put("IABGPP_TCFEU2_SpecialFeaturesOptIns", STRING_TYPE);
        keyTypes.put("IABGPP_TCFEU2_PublisherRestrictions", STRING_TYPE);
        keyTypes.put("IABGPP_TCFEU2_PublisherConsent", STRING_TYPE);
        keyTypes.put("IABGPP_TCFEU2_PublisherLegitimateInterests", STRING_TYPE);

        keyTypes.put("IABGPP_TCFEU2_PublisherCustomPurposesConsents", STRING_TYPE);

        keyTypes.put("IABGPP_TCFEU2_PublisherCustomPurposesLegitimateInterests", STRING_TYPE);

        keyTypes.put("IABGPP_TCFEU2_PublisherRestrictions1", STRING_TYPE);
        keyTypes.put("IABGPP_TCFEU2_PublisherRestrictions2", STRING_TYPE);
        keyTypes.put("IABGPP_TCFEU2_PublisherRestrictions3", STRING_TYPE);
        keyTypes.put("IABGPP_TCFEU2_PublisherRestrictions4", STRING_TYPE);
        keyTypes.put("IABGPP_TCFEU2_PublisherRestrictions5", STRING_TYPE);
        keyTypes.put("IABGPP_TCFEU2_PublisherRestrictions6", STRING_TYPE);
        keyTypes.put("IABGPP_TCFEU2_PublisherRestrictions7", STRING_TYPE);
        keyTypes.put("IABGPP_TCFEU2_PublisherRestrictions8", STRING_TYPE);
        keyTypes.put("IABGPP_TCFEU2_PublisherRestrictions9", STRING_TYPE);
        keyTypes.put("IABGPP_TCFEU2_PublisherRestrictions10", STRING_TYPE);

        keyTypes.put("IABGPP_USP1_Version", INT_TYPE);
        keyTypes.put("IABGPP_USP1_Notice", STRING_TYPE);
        keyTypes.put("IABGPP_USP1_OptOut", STRING_TYPE);
        keyTypes.put("IABGPP_USP1_LSPACovered", STRING_TYPE);
    }

    public final void copyStoredGppToJson(JSONObject objGppData) throws JSONException {
        for (String key : keyTypes.keySet()) {

            // Skips a null or empty key that a caller may have put into the shared map.
            if (!CommonUtils.isNullOrEmpty(key)) {
                Integer keyType = keyTypes.get(key);

                // The contains check keeps absent keys out of the JSON instead of writing a
                // default; an INT_TYPE key is read only through getInt.
                if (INT_TYPE.equals(keyType) && preferences.contains(key)) {
                    objGppData.put(key, preferences.getInt(key));
                }

                if (STRING_TYPE.equals(keyType) && preferences.contains(key)) {
                    objGppData.put(key, preferences.getString(key));
                }

                // Runs for every non-empty table key whether or not it was stored, so afterwards
                // the store holds none of them; if a put throws, the loop stops and the remaining
                // keys stay stored.
                preferences.remove(key);
            }
        }
    }

    /**
     * Writes only keys present in the JSON and never removes anything, so stored keys absent from
     * the JSON keep their old values. optInt turns a non-numeric value into 0, e.g.
     * "IABGPP_HDR_Version":"x" is stored as 0.
     */
    public void copyJsonToPreferences(JSONObject objGppData) {
        for (String key : keyTypes.keySet()) {

            if (!CommonUtils.isNullOrEmpty(key)) {
                Integer keyType = keyTypes.get(key);

                if (objGppData.has(key) && INT_TYPE.equals(keyType)) {
                    preferences.putInt(key, objGppData.optInt(key));
                }

                if (objGppData.has(key) && STRING_TYPE.equals(keyType)) {
                    preferences.putString(key, objGppData.optString(key));
                }
            }
        }
    }

    /**
     * No type check: a numeric JSON value such as 2 is stored as the text "2".
     */
    public final void copyStringFromJson(JSONObject objGGP, String key) {
        if (objGGP.has(key)) {
            preferences.putString(key, objGGP.optString(key));
        }
    }

    /**
     * Covers only seven section strings; IABGPP_2_String and the header and TCFEU2 keys are left
     * alone.
     */
    public void copyStringsFromJson(JSONObject objGGP) {
        copyStringFromJson(objGGP, "IABGPP_6_String");
        copyStringFromJson(objGGP, "IABGPP_7_String");
        copyStringFromJson(objGGP, "IABGPP_8_String");
        copyStringFromJson(objGGP, "IABGPP_9_String");
        copyStringFromJson(objGGP, "IABGPP_10_String");
        copyStringFromJson(objGGP, "IABGPP_12_String");
        copyStringFromJson(objGGP, "IABGPP_11_String");
    }

    public void applyJsonToPreferences(JSONObject objGPP) {
        // Delegates to the SdkHelper singleton, passing this object's context and store.
        SdkHelper.getInstance().applyGppData(context, objGPP, preferences);
    }

    /**
     * Removes all known GPP keys from the preference store.
     */
    public void clearStoredGppKeys() {
        // Refills the table if it was emptied, for example through the map returned by
        // getKeyTypes, so the clear still has keys to remove.
        if (keyTypes.isEmpty()) {
            populateKeyTypes();
        }

        if (!keyTypes.keySet().isEmpty()) {
            for (String key : keyTypes.keySet()) {
                if (!CommonUtils.isNullOrEmpty(key)) {
                    preferences.remove(key);
                }
            }
        }
    }

    /**
     * Save the Current GPP Data/String/Data sections to Shared Preferences.
     *
     * @param gppDataString The GPP Data String Value to be saved.
     * @param gppSIds       The GPP Data Sections id list
     * @param gppSID        The current active(Region based) section id in the GPP Data SIDs list
     */
    public void saveGppData(final String gppDataString, final String gppSIds, final String gppSID) {
        OTLogger.debug("GppDataStorage", "Saving Gpp data to default Shared Preferences");

        // Saving GPP string
        OTLogger.debug("OneTrust", "Gpp string: " + gppDataString);
        preferences.putString("IABGPP_HDR_GppString", gppDataString);

        // Saving GPP Version
        OTLogger.debug("GppDataStorage", "Gpp version: 1");
        // The version is always written as 1; no argument controls it.
        preferences.putInt("IABGPP_HDR_Version", 1);

        // Saving GPP section Ids list
        OTLogger.debug("GppDataStorage", "Gpp Section Ids: " + gppSIds);
        preferences.putString("IABGPP_HDR_Sections", gppSIds);

        // Saving GPP Section Id
        OTLogger.debug("GppDataStorage", "Gpp current region section id: " + gppSID);
        preferences.putString("IABGPP_GppSID", gppSID);
    }

    public GppDataStorage(Context context) {
        // The store must exist before anything reads or writes keys; keyTypes is already built by
        // its field initializer when populateKeyTypes runs.
        preferences = new OTPreferenceStore(context);
        this.context = context;

        // Load keyTypes map
        populateKeyTypes();
    }

    /**
     * Mutates allGPPs: stored values are added to it, and any entries it already held stay and end
     * up in the backup too. Stored keys are removed before the backup is written, so a
     * JSONException leaves some keys deleted and no backup saved.
     */
    public void backupAndClearGppKeys(final JSONObject allGPPs) {
        try {
            copyStoredGppToJson(allGPPs);

            // apply queues the write asynchronously, so a read right after this call may not yet
            // see the backup on disk.
            new OTUserPreferences(context, "OTT_DEFAULT_USER")
                    .getSharedPreferences().edit().putString("OT_GPP_DATA_BACKUP", allGPPs.toString()).apply();
        } catch (JSONException e) {
            OTLogger.error("OneTrust", "GppDataStorage" + "backupAndClearDataFromGppKeys failed:" + e);
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, Integer> getKeyTypes() {
        return keyTypes;
    }
}
