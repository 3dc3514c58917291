/*
 * Maps the "type" and "version" values found in discovery JSON to the parser class for each model
 * type, one constant per base type. Each builder chain registers parser classes with
 * field-name/value pairs. Most maps key on both "type" and "version". Some key on "version" alone,
 * for base types that have a single JSON shape per version. All constants are static and final and
 * are built once when the class loads, so every user shares the same instances.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.ParserMapFunction;
import com.amazon.avod.xray.TimeIndexedCollection;
import com.amazon.avod.xray.TimeIndexedWidgetGroup;
import com.amazon.avod.xray.XRayGraphedItem;
import com.amazon.avod.xray.XRayScoreboardItem;
import com.amazon.avod.xray.XrayTab;
import com.amazon.avod.xray.XrayTrickplayItem;

public class ParserConstants {


    /**
     * Item parsers, all at version 1, each told apart by its "type" string. The X-Ray item parsers
     * come from a separate package, so an item kind can live outside this package and still be
     * registered here.
     */
    public static final ParserMapFunction<Item> ITEM_TYPE_PARSER_MAP_FUNCTION = ParserMapFunction.Builder.<Item>newBuilder()
        .addMatch(TitleCard.Parser.class,                                     "type", "titleCard",                             "version", "1")
        .addMatch(Person.Parser.class,                                        "type", "person",                                "version", "1")
        .addMatch(TextLink.Parser.class,                                      "type", "textLink",                              "version", "1")
        .addMatch(ImageLink.Parser.class,                                     "type", "imageLink",                             "version", "1")
        .addMatch(ImageTextLink.Parser.class,                                 "type", "imageTextLink",                         "version", "1")
        .addMatch(PlaceHolder.Parser.class,                                   "type", "placeHolder",                           "version", "1")
        .addMatch(LiveChannelCard.Parser.class,                               "type", "liveChannelCard",                       "version", "1")
        .addMatch(BlueprintedItem.Parser.class,                               "type", "blueprintedItem",                       "version", "1")
        .addMatch(XRayGraphedItem.Parser.class,                               "type", "xrayGraphedItem",                       "version", "1")
        .addMatch(XrayTrickplayItem.Parser.class,                             "type", "xrayTrickplayItem",                     "version", "1")
        .addMatch(RelatedCollectionBlueprintedItem.Parser.class,              "type", "relatedCollectionBlueprintedItem",      "version", "1")
        .addMatch(XRayScoreboardItem.Parser.class,                            "type", "xrayScoreboardItem",                    "version", "1")
        .build();


    /**
     * Action parsers. "navigational" and "pagination" each appear twice, and only "version" ("1"
     * or "2") picks between the V1 and V2 parser. The "remove" type maps to ChangeAction, so the
     * type string and the class name differ.
     */
    public static final ParserMapFunction<Action> ACTION_TYPE_PARSER_MAP_FUNCTION = ParserMapFunction.Builder.<Action>newBuilder()
        .addMatch(NavigationalAction.Parser.class,                      "type", "navigational",          "version", "1")
        .addMatch(NavigationalActionV2.Parser.class,                    "type", "navigational",          "version", "2")
        .addMatch(ChangeAction.Parser.class,                            "type", "remove",                "version", "1")
        .addMatch(PaginationAction.Parser.class,                        "type", "pagination",            "version", "1")
        .addMatch(PaginationActionV2.Parser.class,                      "type", "pagination",            "version", "2")
        .build();


    /**
     * Narrower map that can only yield NavigationalActionBase. It repeats the two navigational
     * registrations from the action map above, and the two lists are independent, so a new
     * navigational version added to one is not present in the other.
     */
    public static final ParserMapFunction<NavigationalActionBase> NAVIGATIONALACTIONBASE_TYPE_PARSER_MAP_FUNCTION = ParserMapFunction.Builder.<NavigationalActionBase>newBuilder()
        .addMatch(NavigationalAction.Parser.class,                      "type", "navigational",                           "version", "1")
        .addMatch(NavigationalActionV2.Parser.class,                    "type", "navigational",                           "version", "2")
        .build();



    /**
     * Same pattern for pagination: the two pagination registrations from the action map, repeated
     * under the PaginationActionBase result type.
     */
    public static final ParserMapFunction<PaginationActionBase> PAGINATIONACTIONBASE_TYPE_PARSER_MAP_FUNCTION = ParserMapFunction.Builder.<PaginationActionBase>newBuilder()
        .addMatch(PaginationAction.Parser.class,                      "type", "pagination",                           "version", "1")
        .addMatch(PaginationActionV2.Parser.class,                    "type", "pagination",                           "version", "2")
        .build();


    /**
     * Collection parsers, each at version 1 and keyed by its own "type" string. Adding a
     * collection kind means adding a line with a distinct type value.
     */
    public static final ParserMapFunction<Collection> COLLECTION_TYPE_PARSER_MAP_FUNCTION = ParserMapFunction.Builder.<Collection>newBuilder()
        .addMatch(Grid.Parser.class,                              "type", "grid",                             "version", "1")
        .addMatch(GridPreview.Parser.class,                       "type", "gridPreview",                      "version", "1")
        .addMatch(VerticalList.Parser.class,                      "type", "verticalList",                     "version", "1")
        .addMatch(Carousel.Parser.class,                          "type", "carousel",                         "version", "1")
        .addMatch(HeroCarousel.Parser.class,                      "type", "heroCarousel",                     "version", "1")
        .addMatch(SeededCarousel.Parser.class,                    "type", "seededCarousel",                   "version", "1")
        .addMatch(SeededGridPreview.Parser.class,                 "type", "seededGridPreview",                "version", "1")
        .addMatch(FacetedCarousel.Parser.class,                   "type", "facetedCarousel",                  "version", "1")
        .addMatch(VerticalGroup.Parser.class,                     "type", "verticalGroup",                    "version", "1")
        .addMatch(ContinuousPlaybackQueue.Parser.class,           "type", "continuousPlaybackQueue",          "version", "1")
        .addMatch(SelectableTextLinks.Parser.class,               "type", "selectableTextLinks",              "version", "1")
        .addMatch(Tile.Parser.class,                              "type", "tile",                             "version", "1")
        .build();


    /**
     * Version-2 filters only. The version-1 single and multi filters are registered separately
     * under the Filter type further down, even though the "type" strings are the same.
     */
    public static final ParserMapFunction<FilterBase> FILTERBASE_TYPE_PARSER_MAP_FUNCTION = ParserMapFunction.Builder.<FilterBase>newBuilder()
        .addMatch(SingleFilterV2.Parser.class,                      "type", "singleFilter",          "version", "2")
        .addMatch(MultiFilterV2.Parser.class,                       "type", "multiFilter",           "version", "2")
        .build();


    /**
     * Keys on "version" alone, so any filters object with version "2" goes to FiltersV2 whatever
     * its other fields hold.
     */
    public static final ParserMapFunction<FiltersBase> FILTERSBASE_TYPE_PARSER_MAP_FUNCTION = ParserMapFunction.Builder.<FiltersBase>newBuilder()
        .addMatch(FiltersV2.Parser.class,                           "version", "2")
        .build();


    /**
     * Sections carry no "type" key here. Version "1" and "2" alone choose between Section and
     * SectionV2.
     */
    public static final ParserMapFunction<SectionBase> SECTIONBASE_TYPE_PARSER_MAP_FUNCTION = ParserMapFunction.Builder.<SectionBase>newBuilder()
        .addMatch(Section.Parser.class,                           "version", "1")
        .addMatch(SectionV2.Parser.class,                         "version", "2")
        .build();


    /**
     * Version-1 counterparts of the filter map above. They share the "singleFilter" and
     * "multiFilter" type strings, and "version" decides which map's parser applies.
     */
    public static final ParserMapFunction<Filter> FILTER_TYPE_PARSER_MAP_FUNCTION = ParserMapFunction.Builder.<Filter>newBuilder()
        .addMatch(SingleFilter.Parser.class,                        "type", "singleFilter",          "version", "1")
        .addMatch(MultiFilter.Parser.class,                         "type", "multiFilter",           "version", "1")
        .build();


    /**
     * Only version 2 is registered for filter values, so a filter value whose version is "1" is
     * not routed anywhere here.
     */
    public static final ParserMapFunction<FilterValueBase> FILTERVALUEBASE_TYPE_PARSER_MAP_FUNCTION = ParserMapFunction.Builder.<FilterValueBase>newBuilder()
        .addMatch(FilterValueV2.Parser.class,                       "version", "2")
        .build();


    /**
     * Item containers keyed only by "version", with "1" for Items and "2" for ItemsV2.
     */
    public static final ParserMapFunction<ItemsBase> ITEMSBASE_TYPE_PARSER_MAP_FUNCTION = ParserMapFunction.Builder.<ItemsBase>newBuilder()
        .addMatch(Items.Parser.class,                                       "version", "1")
        .addMatch(ItemsV2.Parser.class,                                     "version", "2")
        .build();


    /**
     * Pages follow the same version-only scheme as items, with Page for "1" and PageV2 for "2".
     */
    public static final ParserMapFunction<PageBase> PAGEBASE_TYPE_PARSER_MAP_FUNCTION = ParserMapFunction.Builder.<PageBase>newBuilder()
        .addMatch(Page.Parser.class,                                       "version", "1")
        .addMatch(PageV2.Parser.class,                                     "version", "2")
        .build();


    /**
     * Widget parsers mixing versions. CollectionV2 sits under type "collection" at version 2, and
     * the two time-indexed parsers and the X-Ray tab come from the X-Ray package. NavigationsV2 is
     * also registered in the navigations map below, but there it is keyed on "version" alone.
     */
    public static final ParserMapFunction<Widget> WIDGET_TYPE_PARSER_MAP_FUNCTION = ParserMapFunction.Builder.<Widget>newBuilder()
        .addMatch(DataWidget.Parser.class,                  "type", "dataWidget",               "version", "1")
        .addMatch(WidgetGroup.Parser.class,                 "type", "widgetGroup",              "version", "1")
        .addMatch(CollectionV2.Parser.class,                "type", "collection",               "version", "2")
        .addMatch(TimeIndexedCollection.Parser.class,       "type", "timeIndexedCollection",    "version", "1")
        .addMatch(TimeIndexedWidgetGroup.Parser.class,      "type", "timeIndexedWidgetGroup",   "version", "1")
        .addMatch(NavigationsV2.Parser.class,               "type", "navigations",              "version", "2")
        .addMatch(XrayTab.Parser.class,                     "type", "xrayTab",                  "version", "1")
        .addMatch(ItemsWidget.Parser.class,                 "type", "itemsWidget",              "version", "1")
        .build();


    /**
     * Sort parsers keyed by version only, with "1" for Sort and "2" for SortV2.
     */
    public static final ParserMapFunction<SortBase> SORTBASE_TYPE_PARSER_MAP_FUNCTION = ParserMapFunction.Builder.<SortBase>newBuilder()
        .addMatch(Sort.Parser.class,                                       "version", "1")
        .addMatch(SortV2.Parser.class,                                     "version", "2")
        .build();


    /**
     * Sort-list parsers, with the same version-only split as the single sorts above.
     */
    public static final ParserMapFunction<SortsBase> SORTSBASE_TYPE_PARSER_MAP_FUNCTION = ParserMapFunction.Builder.<SortsBase>newBuilder()
        .addMatch(Sorts.Parser.class,                                       "version", "1")
        .addMatch(SortsV2.Parser.class,                                     "version", "2")
        .build();


    /**
     * A single registration at version "1". No other version of a sort option is routed here.
     */
    public static final ParserMapFunction<SortOptionBase> SORTOPTIONBASE_TYPE_PARSER_MAP_FUNCTION = ParserMapFunction.Builder.<SortOptionBase>newBuilder()
        .addMatch(SortOption.Parser.class,                                       "version", "1")
        .build();


    /**
     * NavigationsV2 keyed on "version" "2" alone, unlike its widget-map entry, which also requires
     * type "navigations".
     */
    public static final ParserMapFunction<NavigationsBase> NAVIGATIONSBASE_TYPE_PARSER_MAP_FUNCTION = ParserMapFunction.Builder.<NavigationsBase>newBuilder()
        .addMatch(NavigationsV2.Parser.class,                                     "version", "2")
        .build();


    /**
     * Title actions have one registration, version "1" mapped to TitleActionsV1.
     */
    public static final ParserMapFunction<TitleActions> TITLEACTIONS_TYPE_PARSER_MAP_FUNCTION = ParserMapFunction.Builder.<TitleActions>newBuilder()
        .addMatch(TitleActionsV1.Parser.class, "version", "1")
        .build();

}
