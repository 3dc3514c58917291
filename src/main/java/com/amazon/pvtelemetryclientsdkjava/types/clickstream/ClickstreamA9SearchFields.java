/*
 * Mutable holder for five values: a keyword string, three Integer fields and the string da. It is
 * filled either through the five-argument constructor or through the setters after the no-argument
 * constructor.
 */
package com.amazon.pvtelemetryclientsdkjava.types.clickstream;

public class ClickstreamA9SearchFields {
    private String keyword;
    /**
     * The Integer fields use the wrapper type, so an absent value stays null rather than becoming
     * 0.
     */
    private Integer totalFound;
    private Integer qid;
    private Integer searchPositionIndex;
    private String da;

    /**
     * Leaves every field null until the setters fill it.
     */
    public ClickstreamA9SearchFields() {
    }

    /**
     * The arguments are stored as given, with no checks.
     */
    public ClickstreamA9SearchFields(String keyword, Integer totalFound, Integer qid,
                                     Integer searchPositionIndex, String da) {
        this.keyword = keyword;
        this.totalFound = totalFound;
        this.qid = qid;
        this.searchPositionIndex = searchPositionIndex;
        this.da = da;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public Integer getTotalFound() {
        return totalFound;
    }

    public void setTotalFound(Integer totalFound) {
        this.totalFound = totalFound;
    }

    public Integer getQid() {
        return qid;
    }

    public void setQid(Integer qid) {
        this.qid = qid;
    }

    public Integer getSearchPositionIndex() {
        return searchPositionIndex;
    }

    public void setSearchPositionIndex(Integer searchPositionIndex) {
        this.searchPositionIndex = searchPositionIndex;
    }

    public String getDa() {
        return da;
    }

    public void setDa(String da) {
        this.da = da;
    }
}
