/*
 * Wraps one parsed VAST companion as a Creative of companion type, handing its tracking events to
 * the shared Creative beacon logic and reading its sizes and alt text straight from the parsed
 * companion. A Resource is built only when the companion carries one, and that Resource alone
 * decides whether the companion counts as displayable.
 */
package com.amazon.avod.ads.api;

import com.amazon.avod.ads.api.internal.AdCreativeHolderNode;
import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.parser.vast.VastCompanion;
import com.google.common.base.Preconditions;

import java.net.URI;

public class CreativeCompanion extends Creative {
    
    private final VastCompanion mInnerCompanion;
    private final Resource mResource;
    
    public CreativeCompanion(final AdCreativeHolderNode parent,
                             final AdHttpClient httpClient,
                             final VastCompanion innerCompanion,
                             final String id) {
        // The parent and client are null-checked before reaching the base class; a null tracking
        // list from the companion becomes an empty list in the base class.
        super(Preconditions.checkNotNull(parent), Preconditions.checkNotNull(httpClient), innerCompanion.getTrackingEvents(), id);
        mInnerCompanion = innerCompanion;
        if (innerCompanion.getResource() != null) {
            mResource = new Resource(innerCompanion.getResource());
        } else {
            mResource = null;
        }
    }
    
    @Override
    public CreativeType getCreativeType() {
        return CreativeType.companion;
    }
    
    @Override
    public boolean isDisplayable() {
        // True exactly when the constructor found a resource on the parsed companion.
        return mResource != null;
    }

    /**
     * Width and height come back as primitive ints, while the asset and expanded sizes stay
     * nullable Integers as parsed.
     */
    public int getWidth() {
        return mInnerCompanion.getWidth();
    }
    
    public int getHeight() {
        return mInnerCompanion.getHeight();
    }
    
    public Integer getAssetWidth() {
        return mInnerCompanion.getAssetWidth();
    }
    
    public Integer getAssetHeight() {
        return mInnerCompanion.getAssetHeight();
    }
    
    public Integer getExpandedWidth() {
        return mInnerCompanion.getExpandedWidth();
    }
    
    public Integer getExpandedHeight() {
        return mInnerCompanion.getExpandedHeight();
    }
    
    public String getAltText() {
        return mInnerCompanion.getAltText();
    }
    
    public URI getClickThroughUri() {
        Preconditions.checkState(false, "Creative companions are not implemented.");
        return mInnerCompanion.getCompantionClickThrough();
    }

    public Resource getResource() {
        return mResource;
    }

    public void sendClickThroughEvent() {
        // TODO implement click through
        Preconditions.checkState(false, "Creative companions are not implemented.");
    }

}
