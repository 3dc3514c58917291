/*
 * Schema version string for each schema type; all three share one value.
 */
package com.amazon.pvtelemetryclientsdkjava.config;

public class SchemaVersions {
    public static final String ALOYSIUS = "AV20180101";
    public static final String CLICKSTREAM = "AV20180101";
    public static final String ROVER = "AV20180101";
}
