package com.amazon.avod.util.json;

import javax.annotation.Nonnull;

/**
 * Interface applicable for all enum used to represent names in JSON.
 *
 */
public interface NamedEnum {
    
    /**
     * The value of this named enum, as it will appear in translated JSON.
     * 
     * @return The value.
     */
    @Nonnull
    String getValue();

}
