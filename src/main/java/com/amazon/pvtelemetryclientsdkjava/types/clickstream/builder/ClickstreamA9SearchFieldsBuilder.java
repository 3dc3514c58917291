/*
 * Collects search fields through chained setters that each store one value and return the same
 * builder; build() then passes the stored values to the ClickstreamA9SearchFields constructor.
 * Nothing is checked or defaulted, so an unset field arrives as null.
 */
package com.amazon.pvtelemetryclientsdkjava.types.clickstream.builder;

import com.amazon.pvtelemetryclientsdkjava.types.clickstream.ClickstreamA9SearchFields;

/**
 * Builder for Clickstream A9 Search Fields object.
 */
public class ClickstreamA9SearchFieldsBuilder {
    private String keyword;
    private Integer totalFound;
    private Integer qid;
    private Integer searchPositionIndex;
    private String da;

    public ClickstreamA9SearchFieldsBuilder withKeyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public ClickstreamA9SearchFieldsBuilder withTotalFound(Integer totalFound) {
        this.totalFound = totalFound;
        return this;
    }

    public ClickstreamA9SearchFieldsBuilder withQid(Integer qid) {
        this.qid = qid;
        return this;
    }

    public ClickstreamA9SearchFieldsBuilder withSearchPositionIndex(Integer searchPositionIndex) {
        this.searchPositionIndex = searchPositionIndex;
        return this;
    }

    public ClickstreamA9SearchFieldsBuilder withDa(String da) {
        this.da = da;
        return this;
    }

    public ClickstreamA9SearchFields build() {
        // Three Integer arguments sit side by side here, so swapping their order would still
        // compile but would put the values in the wrong fields.
        return new ClickstreamA9SearchFields(keyword, totalFound, qid, searchPositionIndex, da);
    }
}
