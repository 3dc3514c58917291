/*
 * Mutable bag of the optional clickstream fields, filled through setters and handed to the
 * ClickstreamEvent constructor, which copies each value into the event once. Every getter returns
 * its field directly and every setter stores its argument as given, with no validation, defaulting
 * or copying. All fields therefore start null, and the list fields are shared by reference with
 * the caller and with any event built from this object.
 */
package com.amazon.pvtelemetryclientsdkjava.types.clickstream;

import com.amazon.pvtelemetryclientsdkjava.util.MutableCollectionDeserializer;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

public class ClickstreamEventOptionsImpl implements ClickstreamEventOptions{
    /**
     * The String and boxed numeric fields use null to mean not set; ClickstreamEvent.toJSON leaves
     * several of them out when they are null.
     */
    private String subPageType;
    private String eventSubType;
    private String hitType;
    private String pageTypeId;
    private String pageTypeIdSource;
    private String action;
    private String orderId;
    private String additionalData;
    /**
     * startTime is a Long and the remaining numeric fields are Integer, so unlike primitives none
     * of them defaults to 0.
     */
    private Long startTime;
    private Integer ue;
    private Integer cf;
    private Integer af;
    private Integer ld;

    /**
     * The four list fields carry the same Jackson annotations as in ClickstreamEvent, so an
     * options object read from JSON builds its lists through MutableCollectionDeserializer and
     * writes them without type ids.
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

    /**
     * The getters are plain field reads with no side effects, so they may be called any number of
     * times; the ClickstreamEvent constructor calls each of the twenty-three once.
     */
    @Override
    public String getSubPageType() {
        return subPageType;
    }

    @Override
    public String getEventSubType() {
        return eventSubType;
    }

    @Override
    public String getHitType() {
        return hitType;
    }

    @Override
    public String getPageTypeId() {
        return pageTypeId;
    }

    @Override
    public String getPageTypeIdSource() {
        return pageTypeIdSource;
    }

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public String getOrderId() {
        return orderId;
    }

    @Override
    public String getAdditionalData() {
        return additionalData;
    }

    @Override
    public Long getStartTime() {
        return startTime;
    }

    @Override
    public Integer getUe() {
        return ue;
    }

    @Override
    public Integer getCf() {
        return cf;
    }

    @Override
    public Integer getAf() {
        return af;
    }

    @Override
    public Integer getLd() {
        return ld;
    }

    /**
     * Returns the stored list itself, so a caller that changes it also changes any
     * ClickstreamEvent already built from these options.
     */
    @Override
    public List<String> getTags() {
        return tags;
    }

    @Override
    public List<ClickstreamImpression> getImpressions() {
        return impressions;
    }

    @Override
    public List<ClickstreamTreatment> getWeblabs() {
        return weblabs;
    }

    @Override
    public List<ClickstreamA9SearchFields> getA9SearchFields() {
        return a9SearchFields;
    }

    @Override
    public String getSerializedSymphonyMetrics() {
        return serializedSymphonyMetrics;
    }

    @Override
    public String getClientVariant() {
        return clientVariant;
    }

    @Override
    public Integer getPageRenderTimeMs() {
        return pageRenderTimeMs;
    }

    @Override
    public String getGroupingAsin() {
        return groupingAsin;
    }

    @Override
    public String getPrimeCustomer() {
        return primeCustomer;
    }

    @Override
    public String getPrimeAsin() {
        return primeAsin;
    }

    /**
     * Setting a field after an event has been constructed has no effect on that event, because the
     * constructor copies the values at that moment.
     */
    @Override
    public void setSubPageType(String subPageType) {
        this.subPageType = subPageType;
    }

    @Override
    public void setEventSubType(String eventSubType) {
        this.eventSubType = eventSubType;
    }

    @Override
    public void setHitType(String hitType) {
        this.hitType = hitType;
    }

    @Override
    public void setPageTypeId(String pageTypeId) {
        this.pageTypeId = pageTypeId;
    }

    @Override
    public void setPageTypeIdSource(String pageTypeIdSource) {
        this.pageTypeIdSource = pageTypeIdSource;
    }

    @Override
    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public void setAdditionalData(String additionalData) {
        this.additionalData = additionalData;
    }

    @Override
    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    @Override
    public void setUe(Integer ue) {
        this.ue = ue;
    }

    @Override
    public void setCf(Integer cf) {
        this.cf = cf;
    }

    @Override
    public void setAf(Integer af) {
        this.af = af;
    }

    @Override
    public void setLd(Integer ld) {
        this.ld = ld;
    }

    /**
     * Stores the caller's list without copying. Passing null clears the tags, while an empty list
     * is kept and later written by toJSON as an empty array.
     */
    @Override
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    /**
     * Follows the same sharing rule as setTags: the impressions list and each
     * ClickstreamImpression in it are referenced, not copied.
     */
    @Override
    public void setImpressions(List<ClickstreamImpression> impressions) {
        this.impressions = impressions;
    }

    /**
     * weblabs follows the same rule, and ClickstreamEvent.toJSON writes this list whenever it is
     * non-null.
     */
    @Override
    public void setWeblabs(List<ClickstreamTreatment> weblabs) {
        this.weblabs = weblabs;
    }

    @Override
    public void setA9SearchFields(List<ClickstreamA9SearchFields> a9SearchFields) {
        this.a9SearchFields = a9SearchFields;
    }

    @Override
    public void setSerializedSymphonyMetrics(String serializedSymphonyMetrics) {
        this.serializedSymphonyMetrics = serializedSymphonyMetrics;
    }

    @Override
    public void setClientVariant(String clientVariant) {
        this.clientVariant = clientVariant;
    }

    /**
     * The value is stored as is with no range check, so a negative render time passes through.
     */
    @Override
    public void setPageRenderTimeMs(Integer pageRenderTimeMs) {
        this.pageRenderTimeMs = pageRenderTimeMs;
    }

    @Override
    public void setGroupingAsin(String groupingAsin) {
        this.groupingAsin = groupingAsin;
    }

    @Override
    public void setPrimeCustomer(String primeCustomer) {
        this.primeCustomer = primeCustomer;
    }

    @Override
    public void setPrimeAsin(String primeAsin) {
        this.primeAsin = primeAsin;
    }
}
