package com.amazon.avod.locale;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotations to mark localization related code hacks
 */
@Retention(RetentionPolicy.SOURCE)
public @interface LocalizationHack {
}
