/*
 * Gathers the fields of a clickstream event through chained setters and turns them into a
 * ClickstreamEvent on build(). The constructor stamps wall-clock and monotonic times and sets the
 * two required strings, pageType and refMarker, to empty. build() rejects the event until both are
 * non-empty. It then copies every optional value into a fresh ClickstreamEventOptionsImpl and
 * passes it, with the times and required strings, to the event constructor. Setters only assign,
 * so they may be called in any order, and a later call for the same field replaces the earlier
 * one.
 */
package com.amazon.pvtelemetryclientsdkjava.types.clickstream.builder;

import com.amazon.pvtelemetryclientsdkjava.types.clickstream.ClickstreamA9SearchFields;
import com.amazon.pvtelemetryclientsdkjava.types.clickstream.ClickstreamEvent;
import com.amazon.pvtelemetryclientsdkjava.types.clickstream.ClickstreamEventOptionsImpl;
import com.amazon.pvtelemetryclientsdkjava.types.clickstream.ClickstreamImpression;
import com.amazon.pvtelemetryclientsdkjava.types.clickstream.ClickstreamTreatment;

import java.util.List;

/**
 * Builder for Clickstream event.
 */
public class ClickstreamEventBuilder {
    /**
     * Milliseconds since the epoch from the wall clock at builder construction unless overridden;
     * it is set independently of reltime, so changing one never adjusts the other.
     */
    private long timestamp;
    /**
     * Monotonic milliseconds with no fixed epoch, so only the difference between two reltime
     * values carries meaning.
     */
    private long reltime;
    private String pageType;
    private String subPageType;
    private String refMarker;
    private String eventSubType;
    private String hitType;
    private String pageTypeId;
    private String pageTypeIdSource;
    private String action;
    private String orderId;
    private String additionalData;
    /**
     * Boxed types from here on let null stand for a value that was never set, and that null is
     * passed on unchanged to the options.
     */
    private Long startTime;
    private Integer ue;
    private Integer cf;
    private Integer af;
    private Integer ld;
    /**
     * The builder keeps the caller's list reference rather than a copy, so changing the list
     * before build() changes what is passed on.
     */
    private List<String> tags;
    private List<ClickstreamImpression> impressions;
    private List<ClickstreamTreatment> weblabs;
    private List<ClickstreamA9SearchFields> a9SearchFields;
    private String serializedSymphonyMetrics;
    private String clientVariant;
    private Integer pageRenderTimeMs;
    private String groupingAsin;
    private String primeCustomer;
    private String primeAsin;

    public ClickstreamEventBuilder() {
        timestamp = System.currentTimeMillis();
        // Monotonic time in milliseconds
        reltime = System.nanoTime() / 1000000L;
        // Empty defaults make the required-field checks in build() fail until withPageType and
        // withRefMarker supply non-empty values.
        pageType = "";
        refMarker = "";
    }

    /**
     * Overrides the construction-time stamp; pass epoch milliseconds to match the default.
     */
    public ClickstreamEventBuilder withTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public ClickstreamEventBuilder withReltime(long reltime) {
        this.reltime = reltime;
        return this;
    }

    /**
     * Null or empty is accepted here but makes build() throw.
     */
    public ClickstreamEventBuilder withPageType(String pageType) {
        this.pageType = pageType;
        return this;
    }

    /**
     * Required like pageType; build() throws if this is still null or empty.
     */
    public ClickstreamEventBuilder withRefMarker(String refMarker) {
        this.refMarker = refMarker;
        return this;
    }

    public ClickstreamEventBuilder withSubPageType(String subPageType) {
        this.subPageType = subPageType;
        return this;
    }

    public ClickstreamEventBuilder withEventSubType(String eventSubType) {
        this.eventSubType = eventSubType;
        return this;
    }

    public ClickstreamEventBuilder withHitType(String hitType) {
        this.hitType = hitType;
        return this;
    }

    public ClickstreamEventBuilder withPageTypeId(String pageTypeId) {
        this.pageTypeId = pageTypeId;
        return this;
    }

    public ClickstreamEventBuilder withPageTypeIdSource(String pageTypeIdSource) {
        this.pageTypeIdSource = pageTypeIdSource;
        return this;
    }

    public ClickstreamEventBuilder withAction(String action) {
        this.action = action;
        return this;
    }

    public ClickstreamEventBuilder withOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public ClickstreamEventBuilder withAdditionalData(String additionalData) {
        this.additionalData = additionalData;
        return this;
    }

    public ClickstreamEventBuilder withStartTime(Long startTime) {
        this.startTime = startTime;
        return this;
    }

    /**
     * withUe, withCf, withAf and withLd each take a boxed Integer, and null leaves that value
     * unset in the options.
     */
    public ClickstreamEventBuilder withUe(Integer ue) {
        this.ue = ue;
        return this;
    }

    public ClickstreamEventBuilder withCf(Integer cf) {
        this.cf = cf;
        return this;
    }

    public ClickstreamEventBuilder withAf(Integer af) {
        this.af = af;
        return this;
    }

    public ClickstreamEventBuilder withLd(Integer ld) {
        this.ld = ld;
        return this;
    }

    public ClickstreamEventBuilder withTags(List<String> tags) {
        this.tags = tags;
        return this;
    }

    public ClickstreamEventBuilder withImpressions(List<ClickstreamImpression> impressions) {
        this.impressions = impressions;
        return this;
    }

    public ClickstreamEventBuilder withWeblabs(List<ClickstreamTreatment> weblabs) {
        this.weblabs = weblabs;
        return this;
    }

    public ClickstreamEventBuilder withA9SearchFields(List<ClickstreamA9SearchFields> a9SearchFields) {
        this.a9SearchFields = a9SearchFields;
        return this;
    }

    public ClickstreamEventBuilder withSerializedSymphonyMetrics(String serializedSymphonyMetrics) {
        this.serializedSymphonyMetrics = serializedSymphonyMetrics;
        return this;
    }

    public ClickstreamEventBuilder withClientVariant(String clientVariant) {
        this.clientVariant = clientVariant;
        return this;
    }

    public ClickstreamEventBuilder withPageRenderTimeMs(Integer pageRenderTimeMs) {
        this.pageRenderTimeMs = pageRenderTimeMs;
        return this;
    }

    public ClickstreamEventBuilder withGroupingAsin(String groupingAsin) {
        this.groupingAsin = groupingAsin;
        return this;
    }

    public ClickstreamEventBuilder withPrimeCustomer(String primeCustomer) {
        this.primeCustomer = primeCustomer;
        return this;
    }

    public ClickstreamEventBuilder withPrimeAsin(String primeAsin) {
        this.primeAsin = primeAsin;
        return this;
    }

    public ClickstreamEvent build() {
        // pageType is checked before refMarker, so when both are missing the exception names
        // pageType only.
        if (pageType == null || pageType.isEmpty()) {
            throw new IllegalStateException("pageType is required");
        }
        if (refMarker == null || refMarker.isEmpty()) {
            throw new IllegalStateException("refMarker is required");
        }

        // A new options object is made on every call, so repeated build() calls do not share one
        // instance of it.
        ClickstreamEventOptionsImpl options = new ClickstreamEventOptionsImpl();
        options.setSubPageType(subPageType);
        options.setEventSubType(eventSubType);
        options.setHitType(hitType);
        options.setPageTypeId(pageTypeId);
        options.setPageTypeIdSource(pageTypeIdSource);
        options.setAction(action);
        options.setOrderId(orderId);
        options.setAdditionalData(additionalData);
        options.setStartTime(startTime);
        options.setUe(ue);
        options.setCf(cf);
        options.setAf(af);
        options.setLd(ld);
        options.setTags(tags);
        options.setImpressions(impressions);
        options.setWeblabs(weblabs);
        options.setA9SearchFields(a9SearchFields);
        options.setSerializedSymphonyMetrics(serializedSymphonyMetrics);
        options.setClientVariant(clientVariant);
        options.setPageRenderTimeMs(pageRenderTimeMs);
        options.setGroupingAsin(groupingAsin);
        options.setPrimeCustomer(primeCustomer);
        options.setPrimeAsin(primeAsin);

        // The builder keeps its state, so calling build() again yields another event with the same
        // timestamp and reltime rather than fresh ones.
        return new ClickstreamEvent(timestamp, reltime, pageType, refMarker, options);
    }
}
