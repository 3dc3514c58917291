package com.amazon.atv.xrayv2;

import com.amazon.atv.discovery.PageBase;
import com.amazon.avod.util.json.ParserMapFunction;

/**
 * This is a wrapper class for holding static definitions of the composite parser
 * functions for each type<p>. Each concrete type of interface, abstract class, and
 * abstract composite type (i.e. structs with abstract fields) have its own member
 * variable of type {@link ParserMapFunction}. This decides which member parser
 * function to use based on the JSON.
 * 
 */
public class ParserConstants {

    /**
     * Static {@link ParserMapFunction} for type {@link Action}.
     */
    public static final ParserMapFunction<Action> ACTION_TYPE_PARSER_MAP_FUNCTION =
        ParserMapFunction.Builder.<Action>newBuilder()
            .addMatch(ChangeAction.Parser.class,
                "type", ActionType.CHANGE.getValue(),
                "version", "1")
            .addMatch(NavigationalAction.Parser.class,
                "type", ActionType.NAVIGATIONAL.getValue(),
                "version", "1")
            .addMatch(NavigationalActionV2.Parser.class,
                "type", ActionType.NAVIGATIONAL.getValue(),
                "version", "2")
            .addMatch(PaginationAction.Parser.class,
                "type", ActionType.PAGINATION.getValue(),
                "version", "1")
            .addMatch(PaginationActionV2.Parser.class,
                "type", ActionType.PAGINATION.getValue(),
                "version", "2")
            .addMatch(PollingAction.Parser.class,
                "type", ActionType.POLLING.getValue(),
                "version", "1")
            .build();

    /**
     * Static {@link ParserMapFunction} for type {@link BreadCrumbBase}.
     */
    public static final ParserMapFunction<BreadCrumbBase> BREADCRUMBBASE_TYPE_PARSER_MAP_FUNCTION =
        ParserMapFunction.Builder.<BreadCrumbBase>newBuilder()
            .addMatch(BreadCrumbV2.Parser.class,
                "version", "2")
            .build();

    /**
     * Static {@link ParserMapFunction} for type {@link FilterBase}.
     */
    public static final ParserMapFunction<FilterBase> FILTERBASE_TYPE_PARSER_MAP_FUNCTION =
        ParserMapFunction.Builder.<FilterBase>newBuilder()
            .addMatch(MultiFilterV2.Parser.class,
                "type", FilterType.MULTI_FILTER.getValue(),
                "version", "2")
            .addMatch(SingleFilterV2.Parser.class,
                "type", FilterType.SINGLE_FILTER.getValue(),
                "version", "2")
            .build();

    /**
     * Static {@link ParserMapFunction} for type {@link FiltersBase}.
     */
    public static final ParserMapFunction<FiltersBase> FILTERSBASE_TYPE_PARSER_MAP_FUNCTION =
        ParserMapFunction.Builder.<FiltersBase>newBuilder()
            .addMatch(FiltersV2.Parser.class,
                "version", "2")
            .build();

    /**
     * Static {@link ParserMapFunction} for type {@link FilterValueBase}.
     */
    public static final ParserMapFunction<FilterValueBase> FILTERVALUEBASE_TYPE_PARSER_MAP_FUNCTION =
        ParserMapFunction.Builder.<FilterValueBase>newBuilder()
            .addMatch(FilterValueV2.Parser.class,
                "version", "2")
            .build();

    /**
     * Static {@link ParserMapFunction} for type {@link Item}.
     */
    public static final ParserMapFunction<Item> ITEM_TYPE_PARSER_MAP_FUNCTION =
        ParserMapFunction.Builder.<Item>newBuilder()
            .addMatch(AdsTitleCard.Parser.class,
                "type", ItemType.ADS_TITLE_CARD.getValue(),
                "version", "1")
            .addMatch(BenefitCard.Parser.class,
                "type", ItemType.BENEFIT_CARD.getValue(),
                "version", "1")
            .addMatch(BlueprintedItem.Parser.class,
                "type", ItemType.BLUEPRINTED_ITEM.getValue(),
                "version", "1")
            .addMatch(HeroTitle.Parser.class,
                "type", ItemType.HERO_TITLE.getValue(),
                "version", "1")
            .addMatch(ItemWithBlueprint.Parser.class,
                "type", ItemType.ITEM_WITH_BLUEPRINT.getValue(),
                "version", "1")
            .addMatch(ImageLink.Parser.class,
                "type", ItemType.IMAGE_LINK.getValue(),
                "version", "1")
            .addMatch(ImageTextLink.Parser.class,
                "type", ItemType.IMAGE_TEXT_LINK.getValue(),
                "version", "1")
            .addMatch(LiveCard.Parser.class,
                "type", ItemType.LIVE_CARD.getValue(),
                "version", "1")
            .addMatch(LiveChannelCard.Parser.class,
                "type", ItemType.LIVE_CHANNEL_CARD.getValue(),
                "version", "1")
            .addMatch(Person.Parser.class,
                "type", ItemType.PERSON.getValue(),
                "version", "1")
            .addMatch(PlaceHolder.Parser.class,
                "type", ItemType.PLACE_HOLDER.getValue(),
                "version", "1")
            .addMatch(RelatedCollectionBlueprintedItem.Parser.class,
                "type", ItemType.RELATED_COLLECTION_BLUEPRINTED_ITEM.getValue(),
                "version", "1")
            .addMatch(RelatedCollectionWithIconsBlueprintedItem.Parser.class,
                "type", ItemType.XRAY_RELATED_COLLECTION_WITH_ICONS_BLUEPRINTED_ITEM.getValue(),
                "version", "1")
            .addMatch(RotatorItem.Parser.class,
                "type", ItemType.ROTATOR_ITEM.getValue(),
                "version", "1")
            .addMatch(SplashImage.Parser.class,
                "type", ItemType.SPLASH_IMAGE.getValue(),
                "version", "1")
            .addMatch(TextLink.Parser.class,
                "type", ItemType.TEXT_LINK.getValue(),
                "version", "1")
            .addMatch(TitleCard.Parser.class,
                "type", ItemType.TITLE_CARD.getValue(),
                "version", "1")
            .addMatch(XrayCheckableAnswerItem.Parser.class,
                "type", ItemType.XRAY_CHECKABLE_ANSWER_ITEM.getValue(),
                "version", "1")
            .addMatch(XRayGraphedItem.Parser.class,
                "type", ItemType.XRAY_GRAPHED_ITEM.getValue(),
                "version", "1")
            .addMatch(XrayMultipleChoiceQuestionItem.Parser.class,
                "type", ItemType.XRAY_MULTIPLE_CHOICE_QUESTION_ITEM.getValue(),
                "version", "1")
            .addMatch(XRayScoreboardItem.Parser.class,
                "type", ItemType.XRAY_SCOREBOARD_ITEM.getValue(),
                "version", "1")
            .addMatch(XrayTrickplayItem.Parser.class,
                "type", ItemType.XRAY_TRICKPLAY_ITEM.getValue(),
                "version", "1")
            .addMatch(XrayVODTriviaItem.Parser.class,
                "type", ItemType.XRAY_VOD_TRIVIA_ITEM.getValue(),
                "version", "1")
            .addMatch(RelatedSubgroupCollectionBlueprintedItem.Parser.class,
                "type", ItemType.XRAY_RELATED_SUBGROUP_COLLECTION_BLUEPRINTED_ITEM.getValue(),
                "version", "1")
            .build();

    /**
     * Static {@link ParserMapFunction} for type {@link ItemsBase}.
     */
    public static final ParserMapFunction<ItemsBase> ITEMSBASE_TYPE_PARSER_MAP_FUNCTION =
        ParserMapFunction.Builder.<ItemsBase>newBuilder()
            .addMatch(ItemsV2.Parser.class,
                "version", "2")
            .build();

    /**
     * Static {@link ParserMapFunction} for type {@link NavigationalActionBase}.
     */
    public static final ParserMapFunction<NavigationalActionBase> NAVIGATIONALACTIONBASE_TYPE_PARSER_MAP_FUNCTION =
        ParserMapFunction.Builder.<NavigationalActionBase>newBuilder()
            .addMatch(NavigationalAction.Parser.class,
                "type", ActionType.NAVIGATIONAL.getValue(),
                "version", "1")
            .addMatch(NavigationalActionV2.Parser.class,
                "type", ActionType.NAVIGATIONAL.getValue(),
                "version", "2")
            .build();

    /**
     * Static {@link ParserMapFunction} for type {@link NavigationsBase}.
     */
    public static final ParserMapFunction<NavigationsBase> NAVIGATIONSBASE_TYPE_PARSER_MAP_FUNCTION =
        ParserMapFunction.Builder.<NavigationsBase>newBuilder()
            .addMatch(NavigationsV2.Parser.class,
                "type", WidgetType.NAVIGATIONS.getValue(),
                "version", "2")
            .build();

    /**
     * Static {@link ParserMapFunction} for type {@link PageBase}.
     */
    public static final ParserMapFunction<PageBase> PAGEBASE_TYPE_PARSER_MAP_FUNCTION =
        ParserMapFunction.Builder.<PageBase>newBuilder()
            .addMatch(PageV2.Parser.class,
                "version", "2")
            .build();

    /**
     * Static {@link ParserMapFunction} for type {@link PaginationActionBase}.
     */
    public static final ParserMapFunction<PaginationActionBase> PAGINATIONACTIONBASE_TYPE_PARSER_MAP_FUNCTION =
        ParserMapFunction.Builder.<PaginationActionBase>newBuilder()
            .addMatch(PaginationAction.Parser.class,
                "type", ActionType.PAGINATION.getValue(),
                "version", "1")
            .addMatch(PaginationActionV2.Parser.class,
                "type", ActionType.PAGINATION.getValue(),
                "version", "2")
            .build();

    /**
     * Static {@link ParserMapFunction} for type {@link SectionBase}.
     */
    public static final ParserMapFunction<SectionBase> SECTIONBASE_TYPE_PARSER_MAP_FUNCTION =
        ParserMapFunction.Builder.<SectionBase>newBuilder()
            .addMatch(SectionV2.Parser.class,
                "version", "2")
            .build();

    /**
     * Static {@link ParserMapFunction} for type {@link SortBase}.
     */
    public static final ParserMapFunction<SortBase> SORTBASE_TYPE_PARSER_MAP_FUNCTION =
        ParserMapFunction.Builder.<SortBase>newBuilder()
            .addMatch(SortV2.Parser.class,
                "version", "2")
            .build();

    /**
     * Static {@link ParserMapFunction} for type {@link SortOptionBase}.
     */
    public static final ParserMapFunction<SortOptionBase> SORTOPTIONBASE_TYPE_PARSER_MAP_FUNCTION =
        ParserMapFunction.Builder.<SortOptionBase>newBuilder()
            .build();

    /**
     * Static {@link ParserMapFunction} for type {@link SortsBase}.
     */
    public static final ParserMapFunction<SortsBase> SORTSBASE_TYPE_PARSER_MAP_FUNCTION =
        ParserMapFunction.Builder.<SortsBase>newBuilder()
            .addMatch(SortsV2.Parser.class,
                "version", "2")
            .build();

    /**
     * Static {@link ParserMapFunction} for type {@link TitleActions}.
     */
    public static final ParserMapFunction<TitleActions> TITLEACTIONS_TYPE_PARSER_MAP_FUNCTION =
        ParserMapFunction.Builder.<TitleActions>newBuilder()
            .addMatch(TitleActionsV1.Parser.class,
                "version", "1")
            .build();

    /**
     * Static {@link ParserMapFunction} for type {@link Widget}.
     */
    public static final ParserMapFunction<Widget> WIDGET_TYPE_PARSER_MAP_FUNCTION =
        ParserMapFunction.Builder.<Widget>newBuilder()
            .addMatch(ClipEditorWidget.Parser.class,
                "type", WidgetType.CLIP_EDITOR.getValue(),
                "version", "1")
            .addMatch(CollectionV2.Parser.class,
                "type", WidgetType.COLLECTION.getValue(),
                "version", "2")
            .addMatch(DataWidget.Parser.class,
                "type", WidgetType.DATA_WIDGET.getValue(),
                "version", "1")
            .addMatch(GridV2.Parser.class,
                "type", WidgetType.GRID.getValue(),
                "version", "2")
            .addMatch(ItemsWidget.Parser.class,
                "type", WidgetType.ITEMS_WIDGETS.getValue(),
                "version", "1")
            .addMatch(NavigationsV2.Parser.class,
                "type", WidgetType.NAVIGATIONS.getValue(),
                "version", "2")
            .addMatch(TimeIndexedCollection.Parser.class,
                "type", WidgetType.TIME_INDEXED_COLLECTION.getValue(),
                "version", "1")
            .addMatch(TimeIndexedWidgetGroup.Parser.class,
                "type", WidgetType.TIME_INDEXED_WIDGET_GROUP.getValue(),
                "version", "1")
            .addMatch(VerticalListV2.Parser.class,
                "type", WidgetType.VERTICAL_LIST.getValue(),
                "version", "2")
            .addMatch(WidgetGroup.Parser.class,
                "type", WidgetType.WIDGET_GROUP.getValue(),
                "version", "1")
            .addMatch(XRayFloatableWidget.Parser.class,
                "type", WidgetType.XRAY_FLOATABLE_WIDGET.getValue(),
                "version", "1")
            .addMatch(XrayTab.Parser.class,
                "type", WidgetType.XRAY_TAB.getValue(),
                "version", "1")
            .build();

    /**
     * Static {@link ParserMapFunction} for type {@link XRayActionTargetBase}.
     */
    public static final ParserMapFunction<XRayActionTargetBase> XRAYACTIONTARGETBASE_TYPE_PARSER_MAP_FUNCTION =
        ParserMapFunction.Builder.<XRayActionTargetBase>newBuilder()
            .addMatch(XRayItemActionTarget.Parser.class,
                "type", XRayActionTargetType.ITEM.getValue(),
                "version", "1")
            .addMatch(XRayWidgetActionTarget.Parser.class,
                "type", XRayActionTargetType.WIDGET.getValue(),
                "version", "1")
            .build();

    /**
     * Static {@link ParserMapFunction} for type {@link XRayBaseAction}.
     */
    public static final ParserMapFunction<XRayBaseAction> XRAYBASEACTION_TYPE_PARSER_MAP_FUNCTION =
        ParserMapFunction.Builder.<XRayBaseAction>newBuilder()
            .addMatch(XRayAddAction.Parser.class,
                "type", XRayActionType.ADD.getValue(),
                "version", "1")
            .addMatch(XRayRemoveAction.Parser.class,
                "type", XRayActionType.REMOVE.getValue(),
                "version", "1")
            .addMatch(XRayUpdateAction.Parser.class,
                "type", XRayActionType.UPDATE.getValue(),
                "version", "1")
            .build();

}
