/*
 * Non-instantiable holder of the schema type name constants.
 */
package com.amazon.pvtelemetryclientsdkjava.config;

public class SchemaTypes {
    public static final String ALOYSIUS = "Aloysius";
    public static final String CLICKSTREAM = "Clickstream";
    public static final String ROVER = "Rover";
    
    private SchemaTypes() {}
}
