/*
 * Holds one clickstream telemetry event under the schema name "Clickstream": two long time values,
 * a page type and a ref marker, plus optional fields copied from a ClickstreamEventOptionsImpl
 * when one is given. toJSON builds an envelope map with "_schema", "_type", "timestamp", "reltime"
 * and a fixed "sequence" of 0, and nests the page data in a "body" map. The body always carries
 * pageType and refMarker, and it carries a subset of the optional fields only when they are
 * non-null. The remaining fields are kept on the object but toJSON does not write them.
 */
package com.amazon.pvtelemetryclientsdkjava.types.clickstream;

import com.amazon.pvtelemetryclientsdkjava.types.PVEvent;
import com.amazon.pvtelemetryclientsdkjava.util.MutableCollectionDeserializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClickstreamEvent implements PVEvent {
    private final String schema;
    private final long timestamp;
    private final long reltime;
    private final String pageType;
    private final String refMarker;
    /**
     * The fields from subPageType down are not final because they are assigned only when an
     * options object is supplied; with null options they all stay null.
     */
    private String subPageType;
    private String eventSubType;
    private String hitType;
    private String pageTypeId;
    private String pageTypeIdSource;
    private String action;
    private String orderId;
    private String additionalData;
    private Long startTime;
    private Integer ue;
    private Integer cf;
    private Integer af;
    private Integer ld;

    /**
     * Each list is annotated so that Jackson writes no type id for it and reads it back through
     * MutableCollectionDeserializer.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
    @JsonDeserialize(using = MutableCollectionDeserializer.class)
    private List<String> tags;

    @JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
    @JsonDeserialize(using = MutableCollectionDeserializer.class)
    private List<ClickstreamImpression> impressions;

    @JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
    @JsonDeserialize(using = MutableCollectionDeserializer.class)
    private List<ClickstreamTreatment> weblabs;

    @JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
    @JsonDeserialize(using = MutableCollectionDeserializer.class)
    private List<ClickstreamA9SearchFields> a9SearchFields;

    private String serializedSymphonyMetrics;
    private String clientVariant;
    private Integer pageRenderTimeMs;
    private String groupingAsin;
    private String primeCustomer;
    private String primeAsin;

    // Parameterized constructor
    public ClickstreamEvent(long timestamp,
                            long reltime,
                            String pageType,
                            String refMarker,
                            ClickstreamEventOptionsImpl options) {
        this.schema = "Clickstream";
        this.timestamp = timestamp;
        this.reltime = reltime;
        this.pageType = pageType;
        this.refMarker = refMarker;

        // The options are read once here. Later setter calls on the options object do not change
        // this event's scalar fields, but the list fields share the same list instances, so edits
        // to those lists show up in the event.
        if (options != null) {
            this.subPageType = options.getSubPageType();
            this.eventSubType = options.getEventSubType();
            this.hitType = options.getHitType();
            this.pageTypeId = options.getPageTypeId();
            this.pageTypeIdSource = options.getPageTypeIdSource();
            this.action = options.getAction();
            this.orderId = options.getOrderId();
            this.additionalData = options.getAdditionalData();
            this.startTime = options.getStartTime();
            this.ue = options.getUe();
            this.cf = options.getCf();
            this.af = options.getAf();
            this.ld = options.getLd();
            this.tags = options.getTags();
            this.impressions = options.getImpressions();
            this.weblabs = options.getWeblabs();
            this.a9SearchFields = options.getA9SearchFields();
            this.serializedSymphonyMetrics = options.getSerializedSymphonyMetrics();
            this.clientVariant = options.getClientVariant();
            this.pageRenderTimeMs = options.getPageRenderTimeMs();
            this.groupingAsin = options.getGroupingAsin();
            this.primeCustomer = options.getPrimeCustomer();
            this.primeAsin = options.getPrimeAsin();
        }
    }

    @Override
    public String getSchema() {
        return schema;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public long getReltime() {
        return reltime;
    }

    public String getPageType() {
        return pageType;
    }

    public String getRefMarker() {
        return refMarker;
    }

    public String getSubPageType() {
        return subPageType;
    }

    public String getEventSubType() {
        return eventSubType;
    }

    @JsonProperty
    public Object toJSON() {
        // Build a map for easier serialization
        Map<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("_schema", this.getSchema());
        // The type key is the fixed string "Clickstream" and the sequence is always 0, unlike
        // AloysiusEvent, where both come from fields.
        jsonMap.put("_type", "Clickstream");
        jsonMap.put("timestamp", this.timestamp);
        jsonMap.put("reltime", this.reltime);
        jsonMap.put("sequence", 0);

        // Body contains the actual event data
        Map<String, Object> body = new HashMap<>();
        body.put("pageType", this.pageType);
        body.put("refMarker", this.refMarker);

        if (this.subPageType != null) {
            body.put("subPageType", this.subPageType);
        }
        if (this.eventSubType != null) {
            body.put("eventSubType", this.eventSubType);
        }
        if (this.hitType != null) {
            body.put("hitType", this.hitType);
        }
        if (this.pageTypeId != null) {
            body.put("pageTypeId", this.pageTypeId);
        }
        if (this.action != null) {
            body.put("action", this.action);
        }
        // An empty list is non-null, so it is still written, as an empty array.
        if (this.tags != null) {
            body.put("tags", this.tags);
        }
        if (this.impressions != null) {
            body.put("impressions", this.impressions);
        }
        if (this.weblabs != null) {
            body.put("weblabs", this.weblabs);
        }

        jsonMap.put("body", body);

        // Writes the schema and type to standard output on every call.
        System.out.println("[Reporting flow] ClickstreamEvent JSON: schema=" + jsonMap.get("_schema") + ", type=" + jsonMap.get("_type"));
        return jsonMap;
    }
}
