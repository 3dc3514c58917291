package com.amazon.avod.qos.reporter;

import com.amazon.atvtransitiontimecodeservice.types.ElementType;
import com.amazon.avod.util.Preconditions2;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;

/** Metadata for metrics reporting for intent of a skip card type. */
public enum SkipCardType {
    Intro, // ElementType.INTRO
    Recap, // ElementType.RECAP

    /**
     * This type indicates that the user was about to skip something that is not part of the other card types
     * ex: Ads or untagged video content
     */
    Ad;

    /**
     * Only INTRO and RECAP have entries, so Ad is never produced by lookup.
     */
    private static final ImmutableMap<ElementType, SkipCardType> ELEMENT_TYPE_TO_SKIP_CARD_TYPE =
            Preconditions2.checkFullKeyMapping(
                    ElementType.class,
                    ImmutableMap.<ElementType, SkipCardType>builder()
                            .put(ElementType.INTRO, SkipCardType.Intro)
                            .put(ElementType.RECAP, SkipCardType.Recap)
                            .build());

    /** Given an element type, return the mapped skip card type. */
    public static SkipCardType lookup(@Nonnull final ElementType elementType) {
        // Returns null for any element type without an entry.
        return ELEMENT_TYPE_TO_SKIP_CARD_TYPE.get(elementType);
    }
}
