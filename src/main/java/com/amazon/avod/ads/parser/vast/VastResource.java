package com.amazon.avod.ads.parser.vast;

/**
 * A creative resource of a VAST companion, icon or non-linear ad: a static resource, an iframe or
 * HTML (see {@link VastResourceStatic}, {@link VastResourceIFrame}, {@link VastResourceHTML}).
 */
public interface VastResource {
}
