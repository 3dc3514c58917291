/*
 * Builds a CatalogTitleModel from a TitleV1. Core fields come from the catalog fragment, and
 * optional fields come from the family, computed and images fragments. Both transform overloads
 * create a builder and fill it through transformDecoratedTitle; the two-argument form sets
 * analytics first. A missing catalog fragment, or a title type other than movie, show, season or
 * episode, throws IllegalArgumentException. Missing or unrecognised optional fragments are logged
 * and their fields are left unset. Non-movie titles take series and season data from the catalog
 * fragments of their TV ancestors, which are keyed by title type.
 */
package com.amazon.avod.servicetypes.transformers.coverarttitlemodel;

import com.amazon.atv.title.Title;
import com.amazon.atv.title.v1.CatalogFragment;
import com.amazon.atv.title.v1.ComputedFragment;
import com.amazon.atv.title.v1.FamilyFragment;
import com.amazon.atv.title.v1.Fragment;
import com.amazon.atv.title.v1.ImagesFragment;
import com.amazon.atv.title.v1.TitleV1;
import com.amazon.atv.title.v1.fragment.catalog.v1.CatalogFragmentV1;
import com.amazon.atv.title.v1.fragment.catalog.v1.Contributors;
import com.amazon.atv.title.v1.fragment.catalog.v1.TitleType;
import com.amazon.atv.title.v1.fragment.computed.v1.ComputedFragmentV1;
import com.amazon.atv.title.v1.fragment.family.v1.FamilyFragmentV1;
import com.amazon.atv.title.v1.fragment.images.v1.ImagesFragmentV1;
import com.amazon.avod.media.playback.CatalogContentType;
import com.amazon.avod.playbackresource.CatalogTitleModel;
import com.amazon.avod.playbackresource.TitleImageUrls;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Transforms a {@link TitleV1} into a {@link com.amazon.avod.playbackresource.CatalogTitleModel}.
 */
public class TitleDecorationTransformer {

    /**
     * The key set is the only list of accepted title types, because transformDecoratedTitle
     * rejects any type that is not a key. The blocklisted content types are passed to the
     * Preconditions2 check with the map and are never produced as values here.
     */
    private static final ImmutableMap<TitleType, CatalogContentType> TITLE_TYPE_TO_CATALOG_CONTENT_TYPE_MAP =
            Preconditions2.checkFullValueMappingWithBlocklist(CatalogContentType.class,
                    ImmutableMap.<TitleType, CatalogContentType>builder()
                            .put(TitleType.MOVIE, CatalogContentType.MOVIE)
                            .put(TitleType.SHOW, CatalogContentType.SERIES)
                            .put(TitleType.SEASON, CatalogContentType.SEASON)
                            .put(TitleType.EPISODE, CatalogContentType.EPISODE)
                            .build(),
                    // Don't attempt to transform these values
                    ImmutableSet.of(CatalogContentType.LIVE_EVENT_ITEM, CatalogContentType.SHOW,
                            CatalogContentType.EVENT, CatalogContentType.VOD_EVENT_ITEM, CatalogContentType.STATION));

    /**
     * Keys into the images fragment's URL map. HERO is preferred over TITLE_HERO for the hero
     * slot, and SEASON_HERO fills the season hero slot.
     */
    private static final String HERO = "hero";
    private static final String SEASON_HERO = "non-episode";
    private static final String TITLE_HERO = "title_hero";
    private static final String TITLE = "title";

    /**
     * Transform the {@link TitleV1} into a {@link CatalogTitleModel}.
     */
    @Nonnull
    public CatalogTitleModel transform(@Nonnull final TitleV1 decoratedTitle) throws IllegalArgumentException {
        // The builder starts empty. Any exception from transformDecoratedTitle propagates before
        // build is reached.
        final CatalogTitleModel.Builder catalogTitleModel = CatalogTitleModel.newBuilder();
        transformDecoratedTitle(decoratedTitle, catalogTitleModel);
        return catalogTitleModel.build();
    }

    @Nonnull
    private CatalogTitleModel.Builder transformDecoratedTitle(
            @Nonnull final TitleV1 decoratedTitle,
            @Nonnull final CatalogTitleModel.Builder catalogTitleModel) throws IllegalArgumentException {

        // The catalog fragment is the one required fragment, since id, title and type all come
        // from it.
        if (!decoratedTitle.catalog.isPresent()) {
            throw new IllegalArgumentException("Catalog fragment missing from decorated title. Cannot build business model.");
        }

        // This cast is unchecked, so a catalog fragment of another version raises
        // ClassCastException rather than IllegalArgumentException.
        final CatalogFragmentV1 catalogFragment = (CatalogFragmentV1) decoratedTitle.catalog.get();

        // Also rejects a null type, because ImmutableMap.containsKey returns false for null.
        if (!TITLE_TYPE_TO_CATALOG_CONTENT_TYPE_MAP.containsKey(catalogFragment.type)) {
            throw new IllegalArgumentException("Unrecognized TitleType: " + catalogFragment.type);
        }

        // Example: runtimeSeconds 5400 gives 5,400,000 ms. The value is narrowed by intValue, then
        // toMillis returns a long. An absent runtime becomes null, which fromNullable later turns
        // into absent.
        final Long titleLengthMillis =
                catalogFragment.runtimeSeconds.isPresent()
                ? Long.valueOf(TimeUnit.SECONDS.toMillis(catalogFragment.runtimeSeconds.get().intValue()))
                : null;

        final Long publicReleaseDate;
        if (catalogFragment.publicReleaseDate.isPresent()) {
            // epochMillis is copied unchanged. An absent date becomes null here and absent on the
            // model.
            publicReleaseDate = catalogFragment.publicReleaseDate.get().epochMillis;
        } else {
            publicReleaseDate = null;
        }

        final Optional<String> seriesTitle;
        final Optional<String> seasonTitleId;
        final Optional<Integer> seasonNumber;
        final Optional<String> seasonTitle;

        // Movies skip the ancestor lookup: the movie's own title becomes the series title and all
        // season fields stay absent.
        if (catalogFragment.type == TitleType.MOVIE) {
            seriesTitle = Optional.of(catalogFragment.title);
            seasonTitleId = Optional.absent();
            seasonNumber = Optional.absent();
            seasonTitle = Optional.absent();
        } else {
            // For an episode whose ancestors include a show and a season, the series title comes
            // from the SHOW entry, and the season id, number and title come from the SEASON entry.
            // Any type missing from the map leaves its fields absent.
            final ImmutableMap<TitleType, CatalogFragmentV1> ancestorCatalogFragments = getAncestorCatalogData(decoratedTitle);
            seriesTitle = getSeriesTitle(ancestorCatalogFragments);
            seasonTitleId = getSeasonTitleId(ancestorCatalogFragments);
            seasonNumber = getSeasonNumber(ancestorCatalogFragments);
            seasonTitle = getSeasonTitle(ancestorCatalogFragments);
        }

        // The content type is read after the containsKey check, so it is never null here.
        catalogTitleModel
            .setTitleId(catalogFragment.id)
            .setTitle(catalogFragment.title)
            .setSeriesTitle(seriesTitle)
            .setEpisodeNumber(catalogFragment.episodeNumber)
            .setSeasonNumber(seasonNumber)
            .setSeasonTitleId(seasonTitleId)
            .setSeasonTitle(seasonTitle)
            .setContentType(TITLE_TYPE_TO_CATALOG_CONTENT_TYPE_MAP.get(catalogFragment.type))
            .setRegulatoryRating(catalogFragment.regulatoryRating)
            .setAmazonMaturityRating(catalogFragment.amazonMaturityRating)
            .setTitleLengthMillis(Optional.fromNullable(titleLengthMillis))
            .setPublicReleaseDate(Optional.fromNullable(publicReleaseDate))
            .setEntityType(catalogFragment.entityType);

        // These run last and only add fields. On a bad fragment they log and return instead of
        // throwing.
        transformComputedFragment(catalogTitleModel, decoratedTitle.computed);
        transformImagesFragment(catalogTitleModel, decoratedTitle.images);

        return catalogTitleModel;
    }

    /**
     * Transform the {@link TitleV1} into a {@link CatalogTitleModel}.
     *
     * @param analytics Analytics data to include in response.
     */
    @Nonnull
    public CatalogTitleModel transform(
            @Nonnull final TitleV1 decoratedTitle,
            @Nonnull final ImmutableMap<String, String> analytics
    ) throws IllegalArgumentException {
        // Unlike the one-argument form, this form checks both arguments up front, so a null throws
        // NullPointerException naming the argument before any work is done.
        Preconditions.checkNotNull(decoratedTitle, "decoratedTitle");
        Preconditions.checkNotNull(analytics, "analytics");

        final CatalogTitleModel.Builder catalogTitleModel = CatalogTitleModel.newBuilder();
        // Analytics is set before the shared transform, which never touches it.
        catalogTitleModel.setAnalytics(analytics);
        return transformDecoratedTitle(decoratedTitle, catalogTitleModel).build();
    }

    @Nonnull
    private ImmutableMap<TitleType, CatalogFragmentV1> getAncestorCatalogData(@Nonnull final TitleV1 decoratedTitle) {
        // orNull turns an absent fragment into null, which fails the instanceof test, so an absent
        // fragment and an unknown version both give an empty map.
        final FamilyFragment maybeFamilyFragment = decoratedTitle.family.orNull();
        if (!(maybeFamilyFragment instanceof FamilyFragmentV1)) {
            return ImmutableMap.of();
        }
        final FamilyFragmentV1 familyFragment = (FamilyFragmentV1)maybeFamilyFragment;

        final ImmutableList<Title> tvAncestors = familyFragment.tvAncestors.orNull();
        if (tvAncestors == null) {
            return ImmutableMap.of();
        }
        final ImmutableMap.Builder<TitleType, CatalogFragmentV1> ancestorCatalogFragmentMapBuilder = ImmutableMap.builder();

        // Ancestors that are not TitleV1, or that lack a V1 catalog fragment, are skipped without
        // logging.
        for (final Title ancestor : tvAncestors) {
            if (!(ancestor instanceof TitleV1)) {
                continue;
            }
            final TitleV1 tvAncestor = (TitleV1)ancestor;
            final CatalogFragment maybeCatalogFragment = tvAncestor.catalog.orNull();
            if (maybeCatalogFragment instanceof CatalogFragmentV1) {
                final CatalogFragmentV1 catalogFragment = (CatalogFragmentV1)maybeCatalogFragment;
                // ImmutableMap.Builder.build throws IllegalArgumentException on duplicate keys, so
                // two ancestors of the same type make the whole transform fail.
                ancestorCatalogFragmentMapBuilder.put(catalogFragment.type, catalogFragment);
            }
        }

        return ancestorCatalogFragmentMapBuilder.build();
    }

    @Nonnull
    private Optional<String> getSeriesTitle(@Nonnull final ImmutableMap<TitleType, CatalogFragmentV1> ancestorCatalogFragmentMap) {
        final CatalogFragmentV1 catalogFragment = ancestorCatalogFragmentMap.get(TitleType.SHOW);
        if (catalogFragment != null) {
            // Optional.of throws NullPointerException on a null title. getSeasonTitle uses
            // fromNullable instead, so a null season title becomes absent.
            return Optional.of(catalogFragment.title);
        }
        return Optional.absent();
    }

    @Nonnull
    private Optional<String> getSeasonTitleId(@Nonnull final ImmutableMap<TitleType, CatalogFragmentV1> ancestorCatalogFragmentMap) {
        final CatalogFragmentV1 catalogFragment = ancestorCatalogFragmentMap.get(TitleType.SEASON);
        if (catalogFragment != null) {
            return Optional.of(catalogFragment.id);
        }
        return Optional.absent();
    }

    @Nonnull
    private Optional<String> getSeasonTitle(@Nonnull final ImmutableMap<TitleType, CatalogFragmentV1> ancestorCatalogFragmentMap) {
        final CatalogFragmentV1 catalogFragment = ancestorCatalogFragmentMap.get(TitleType.SEASON);
        if (catalogFragment != null) {
            return Optional.fromNullable(catalogFragment.title);
        }
        return Optional.absent();
    }

    @Nonnull
    private Optional<Integer> getSeasonNumber(@Nonnull final ImmutableMap<TitleType, CatalogFragmentV1> ancestorCatalogFragmentMap) {
        final CatalogFragmentV1 catalogFragment = ancestorCatalogFragmentMap.get(TitleType.SEASON);
        if (catalogFragment != null) {
            // seasonNumber is already an Optional and is returned unchanged, so a season ancestor
            // without a number still yields absent.
            return catalogFragment.seasonNumber;
        }
        return Optional.absent();
    }

    @SuppressWarnings("unused")
    @Nonnull
    private ImmutableList<String> getStarringCast(@Nonnull final CatalogFragmentV1 decoratedTitle) {
        final Optional<Contributors> contributors = decoratedTitle.contributors;
        // Both the contributors and their starring cast must be present; otherwise the result is
        // an empty list, never null.
        if (contributors.isPresent()
                && contributors.get().starringCast.isPresent()) {
            return contributors.get().starringCast.get();
        }
        return ImmutableList.of();
    }

    private static void transformImagesFragment(
            @Nonnull final CatalogTitleModel.Builder catalogTitleModel,
            @Nonnull final Optional<ImagesFragment> maybeImagesFragment) {
        // An absent or non-V1 images fragment leaves the title image URLs unset on the builder.
        if (!isValidFragment(maybeImagesFragment, ImagesFragmentV1.class, "Images", "assuming title does not have an image")) {
            return;
        }
        final ImagesFragmentV1 imagesFragment = (ImagesFragmentV1)maybeImagesFragment.get();
        if (!imagesFragment.imageUrls.isPresent()) {
            PlayerDLog.warnf("Images fragments image urls map is missing; %s", "assuming title does not have an image");
            return;
        }
        final ImmutableMap<String,String> imageUrls = imagesFragment.imageUrls.get();

        // Hero fallback: HERO if it passes isUrlValid, else TITLE_HERO, else null. Example: if
        // HERO is missing and TITLE_HERO is "img/x.jpg", TITLE_HERO is used.
        String heroUrl = null;
        if (isUrlValid(imageUrls.get(HERO))) {
            heroUrl = getValidatedImageUrl(imageUrls.get(HERO));
        } else if (isUrlValid(imageUrls.get(TITLE_HERO))) {
            heroUrl = getValidatedImageUrl(imageUrls.get(TITLE_HERO));
        }

        // TITLE and SEASON_HERO have no fallback, so a missing or invalid URL reaches addImageUrl
        // as null.
        catalogTitleModel.setTitleImageUrls(new TitleImageUrls.Builder()
            .addImageUrl(TitleImageUrls.ImageUrlType.TITLE, getValidatedImageUrl(imageUrls.get(TITLE)))
            .addImageUrl(TitleImageUrls.ImageUrlType.HERO, heroUrl)
            .addImageUrl(TitleImageUrls.ImageUrlType.SEASON_HERO, getValidatedImageUrl(imageUrls.get(SEASON_HERO)))
            .build());
    }

    private static void transformComputedFragment(
            @Nonnull final CatalogTitleModel.Builder catalogTitleModel,
            @Nonnull final Optional<ComputedFragment> maybeComputedFragment) {
        if (!isComputedFragmentValid(maybeComputedFragment)) {
            return;
        }
        // isComputedFragmentValid has already confirmed the V1 type and the presence of the simple
        // map, so this cast and the get below cannot fail.
        final ComputedFragmentV1 computedFragment = (ComputedFragmentV1)maybeComputedFragment.get();
        final ImmutableMap<String, Boolean> computedFragmentSimpleMap = computedFragment.simple.get();

        // A missing key and a null value both give false.
        catalogTitleModel.setHasSubtitles(getComputedFragmentFlagOrFalse(computedFragmentSimpleMap, "CLOSED_CAPTION_BADGE"));
        catalogTitleModel.setIsAdultContent(getComputedFragmentFlagOrFalse(computedFragmentSimpleMap, "IS_ADULT"));
    }

    private static boolean isComputedFragmentValid(@Nonnull final Optional<ComputedFragment> maybeComputedFragment) {
        // Rejects an absent fragment, a non-V1 version and a missing simple map. Each case logs
        // and returns false, which leaves both flags unset on the builder.
        if (!isValidFragment(maybeComputedFragment, ComputedFragmentV1.class, "Computed", "assuming isAdultConfirmationRequiredToBrowse=false, CLOSED_CAPTION_BADGE=false and applyPrimeBadge=false")) {
            return false;
        }
        final ComputedFragmentV1 computedFragment = (ComputedFragmentV1)maybeComputedFragment.get();
        if (!computedFragment.simple.isPresent()) {
            PlayerDLog.devf("Computed fragment's simple map is missing; %s", "assuming isAdultConfirmationRequiredToBrowse=false, CLOSED_CAPTION_BADGE=false and applyPrimeBadge=false");
            return false;
        }
        return true;
    }

    private static boolean isValidFragment(
            @Nonnull final Optional<? extends Fragment> maybeFragment,
            @Nonnull final Class<? extends Fragment> expectedFragmentClass,
            @Nonnull final String fragmentName,
            @Nonnull final String defaultActionMessageForLog) {
        // An absent fragment is logged at dev level and an unexpected version at warn level.
        if (!maybeFragment.isPresent()) {
            PlayerDLog.devf("%s fragment %s; %s", fragmentName, "missing from response", defaultActionMessageForLog);
            return false;
        }
        if (!expectedFragmentClass.isInstance(maybeFragment.get())) {
            PlayerDLog.warnf("%s fragment %s; %s", fragmentName, "is unrecognized version", defaultActionMessageForLog);
            return false;
        }
        return true;
    }

    private static boolean getComputedFragmentFlagOrFalse(@Nonnull final ImmutableMap<String, Boolean> computedFragmentSimpleMap, @Nonnull final String key) {
        final Boolean value = computedFragmentSimpleMap.get(key);
        // Comparing against Boolean.TRUE avoids unboxing a null value.
        return Boolean.TRUE.equals(value);
    }

    private static boolean isUrlValid(@Nullable final String urlString) {
        // A URL is accepted only if it is non-empty, contains '/', and has a '.' after its last
        // '/'. Example: "img/x.jpg" passes, but "img.d/x" fails because "x", the text after the
        // last slash, has no dot.
        if (Strings.isNullOrEmpty(urlString)) {
            return false;
        }
        final int slashIndex = urlString.lastIndexOf('/');
        if (slashIndex < 0) {
            PlayerDLog.warnf("Unable to find filename slash ('/'); will not be able to parse image url: " + urlString);
            return false;
        }
        // Only the text after the last slash is searched, so a dot in a directory name does not
        // count as an extension.
        final int dotIndex = urlString.substring(slashIndex + 1).lastIndexOf('.');
        if (dotIndex < 0) {
            PlayerDLog.warnf("Unable to find file extension dot ('.'); will not be able to parse image url: " + urlString);
            return false;
        }
        return true;
    }

    @Nullable
    private static String getValidatedImageUrl(@Nullable final String urlString) {
        if (isUrlValid(urlString)) {
            // Each '|' is percent-encoded as %7C, so "a/b|c.jpg" becomes "a/b%7Cc.jpg". URLs that
            // fail the check give null.
            return urlString.replace("|", "%7C");
        }
        return null;
    }
}
