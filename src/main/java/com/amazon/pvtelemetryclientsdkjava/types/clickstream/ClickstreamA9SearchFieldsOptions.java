/*
 * Read-only view of the same five values that ClickstreamA9SearchFields exposes through its
 * getters.
 */
package com.amazon.pvtelemetryclientsdkjava.types.clickstream;

public interface ClickstreamA9SearchFieldsOptions {
    String getKeyword();
    Integer getTotalFound();
    Integer getQid();
    Integer getSearchPositionIndex();
    String getDa();
}
