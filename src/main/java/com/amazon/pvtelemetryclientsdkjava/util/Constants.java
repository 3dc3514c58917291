/*
 * Holds the SDK version string as a shared compile-time constant.
 */
package com.amazon.pvtelemetryclientsdkjava.util;

public class Constants {
    public static final String SDK_VERSION = "3.1";
}
