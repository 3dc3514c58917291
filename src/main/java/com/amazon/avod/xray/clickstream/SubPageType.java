/*
 * Lists the sub-page kinds, each paired with the string that getValue returns and that forValue
 * maps back; no two constants share a string, so the mapping works in both directions.
 */
package com.amazon.avod.xray.clickstream;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum SubPageType implements NamedEnum {
    RECAP_LIST("Recap"),
    FACT_LIST("Trivia"),
    GALLERY("Gallery"),
    FDUE_FACT("FdueFact"),
    CAST_LIST("Cast"),
    CAST_DETAIL("CastBio"),
    MUSIC_LIST("Music"),
    
    RECAP_SUMMARY("RecapSummary"),
    CHARACTER_LIST("CharacterList"),
    ACTOR_PHOTO_GALLERY("ActorPhotoGallery"),
    
    
    
    IN_SCENE("Scene"),
    SCENE_LIST("SceneList"),
    CHARACTER_DETAIL("Character");
    
    private final String strValue;
    
    private SubPageType(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Convert a String equivalent to the correct enum
     */
    public static SubPageType forValue(final String value) {
        // A null argument throws here; any other string is matched exactly and case-sensitively,
        // so "Recap" gives RECAP_LIST, while "recap" or an unlisted string falls through to null.
        Preconditions.checkNotNull(value);
        for (final SubPageType type : SubPageType.values()) {
            if (type.strValue.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
