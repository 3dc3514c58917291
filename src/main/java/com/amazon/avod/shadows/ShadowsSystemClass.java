package com.amazon.avod.shadows;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class that stands in, at compile time, for a class of the device's system image with
 * the same name. On a device the system's class is loaded instead, so the members of the marked
 * class only declare the signatures the code compiles against and are not meant to run.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface ShadowsSystemClass {
}
