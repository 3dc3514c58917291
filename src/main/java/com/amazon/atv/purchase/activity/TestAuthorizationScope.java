/*
 * Lists the test authorization scopes, each keeping a wire string equal to its constant name.
 */
package com.amazon.atv.purchase.activity;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum TestAuthorizationScope implements NamedEnum {
    GAME_DAY("GAME_DAY"),
    SANDBOX("SANDBOX");

    private final String strValue;
    
    TestAuthorizationScope(final String strValue) {
        this.strValue = strValue;
    }

    public String getValue() {
        return this.strValue;
    }

    /**
     * Scans values() in declaration order; an unmatched string gives null, and a null argument
     * throws NullPointerException.
     */
    public static TestAuthorizationScope forValue(String value) {
        Preconditions.checkNotNull(value);
        for (TestAuthorizationScope t : TestAuthorizationScope.values()) {
            if (t.strValue.equals(value)) {
                return t;
            }
        }
        return null;
    }
}
