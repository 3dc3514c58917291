/*
 * Names the finer kinds of title card. TitleCardUiItem can resolve these from strings with
 * valueOf, so renaming a constant breaks callers that pass the old name as text.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover;

public enum TitleCardSubType {
    Title,
    Channel,
    Text,
    VideoRoll,
    SuperCarouselItem,
    CoverCarouselItem,
    StandardHeroCarouselItem,
    TentpoleHeroCarouselItem,
    StandardCarouselItem,
    NodeCarouselItem,
    ChartsCarouselItem,
    LinearStation,
    LinearProgram,
    ListItem,
    CarouselItem,
    CastItem,
    EpisodeItem,
    BonusItem,
    SeeMoreItem,
    ShortCarouselItem,
    SportEntity,
    StandardHorizontalItem,
    DetailHeroItem,
    DetailMessageItem,
    DetailBroadcastItem,
    DetailActionItem,
    DetailBadgeItem,
    DetailMetadataItem,
    DetailSeasonItem,
    DetailTabItem,
    DetailCastCrewItem,
    DetailInfoItem,
}
