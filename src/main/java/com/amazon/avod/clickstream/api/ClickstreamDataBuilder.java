/*
 * Collects clickstream fields through chainable setters into shared mutable fields, then build()
 * runs validate() and assembles a flat string map. That map gets the fixed fields, then page info,
 * then ref-data analytics. Those go into a JSONObject, and typed values are added on top: ref-data
 * JSON values, start time, weblabs and A9 search fields. The result is wrapped with the session
 * id. Later writes replace earlier ones with the same key, so the order of steps inside build()
 * decides which source wins. Analytics from the ref data pass through AnalyticsSanityFilter, so
 * they cannot supply the client-owned keys.
 */
package com.amazon.avod.clickstream.api;

import com.amazon.avod.clickstream.ClientVariant;
import com.amazon.avod.clickstream.DeviceOrientation;
import com.amazon.avod.clickstream.HitType;
import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.RefData;
import com.amazon.avod.clickstream.page.PageInfo;
import com.amazon.avod.clickstream.util.ClickstreamDataUtils;
import com.amazon.avod.experiments.MobileWeblab;
import com.amazon.avod.util.DLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the client-side portion of a Clickstream-compliant request in the ClickstreamData JSON
 * format. PageInfo, RefData, HitType, DeviceOrientation and the session id must be set before
 * {@link ClickstreamDataBuilder#build()} is called.
 */
public class ClickstreamDataBuilder {
    /**
     * Filters potential server-supplied values that are internal only.
     */
    private static final AnalyticsSanityFilter ANALYTICS_SANITY_FILTER = new AnalyticsSanityFilter();
    
    /**
     * Because mClientVariant starts with this value, the client-variant check in validate() fails
     * only if withClientVariant is passed null.
     */
    private static final ClientVariant DEFAULT_CLIENT_VARIANT = ClientVariant.ANDROID_CLIENT;
    
    private final Map<String, String> mAdditionalData;
    private final Set<MobileWeblab> mWeblabs;

    private PageInfo mPageInfo;
    private HitType mHitType;
    private PageAction mPageAction;
    private DeviceOrientation mDeviceOrientation;
    private String mOrderId;
    private RefData mRefData;
    private String associateTag;
    /**
     * A null field means withSessionId was never called, which validate() rejects; an absent
     * Optional means it was called with null, which is accepted.
     */
    private Optional<String> mSessionId;
    private ClientVariant mClientVariant = DEFAULT_CLIENT_VARIANT;

    private ClickstreamDataBuilder() {
        mAdditionalData = Maps.newHashMap();
        mWeblabs = Sets.newHashSet();
    }

    /**
     * Creates an instance of {@link ClickstreamDataBuilder}.
     */
    public static ClickstreamDataBuilder newBuilder() {
        return new ClickstreamDataBuilder();
    }

    /**
     * [Optional] Adds an additional data point to report.
     *
     * @param key The key
     * @param value The value
     */
    public ClickstreamDataBuilder withAdditionalData(@Nonnull final String key,
                                                     @Nonnull final String value) {
        mAdditionalData.put(key, value);
        return this;
    }

    public ClickstreamDataBuilder withPageInfo(final PageInfo pageInfo) {
        mPageInfo = pageInfo;
        return this;
    }

    /**
     * A null ref marker leaves any earlier RefData in place; a non-null one replaces it entirely
     * via withRefData after the 32-character length warning.
     */
    public ClickstreamDataBuilder withRefMarker(final String refMarker) {
        if (refMarker != null) {
            ClickstreamDataUtils.warnLength(refMarker, "RefMarker", 32);
            withRefData(RefData.fromRefMarker(refMarker));
        }
        return this;
    }

    public ClickstreamDataBuilder withRefData(final RefData refData) {
        mRefData = refData;
        return this;
    }

    public ClickstreamDataBuilder withHitType(final HitType hitType) {
        mHitType = hitType;
        return this;
    }

    /**
     * [Optional] Sets the {@link PageAction} to report. Leaving it unset reports
     * {@link PageAction#BLANK} as the action.
     */
    public ClickstreamDataBuilder withPageAction(final PageAction pageAction) {
        mPageAction = pageAction;
        ClickstreamDataUtils.warnLength(pageAction, "PageAction", 30);
        return this;
    }

    public ClickstreamDataBuilder withDeviceOrientation(final DeviceOrientation deviceOrientation) {
        mDeviceOrientation = deviceOrientation;
        return this;
    }

    public ClickstreamDataBuilder withSessionId(final String sessionId) {
        // fromNullable lets an explicit null count as "set" for validate() while build() still
        // reports a null session id.
        mSessionId = Optional.fromNullable(sessionId);
        return this;
    }
    
    public ClickstreamDataBuilder withAssociateTag(final String associateTag) {
        this.associateTag = associateTag;
        return this;
    }    

    public ClickstreamDataBuilder withOrderId(final String orderId) {
        mOrderId = orderId;
        return this;
    }

    /**
     * Null weblabs are ignored; adding an equal weblab twice keeps one entry because mWeblabs is a
     * set.
     */
    public ClickstreamDataBuilder withWeblab(@Nullable final MobileWeblab weblab) {
        if (weblab != null) {
            mWeblabs.add(weblab);
        }
        return this;
    }

    /**
     * [Optional] Specifies the client variant of this request, defaults to
     * {@link com.amazon.avod.clickstream.ClientVariant#ANDROID_CLIENT} if not explicitly set.
     *
     * @param clientVariant A valid {@link com.amazon.avod.clickstream.ClientVariant}
     */
    public ClickstreamDataBuilder withClientVariant(@Nonnull final ClientVariant clientVariant) {
        mClientVariant = clientVariant;
        return this;
    }

    /**
     * Throws IllegalStateException from validate() before reading any field. Fields are not
     * cleared, so repeated calls rebuild from the same state with a new start time.
     */
    public ClickstreamData build() {
        validate();

        final JSONObject json;
        final Map<String, String> clickData = Maps.newHashMap();
        
        clickData.put("hitType", mHitType.getReportableString());
        // An unset page action is reported as PageAction.BLANK rather than dropped.
        clickData.put("action",
                Optional.fromNullable(mPageAction).or(PageAction.BLANK).getReportableString());
        clickData.put("additionalData", convertAdditionalDataToString());
        // orderId and tag_value may be null here; such entries are removed when the JSONObject is
        // created below.
        clickData.put("orderId", mOrderId);
        clickData.put("clientVariant", mClientVariant.getReportableString());
                
        clickData.put("tag_value", associateTag);        
        // QUERY_STRING is added only for a non-null, non-empty query string; otherwise the key is
        // absent.
        if (!Strings.isNullOrEmpty(mRefData.getQueryString())) {
            clickData.put("QUERY_STRING", mRefData.getQueryString());
        }

        // Page info keys overwrite the fixed fields above on collision, and filtered analytics
        // overwrite both, since putAll replaces existing keys.
        clickData.putAll(convertReportableData(mPageInfo.getReportableData()));
        clickData.putAll(convertReportableData(Maps.filterEntries(mRefData.getAnalytics(), ANALYTICS_SANITY_FILTER)));

        // Remove any entry with a null value
        json = new JSONObject(Maps.filterValues(clickData, Predicates.<String>notNull()));

        // Ref-data JSON values are inserted after the string map, so they replace any string entry
        // with the same key.
        insertJsonValues(json, mRefData.getJsonValues());

        try {
            // Start time is reported as a number, not a string
            json.put("startTime", System.currentTimeMillis());
            // formatWeblabs returns null for an empty set, and org.json's put with a null value
            // removes the key, so no Weblabs field appears.
            json.put("Weblabs", formatWeblabs(mWeblabs));
            if (mRefData.getA9Analytics() != null) {
                json.put("A9SearchFields", mRefData.getA9Analytics().getData());
            }
            // This reads the unfiltered analytics map, so a server-supplied A9SearchFields string
            // is parsed as a JSON object and replaces the value set from getA9Analytics above. A
            // string that is not valid JSON makes the constructor throw JSONException, which
            // surfaces as IllegalArgumentException.
            String customerSearchString = mRefData.getAnalytics().getOrDefault("A9SearchFields", null);
            if(customerSearchString != null) {
                final JSONObject customerSearchJson = new JSONObject(customerSearchString);
                
                JSONObject a9SearchFieldsJson = new JSONObject().put("A9SearchFields",
                    customerSearchJson);
                
                insertJsonValues(json, a9SearchFieldsJson);
            }
        } catch (final JSONException e) {
            throw new IllegalArgumentException("This should not have been possible with the given data", e);
        }

        return new ClickstreamData(json, mSessionId.orNull());
    }

    /**
     * Returns a modified copy and leaves the input map unchanged. Replacing values of existing
     * keys while iterating is allowed because it does not change the LinkedHashMap's structure.
     * Example: refMarker "hm_add_c_1" becomes "subs_hom_c_1", and "hm_spo_x" becomes
     * "hm_sports_x".
     */
    private Map<String, String> convertReportableData(final Map<String, String> reportableData) {
        final Map<String, String> reportableDataCopy = Maps.newLinkedHashMap(reportableData);
        final String refMarker = reportableDataCopy.get("refMarker");
        String updatedRefMarker = refMarker;

        for (final Map.Entry<String, String> dataEntry : reportableDataCopy.entrySet()) {

            String key = dataEntry.getKey();
            // The refMarker null check skips rewriting when the key exists with a null value.
            if (key.equals("refMarker") && (refMarker != null)) {
                // Rewrite the hm_add and hm_spo ref marker segments.
                if (updatedRefMarker.contains("hm_add")) {
                    updatedRefMarker = updatedRefMarker.replace("hm_add", "subs_hom");
                }
                if (updatedRefMarker.contains("hm_spo")) {
                    updatedRefMarker = updatedRefMarker.replace("hm_spo", "hm_sports");
                }
                reportableDataCopy.put(key, updatedRefMarker);
            }
            // Each pageType or subPageType value is passed through convertToCapitalizedCamelCase
            // and written back under the same key.
            if (key.equals("pageType") || key.equals("subPageType")) {
                reportableDataCopy.put(key,
                        ClickstreamDataUtils.convertToCapitalizedCamelCase(reportableDataCopy.get(key)));
            }
        }

        return reportableDataCopy;
    }

    /**
     * Each entry becomes "key:value;" and the orientation is appended last; for {"a":"1"} the
     * result is "a:1;or:" followed by the orientation's reportable string. Entry order follows
     * HashMap iteration and is unspecified.
     */
    private String convertAdditionalDataToString() {
        final StringBuilder builder = new StringBuilder();

        for (final Map.Entry<String, String> entry : mAdditionalData.entrySet()) {
            // Locale.US keeps the formatting independent of the device locale.
            builder.append(String.format(Locale.US, "%s:%s;", entry.getKey(), entry.getValue()));
        }
        builder.append(formatAdditionalRequestData(mDeviceOrientation));
        return builder.toString();
    }

    /**
     * Checks run in order, and the first missing field's message is the one thrown;
     * mDeviceOrientation must be non-null because convertAdditionalDataToString dereferences it.
     */
    private void validate() {
        Preconditions.checkState(mPageInfo != null, "PageInfo is required");
        Preconditions.checkState(mRefData != null, "RefData is required");
        Preconditions.checkState(mHitType != null, "HitType is required");
        Preconditions.checkState(mDeviceOrientation != null, "DeviceOrientation is required");
        Preconditions.checkState(mSessionId != null, "SessionId must be explicitly set");
        Preconditions.checkState(mClientVariant != null, "Client Variant must be explicitly set");
    }

    /**
     * Every key of valuesToInsert overwrites the same key in baseJsonObject. A key that fails is
     * logged and skipped, and the remaining keys are still copied.
     */
    private static void insertJsonValues(@Nonnull final JSONObject baseJsonObject,
                                         @Nonnull final JSONObject valuesToInsert) {
        final Iterator<String> keys = valuesToInsert.keys();

        while (keys.hasNext()) {
            final String key = keys.next();
            try {
                baseJsonObject.put(key, valuesToInsert.get(key));
            } catch (final JSONException e) {
                DLog.warnf("Could not add the following key to clickstream data: %s", key);
            }
        }
    }

    private static String formatAdditionalRequestData(
            @Nonnull final DeviceOrientation deviceOrientation) {
        return "or:" + deviceOrientation.getReportableString();
    }

    @Nullable
    private static JSONArray formatWeblabs(
            @Nonnull final Set<MobileWeblab> weblabs)
            throws JSONException {
        // Null rather than an empty array, so build() omits the Weblabs key entirely.
        if (weblabs.isEmpty()) {
            return null;
        }
        final JSONArray formattedArray = new JSONArray();

        for (final MobileWeblab weblab : weblabs) {
            formattedArray.put(formatWeblab(weblab));
        }
        return formattedArray;
    }

    /**
     * Produces one object per weblab with its name and current treatment.
     */
    private static JSONObject formatWeblab(@Nonnull final MobileWeblab weblab) 
            throws JSONException {
        final JSONObject formattedObject = new JSONObject();
        formattedObject.put("weblabName", weblab.getName());
        formattedObject.put("treatmentName", weblab.getCurrentTreatment());
        return formattedObject;
    }
    
    /**
     * A filter which ensures internal-only client keys are not polluted by external entries.
     */
    private static class AnalyticsSanityFilter implements Predicate<Map.Entry<String, String>> {
        /**
         * The set of internal-only client keys that may not be provided by the server.
         */
        private static final ImmutableSet<String> INVALID_KEYS = ImmutableSet.of(
                "startTime",
                "additionalData",
                "Weblabs",
                "A9SearchFields"
        );

        /**
         * Returns false for the four client-owned keys so Maps.filterEntries drops them, logging
         * each one; every other key passes through.
         */
        @Override
        public boolean apply(@Nonnull final Map.Entry<String, String> entry) {
            final String key = entry.getKey();
            if (INVALID_KEYS.contains(key)) {
                DLog.warnf("analytic key %s provided by server; must be client-provided; filtering", key);
                return false;
            }
            return true;
        }
    }
}
