package com.amazon.avod.content.event;

/**
 * An event which indicates if there is some auxiliary cache key.
 */
public class AuxCacheKeyEvent {
    /**
     * Fixed at construction. The event carries only this flag, never the key itself.
     */
    private final boolean mHasAuxCacheKey;

    /**
     * Constructor.
     *
     * @param hasAuxCacheKey a flag indicating whether the aux cache key is available
     */
    public AuxCacheKeyEvent(final boolean hasAuxCacheKey) {
        mHasAuxCacheKey = hasAuxCacheKey;
    }

  /**
   * Returns {@code true} if there is an aux cache key available, {@code false} otherwise.
   *
   * @return {@code true} if an aux cache key is available, {@code false} otherwise
   */
    public boolean hasAuxCacheKey() {
      return mHasAuxCacheKey;
  }
}
