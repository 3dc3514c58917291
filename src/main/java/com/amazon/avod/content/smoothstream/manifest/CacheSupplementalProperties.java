package com.amazon.avod.content.smoothstream.manifest;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Value object holding the cache-related supplemental properties of an encoding. */
public class CacheSupplementalProperties {

  /**
   * Shared default for encodings without cache properties. With no base URL it derives no asset
   * id, so its getters return exactly these values.
   */
  public static final CacheSupplementalProperties UNAVAILABLE =
      new CacheSupplementalProperties(
          CacheDuration.SHORT_TERM,
          CacheBreadth.PER_TITLE,
          ContentType.UNSUPPORTED,
          null,
          null,
          null,
          false);

  private final CacheDuration mCacheDuration;
  private final CacheBreadth mCacheBreadth;
  private final ContentType mContentType;
  private final String mContentId;
  private final String mAssetId;
  private final String mAssetIdFromBaseUrl;
  private final boolean mIsPreRoll;

  private static final String AD_PERIOD_BASE_URL_SUFFIX = "interstitial";
  private static final char DOT = '.';
  private static final char SLASH = '/';
  private static final char UNDER_SCORE = '_';

  /**
   * Constructs a {@link CacheSupplementalProperties} instance containing the supplemental
   * properties associated with an encoding.
   *
   * @param cacheDuration See {@link #getCacheDuration()}.
   * @param cacheBreadth See {@link #getCacheBreadth()}.
   * @param contentType See {@link #getContentType()}.
   * @param contentId See {@link #getContentId()}.
   * @param assetId See {@link #getAssetId()}.
   * @param baseUrl Base URL to representation.
   * @param isPreRoll Whether a pattern based ad is a pre-roll.
   */
  public CacheSupplementalProperties(
      @Nonnull final CacheDuration cacheDuration,
      @Nonnull final CacheBreadth cacheBreadth,
      @Nonnull final ContentType contentType,
      @Nullable final String contentId,
      @Nullable final String assetId,
      @Nullable final String baseUrl,
      final boolean isPreRoll) {
    mCacheDuration = checkNotNull(cacheDuration, "cacheDuration");
    mCacheBreadth = checkNotNull(cacheBreadth, "cacheBreadth");
    mContentType = checkNotNull(contentType, "contentType");
    mContentId = contentId;
    mAssetId = assetId;
    // Derived once here. When no explicit assetId is given, the getters below return this value
    // and override breadth and content type.
    mAssetIdFromBaseUrl = getAssetIdFromBaseUrl(baseUrl);
    mIsPreRoll = isPreRoll;
  }

  /** Gets the CacheDuration of the encoded AdaptationSet, 'long-term' or 'short-term'. */
  @Nonnull
  public CacheDuration getCacheDuration() {
    return mCacheDuration;
  }

  /**
   * Gets the CacheBreadth of the encoded AdaptationSet, 'per-title' or 'across-title'. When the
   * assetId is taken from the base URL, CacheBreadth is always ACROSS_TITLE.
   */
  @Nonnull
  public CacheBreadth getCacheBreadth() {
    CacheBreadth cacheBreadth = mCacheBreadth;

    // The base-URL asset id only takes effect when no explicit assetId was supplied; an explicit
    // one keeps the stored breadth.
    if (mAssetId == null && mAssetIdFromBaseUrl != null) {
      cacheBreadth = CacheBreadth.ACROSS_TITLE;
    }

    return cacheBreadth;
  }

  /**
   * Gets the ContentType of the encoded AdaptationSet, 'main', 'aux', 'ad_midroll' or
   * 'ad_preroll'. When the assetId is taken from the base URL, ContentType is AD_PREROLL for
   * pre-rolls and AD_MIDROLL otherwise.
   */
  @Nonnull
  public ContentType getContentType() {
    ContentType contentType = mContentType;

    // The stored content type is ignored in this case; mIsPreRoll alone picks between the two ad
    // types.
    if (mAssetId == null && mAssetIdFromBaseUrl != null) {
      if (mIsPreRoll) {
        contentType = ContentType.AD_PREROLL;
      } else {
        contentType = ContentType.AD_MIDROLL;
      }
    }

    return contentType;
  }

  /** Gets the contentId of the encoded AdaptationSet. */
  @Nullable
  public String getContentId() {
    return mContentId;
  }

  /**
   * Gets the assetId of the encoded AdaptationSet. Without one, returns the assetId taken from the
   * baseUrl.
   */
  @Nullable
  public String getAssetId() {
    if (mAssetId == null) {
      return mAssetIdFromBaseUrl;
    }

    return mAssetId;
  }

  /**
   * Get assetId from base URL to support Pattern based insertions. Takes the part of the base URL
   * from AD_PERIOD_BASE_URL_SUFFIX up to the last DOT and replaces slashes with UNDER_SCORE.
   *
   * @param baseUrl
   * @return Underscore replaced assetId from baseUrl
   */
  @VisibleForTesting
  @Nullable
  String getAssetIdFromBaseUrl(@Nullable final String baseUrl) {
    // Example: "cdn/x/interstitial/ad1/seg.mp4" gives "interstitial_ad1_seg". Everything before
    // the first "interstitial" is dropped, and the cut is made at the last dot.
    if (baseUrl != null && !baseUrl.isEmpty() && baseUrl.contains(AD_PERIOD_BASE_URL_SUFFIX)) {
      final String baseUrlAtInterStream =
          baseUrl.substring(baseUrl.indexOf(AD_PERIOD_BASE_URL_SUFFIX));
      // With no dot after the marker there is no extension to cut, so no asset id is derived.
      if (!baseUrlAtInterStream.contains(String.valueOf(DOT))) {
        return null;
      }
      final String assetId =
          baseUrlAtInterStream
              .substring(0, baseUrlAtInterStream.lastIndexOf(DOT))
              .replace(SLASH, UNDER_SCORE);
      return assetId.isEmpty() ? null : assetId;
    }
    return null;
  }

  @Override
  public String toString() {
    // Lists the stored fields only, not the values the getters derive from the base URL.
    return MoreObjects.toStringHelper(this)
        .add("mCacheDuration", mCacheDuration)
        .add("mCacheBreadth", mCacheBreadth)
        .add("mContentType", mContentType)
        .add("mContentId", mContentId)
        .add("mAssetId", mAssetId)
        .toString();
  }
}
