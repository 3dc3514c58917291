/*
 * Declares a getter and a setter for each of the twenty-three optional clickstream fields, in
 * alphabetical order. ClickstreamEventOptionsImpl implements it, and the ClickstreamEvent
 * constructor takes that implementation and reads the values through these getters.
 */
package com.amazon.pvtelemetryclientsdkjava.types.clickstream;

import java.util.List;

public interface ClickstreamEventOptions {
    /**
     * The getters return reference types so that null can stand for an absent value, which
     * ClickstreamEvent.toJSON relies on to leave entries out.
     */
    List<ClickstreamA9SearchFields> getA9SearchFields();
    String getAction();
    String getAdditionalData();
    Integer getAf();
    Integer getCf();
    String getClientVariant();
    String getEventSubType();
    String getGroupingAsin();
    String getHitType();
    List<ClickstreamImpression> getImpressions();
    Integer getLd();
    String getOrderId();
    Integer getPageRenderTimeMs();
    String getPageTypeId();
    String getPageTypeIdSource();
    String getPrimeAsin();
    String getPrimeCustomer();
    String getSerializedSymphonyMetrics();
    Long getStartTime();
    String getSubPageType();
    List<String> getTags();
    Integer getUe();
    List<ClickstreamTreatment> getWeblabs();

    /**
     * The setters mirror the getters one for one, so an options object can be built up field by
     * field before being passed to ClickstreamEvent.
     */
    void setA9SearchFields(List<ClickstreamA9SearchFields> a9SearchFields);
    void setAction(String action);
    void setAdditionalData(String additionalData);
    void setAf(Integer af);
    void setCf(Integer cf);
    void setClientVariant(String clientVariant);
    void setEventSubType(String eventSubType);
    void setGroupingAsin(String groupingAsin);
    void setHitType(String hitType);
    void setImpressions(List<ClickstreamImpression> impressions);
    void setLd(Integer ld);
    void setOrderId(String orderId);
    void setPageRenderTimeMs(Integer pageRenderTimeMs);
    void setPageTypeId(String pageTypeId);
    void setPageTypeIdSource(String pageTypeIdSource);
    void setPrimeAsin(String primeAsin);
    void setPrimeCustomer(String primeCustomer);
    void setSerializedSymphonyMetrics(String serializedSymphonyMetrics);
    void setStartTime(Long startTime);
    void setSubPageType(String subPageType);
    void setTags(List<String> tags);
    void setUe(Integer ue);
    void setWeblabs(List<ClickstreamTreatment> weblabs);
}
