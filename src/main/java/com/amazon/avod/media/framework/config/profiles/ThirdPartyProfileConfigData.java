package com.amazon.avod.media.framework.config.profiles;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * POJO to hold configuration profile name and the value used to overwrite from default platform value
 * to 3P profile value for particular platform media feature
 */
public class ThirdPartyProfileConfigData {
    private final ThirdPartyProfileName mThirdPartyProfileName;
    /**
     * Never null, because the constructor converts the value with toString().
     */
    private final String mValue;
    
    public ThirdPartyProfileConfigData(@Nonnull ThirdPartyProfileName thirdPartyProfileName) {
        // With no value given, the default is Boolean.TRUE, which is stored as the string "true".
        this(thirdPartyProfileName, Boolean.TRUE);
    }
    
    public ThirdPartyProfileConfigData(@Nonnull ThirdPartyProfileName thirdPartyProfileName, @Nonnull Object value) {
        mThirdPartyProfileName = Preconditions.checkNotNull(thirdPartyProfileName, "thirdPartyProfileName");
        // Any non-null object is accepted and stored as its toString() text. For example, Integer
        // 1080 becomes "1080". A null value throws NullPointerException.
        mValue = Preconditions.checkNotNull(value, "value").toString();
    }
    
    /**
     * @return configuration profile name used for 3P profile use cases to overwrite from default platform value
     * @see ThirdPartyProfileName
     */
    @Nonnull
    public ThirdPartyProfileName getThirdPartyProfileName() {
        return mThirdPartyProfileName;
    }
    
    /**
     * @return value used to overwrite from default platform value to 3P profile value for
     * particular platform media feature
     * Such value in string format; booleans become "true" or "false"
     */
    @Nonnull
    public String getValue() {
        return mValue;
    }
}
