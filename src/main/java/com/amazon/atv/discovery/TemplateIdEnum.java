/*
 * Lists the known template ids, each paired with the exact JSON string it is read from and written
 * as.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum TemplateIdEnum implements NamedEnum {
   FEATURED_OFFERS_A("FEATURED_OFFERS_A"),
   TV_B("TV_B"),
   HERO_A("HERO_A"),
   TV_A("TV_A"),
   LIVE_A("LIVE_A"),
   MIXED_A("MIXED_A"),
   MOVIE_C("MOVIE_C"),
   MOVIE_A("MOVIE_A"),
   MOVIE_B("MOVIE_B");

   private final String strValue;

   private TemplateIdEnum(String str) {
      this.strValue = str;
   }

   @Override
   public String getValue() {
      return this.strValue;
   }

   /**
    * @param val the json String value.
    * @return the typed enum, or <code>null</code> if not recognized.
    */
   public static TemplateIdEnum forValue(String val) {
      // A null argument throws NullPointerException. Otherwise the lookup is a case-sensitive
      // linear scan over values(), so "tv_a" does not match TV_A.
      Preconditions.checkNotNull(val);

      for(TemplateIdEnum e : values()) {
         if (e.strValue.equals(val)) {
            return e;
         }
      }

      return null;
   }
}
