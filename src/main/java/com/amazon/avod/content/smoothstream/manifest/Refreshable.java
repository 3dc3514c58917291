package com.amazon.avod.content.smoothstream.manifest;

import com.amazon.avod.content.ContentException;

import javax.annotation.Nonnull;

/**
 * This is a interface to those objects which need manifest refresh.
 */
interface Refreshable<T> {

  /**
   * Refresh this object with the given new informaion.
   * @param originalM new information from manifest fetcher
   * @throws ContentException if the new informaion is malformed
   */
  void refresh(@Nonnull final T originalM) throws ContentException;

  /**
   * Get current information in this object
   * @return current object
   */
  T getCurrent();
}
