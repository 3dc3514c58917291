/*
 * Maps layout ids and root view tags to binding classes for 69 layouts, so the data-binding
 * library can build the right ViewDataBinding for an inflated view. getDataBinder turns a layout
 * id into a local index through INTERNAL_LAYOUT_ID_LOOKUP, then compares the root view's tag with
 * the tag string of each variant of that layout and constructs the matching Impl. getLayoutId runs
 * the other way, from tag to layout id, through InnerLayoutIdLookup, and convertBrIdToString turns
 * a variable id into its name. All tables are filled in static initializers and only read
 * afterwards; collectDependencies names two more mappers.
 */
package com.norrivan.presentation;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norrivan.presentation.databinding.ActivityCollectionBindingImpl;
import com.norrivan.presentation.databinding.ActivityPlayerBindingImpl;
import com.norrivan.presentation.databinding.ActivityWebViewBindingImpl;
import com.norrivan.presentation.databinding.CollectionItemBindingImpl;
import com.norrivan.presentation.databinding.DownloadsFooterBindingImpl;
import com.norrivan.presentation.databinding.EnvironmentItemBindingImpl;
import com.norrivan.presentation.databinding.EpisodeItemBindingImpl;
import com.norrivan.presentation.databinding.EpisodeItemBindingSw600dpImpl;
import com.norrivan.presentation.databinding.EpisodeItemDetailsBindingImpl;
import com.norrivan.presentation.databinding.EpisodeItemImageBindingImpl;
import com.norrivan.presentation.databinding.EpisodesSkeletonBindingImpl;
import com.norrivan.presentation.databinding.FaqArticleBindingImpl;
import com.norrivan.presentation.databinding.FaqGroupBindingImpl;
import com.norrivan.presentation.databinding.FragmentCancelInstructionsBindingImpl;
import com.norrivan.presentation.databinding.FragmentCastAndCrewBindingImpl;
import com.norrivan.presentation.databinding.FragmentChangeEmailBindingImpl;
import com.norrivan.presentation.databinding.FragmentChangePasswordBindingImpl;
import com.norrivan.presentation.databinding.FragmentChoosePlanBindingImpl;
import com.norrivan.presentation.databinding.FragmentDownloadBindingImpl;
import com.norrivan.presentation.databinding.FragmentEnvironmentBindingImpl;
import com.norrivan.presentation.databinding.FragmentEpisodesBindingImpl;
import com.norrivan.presentation.databinding.FragmentHistoryBindingImpl;
import com.norrivan.presentation.databinding.FragmentHomeBindingImpl;
import com.norrivan.presentation.databinding.FragmentLegalBindingImpl;
import com.norrivan.presentation.databinding.FragmentLiveTvBindingImpl;
import com.norrivan.presentation.databinding.FragmentMoreLikeThisBindingImpl;
import com.norrivan.presentation.databinding.FragmentMovieDetailsBindingImpl;
import com.norrivan.presentation.databinding.FragmentMovieDetailsTabBindingImpl;
import com.norrivan.presentation.databinding.FragmentMoviesBindingImpl;
import com.norrivan.presentation.databinding.FragmentMyListBindingImpl;
import com.norrivan.presentation.databinding.FragmentOffersBindingImpl;
import com.norrivan.presentation.databinding.FragmentOriginalsBindingImpl;
import com.norrivan.presentation.databinding.FragmentPersonalInfoBindingImpl;
import com.norrivan.presentation.databinding.FragmentQueueBindingImpl;
import com.norrivan.presentation.databinding.FragmentSearchBindingImpl;
import com.norrivan.presentation.databinding.FragmentSeriesDetailsBindingImpl;
import com.norrivan.presentation.databinding.FragmentSeriesDetailsTabBindingImpl;
import com.norrivan.presentation.databinding.FragmentSettingsBindingImpl;
import com.norrivan.presentation.databinding.FragmentStartupBindingImpl;
import com.norrivan.presentation.databinding.FragmentStartupBindingLandImpl;
import com.norrivan.presentation.databinding.FragmentSubscribeBarBindingImpl;
import com.norrivan.presentation.databinding.FragmentToolbarLogoBindingImpl;
import com.norrivan.presentation.databinding.GenreItemBindingImpl;
import com.norrivan.presentation.databinding.HomeCollectionBindingImpl;
import com.norrivan.presentation.databinding.HomeSkeletonItemBindingImpl;
import com.norrivan.presentation.databinding.MovieSkeletonItemBindingImpl;
import com.norrivan.presentation.databinding.HomeSkeletonItemBindingSw600dpImpl;
import com.norrivan.presentation.databinding.HorizontalHomeCollectionItemBindingImpl;
import com.norrivan.presentation.databinding.InstructionParagraphBindingImpl;
import com.norrivan.presentation.databinding.LinkProviderOfferBindingImpl;
import com.norrivan.presentation.databinding.LiveTvItemBindingImpl;
import com.norrivan.presentation.databinding.LiveTvSkeletonBindingImpl;
import com.norrivan.presentation.databinding.MoreLikeThisItemBindingImpl;
import com.norrivan.presentation.databinding.MovieDetailsSkeletonBindingImpl;
import com.norrivan.presentation.databinding.MovieItemBindingImpl;
import com.norrivan.presentation.databinding.MyListFooterBindingImpl;
import com.norrivan.presentation.databinding.MyListItemBindingImpl;
import com.norrivan.presentation.databinding.NoticeDialogContentBindingImpl;
import com.norrivan.presentation.databinding.OfferItemBindingImpl;
import com.norrivan.presentation.databinding.OffersFooterBindingImpl;
import com.norrivan.presentation.databinding.OffersHeaderBindingImpl;
import com.norrivan.presentation.databinding.OffersSkeletonBindingImpl;
import com.norrivan.presentation.databinding.OriginalsItemBindingImpl;
import com.norrivan.presentation.databinding.OriginalsSkeletonBindingImpl;
import com.norrivan.presentation.databinding.PersonItemBindingImpl;
import com.norrivan.presentation.databinding.ProgressCircleBindingImpl;
import com.norrivan.presentation.databinding.SearchItemBindingImpl;
import com.norrivan.presentation.databinding.SeriesDetailsSkeletonBindingImpl;
import com.norrivan.presentation.databinding.SettingsFooterBindingImpl;
import com.norrivan.presentation.databinding.SettingsHeaderBindingImpl;
import com.norrivan.presentation.databinding.SettingsItemBindingImpl;
import com.norrivan.presentation.databinding.StartupBackgroundBindingImpl;
import com.norrivan.presentation.databinding.StartupBackgroundBindingLandImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Four layouts have two versions each: episode_item and home_skeleton_item also exist under
 * layout-sw600dp, and fragment_startup and startup_background also exist under layout-land. That
 * is why 69 indexes meet 73 tag strings in InnerLayoutIdLookup and 73 constructor calls in the
 * switch of getDataBinder.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * The values 1..69 serve only as switch labels inside getDataBinder and never leave this
     * class. They must stay distinct, since two equal constants would be duplicate case labels and
     * fail to compile, and their numeric order carries no meaning.
     */
    private static final int LAYOUT_ACTIVITYCOLLECTION = 1;
    private static final int LAYOUT_ACTIVITYPLAYER = 2;
    private static final int LAYOUT_ACTIVITYWEBVIEW = 3;
    private static final int LAYOUT_COLLECTIONITEM = 4;
    private static final int LAYOUT_DOWNLOADSFOOTER = 5;
    private static final int LAYOUT_ENVIRONMENTITEM = 6;
    /**
     * One index covers both folder versions of episode_item; the number never tells variants
     * apart, only the root tag does.
     */
    private static final int LAYOUT_EPISODEITEM = 7;
    private static final int LAYOUT_EPISODEITEMDETAILS = 8;
    private static final int LAYOUT_EPISODEITEMIMAGE = 9;
    private static final int LAYOUT_EPISODESSKELETON = 10;
    private static final int LAYOUT_FAQARTICLE = 11;
    private static final int LAYOUT_FAQGROUP = 12;
    private static final int LAYOUT_FRAGMENTCANCELINSTRUCTIONS = 13;
    private static final int LAYOUT_FRAGMENTCASTANDCREW = 14;
    private static final int LAYOUT_FRAGMENTCHANGEEMAIL = 15;
    private static final int LAYOUT_FRAGMENTCHANGEPASSWORD = 16;
    private static final int LAYOUT_FRAGMENTCHOOSEPLAN = 17;
    private static final int LAYOUT_FRAGMENTDOWNLOAD = 18;
    private static final int LAYOUT_FRAGMENTENVIRONMENT = 19;
    private static final int LAYOUT_FRAGMENTEPISODES = 20;
    private static final int LAYOUT_FRAGMENTHISTORY = 21;
    private static final int LAYOUT_FRAGMENTHOME = 22;
    private static final int LAYOUT_FRAGMENTLEGAL = 23;
    private static final int LAYOUT_FRAGMENTLIVETV = 24;
    private static final int LAYOUT_FRAGMENTMORELIKETHIS = 25;
    private static final int LAYOUT_FRAGMENTMOVIEDETAILS = 26;
    private static final int LAYOUT_FRAGMENTMOVIEDETAILSTAB = 27;
    private static final int LAYOUT_FRAGMENTMOVIES = 28;
    private static final int LAYOUT_FRAGMENTMYLIST = 29;
    private static final int LAYOUT_FRAGMENTOFFERS = 30;
    private static final int LAYOUT_FRAGMENTORIGINALS = 31;
    private static final int LAYOUT_FRAGMENTPERSONALINFO = 32;
    private static final int LAYOUT_FRAGMENTQUEUE = 33;
    private static final int LAYOUT_FRAGMENTSEARCH = 34;
    private static final int LAYOUT_FRAGMENTSERIESDETAILS = 35;
    private static final int LAYOUT_FRAGMENTSERIESDETAILSTAB = 36;
    private static final int LAYOUT_FRAGMENTSETTINGS = 37;
    private static final int LAYOUT_FRAGMENTSTARTUP = 38;
    private static final int LAYOUT_FRAGMENTSUBSCRIBEBAR = 39;
    private static final int LAYOUT_FRAGMENTTOOLBARLOGO = 40;
    private static final int LAYOUT_GENREITEM = 41;
    private static final int LAYOUT_HOMECOLLECTION = 42;
    private static final int LAYOUT_HOMESKELETONITEM = 43;
    private static final int LAYOUT_HORIZONTALHOMECOLLECTIONITEM = 44;
    private static final int LAYOUT_INSTRUCTIONPARAGRAPH = 45;
    private static final int LAYOUT_LINKPROVIDEROFFER = 46;
    private static final int LAYOUT_LIVETVITEM = 47;
    private static final int LAYOUT_LIVETVSKELETON = 48;
    private static final int LAYOUT_MORELIKETHISITEM = 49;
    private static final int LAYOUT_MOVIEDETAILSSKELETON = 50;
    private static final int LAYOUT_MOVIEITEM = 51;
    private static final int LAYOUT_MYLISTFOOTER = 52;
    private static final int LAYOUT_MYLISTITEM = 53;
    private static final int LAYOUT_NOTICEDIALOGCONTENT = 54;
    private static final int LAYOUT_OFFERITEM = 55;
    private static final int LAYOUT_OFFERSFOOTER = 56;
    private static final int LAYOUT_OFFERSHEADER = 57;
    private static final int LAYOUT_OFFERSSKELETON = 58;
    private static final int LAYOUT_ORIGINALSITEM = 59;
    private static final int LAYOUT_ORIGINALSSKELETON = 60;
    private static final int LAYOUT_PERSONITEM = 61;
    private static final int LAYOUT_PROGRESSCIRCLE = 62;
    private static final int LAYOUT_SEARCHITEM = 63;
    private static final int LAYOUT_SERIESDETAILSSKELETON = 64;
    private static final int LAYOUT_SETTINGSFOOTER = 65;
    private static final int LAYOUT_SETTINGSHEADER = 66;
    private static final int LAYOUT_SETTINGSITEM = 67;
    private static final int LAYOUT_STARTUPBACKGROUND = 68;
    /**
     * Numbered 69 although movie_skeleton_item sorts between movie_item (51) and my_list_footer
     * (52) by name. Nothing depends on that ordering: the lookup stores the value by key and the
     * switch matches it by equality.
     */
    private static final int LAYOUT_MOVIESKELETONITEM = 69;
    /**
     * Maps a layout resource id to a local index 1..68. SparseIntArray.get returns 0 for an unknown
     * id, and the > 0 check below depends on that.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(69);

    static {
        // SparseIntArray keeps its keys sorted and finds them by binary search, so these puts may
        // come in any order; putting the same key twice would keep only the later value.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_collection, LAYOUT_ACTIVITYCOLLECTION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_player, LAYOUT_ACTIVITYPLAYER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_web_view, LAYOUT_ACTIVITYWEBVIEW);
        // The key is what getDataBinder receives as layoutId and the value is the switch label.
        // Example: a row inflated from collection_item looks up to 4 and lands in the
        // LAYOUT_COLLECTIONITEM case.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.collection_item, LAYOUT_COLLECTIONITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.downloads_footer, LAYOUT_DOWNLOADSFOOTER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.environment_item, LAYOUT_ENVIRONMENTITEM);
        // Each layout id appears once here even where more than one folder version exists; the
        // folder shows up only later, in the root view's tag.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.episode_item, LAYOUT_EPISODEITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.episode_item_details, LAYOUT_EPISODEITEMDETAILS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.episode_item_image, LAYOUT_EPISODEITEMIMAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.episodes_skeleton, LAYOUT_EPISODESSKELETON);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.faq_article, LAYOUT_FAQARTICLE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.faq_group, LAYOUT_FAQGROUP);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_cancel_instructions, LAYOUT_FRAGMENTCANCELINSTRUCTIONS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_cast_and_crew, LAYOUT_FRAGMENTCASTANDCREW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_change_email, LAYOUT_FRAGMENTCHANGEEMAIL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_change_password, LAYOUT_FRAGMENTCHANGEPASSWORD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_choose_plan, LAYOUT_FRAGMENTCHOOSEPLAN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_download, LAYOUT_FRAGMENTDOWNLOAD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_environment, LAYOUT_FRAGMENTENVIRONMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_episodes, LAYOUT_FRAGMENTEPISODES);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_history, LAYOUT_FRAGMENTHISTORY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_home, LAYOUT_FRAGMENTHOME);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_legal, LAYOUT_FRAGMENTLEGAL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_live_tv, LAYOUT_FRAGMENTLIVETV);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_more_like_this, LAYOUT_FRAGMENTMORELIKETHIS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_movie_details, LAYOUT_FRAGMENTMOVIEDETAILS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_movie_details_tab, LAYOUT_FRAGMENTMOVIEDETAILSTAB);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_movies, LAYOUT_FRAGMENTMOVIES);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_my_list, LAYOUT_FRAGMENTMYLIST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_offers, LAYOUT_FRAGMENTOFFERS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_originals, LAYOUT_FRAGMENTORIGINALS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_personal_info, LAYOUT_FRAGMENTPERSONALINFO);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_queue, LAYOUT_FRAGMENTQUEUE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_search, LAYOUT_FRAGMENTSEARCH);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_series_details, LAYOUT_FRAGMENTSERIESDETAILS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_series_details_tab, LAYOUT_FRAGMENTSERIESDETAILSTAB);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_settings, LAYOUT_FRAGMENTSETTINGS);
        // fragment_startup gets a single entry for its default and landscape versions;
        // getDataBinder tells them apart by tag, never by id.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_startup, LAYOUT_FRAGMENTSTARTUP);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_subscribe_bar, LAYOUT_FRAGMENTSUBSCRIBEBAR);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_toolbar_logo, LAYOUT_FRAGMENTTOOLBARLOGO);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.genre_item, LAYOUT_GENREITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.home_collection, LAYOUT_HOMECOLLECTION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.home_skeleton_item, LAYOUT_HOMESKELETONITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.horizontal_home_collection_item, LAYOUT_HORIZONTALHOMECOLLECTIONITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.instruction_paragraph, LAYOUT_INSTRUCTIONPARAGRAPH);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.link_provider_offer, LAYOUT_LINKPROVIDEROFFER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.live_tv_item, LAYOUT_LIVETVITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.live_tv_skeleton, LAYOUT_LIVETVSKELETON);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.more_like_this_item, LAYOUT_MORELIKETHISITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.movie_details_skeleton, LAYOUT_MOVIEDETAILSSKELETON);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.movie_item, LAYOUT_MOVIEITEM);
        // Put in name order although its constant is 69. Without this line the lookup would return
        // 0 for movie_skeleton_item, and getDataBinder would return null instead of building
        // MovieSkeletonItemBindingImpl.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.movie_skeleton_item, LAYOUT_MOVIESKELETONITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.my_list_footer, LAYOUT_MYLISTFOOTER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.my_list_item, LAYOUT_MYLISTITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.notice_dialog_content, LAYOUT_NOTICEDIALOGCONTENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.offer_item, LAYOUT_OFFERITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.offers_footer, LAYOUT_OFFERSFOOTER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.offers_header, LAYOUT_OFFERSHEADER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.offers_skeleton, LAYOUT_OFFERSSKELETON);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.originals_item, LAYOUT_ORIGINALSITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.originals_skeleton, LAYOUT_ORIGINALSSKELETON);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.person_item, LAYOUT_PERSONITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.progress_circle, LAYOUT_PROGRESSCIRCLE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.search_item, LAYOUT_SEARCHITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.series_details_skeleton, LAYOUT_SERIESDETAILSSKELETON);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_footer, LAYOUT_SETTINGSFOOTER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_header, LAYOUT_SETTINGSHEADER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_item, LAYOUT_SETTINGSITEM);
        // The block runs once, when the class is initialized, and leaves 69 pairs, one per
        // constant; nothing writes to the array afterwards.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.startup_background, LAYOUT_STARTUPBACKGROUND);
    }

    /**
     * For a layoutId it knows, this method either returns a newly constructed binding or throws;
     * null comes back only for an id missing from INTERNAL_LAYOUT_ID_LOOKUP. Two calls with the
     * same view build two separate binding objects, because nothing is cached.
     */
    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Example: the layoutId of activity_player gives 2 and selects the LAYOUT_ACTIVITYPLAYER
        // case; a layoutId never put in the table gives 0, skips the whole block and reaches the
        // final return null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            // The root tag names the layout variant (its folder, e.g. layout-land, and "_0"); a tag
            // of no known variant throws rather than building the wrong binding class.
            Object tag = view.getTag();
            // A known layout whose root carries no tag fails here with a plain RuntimeException,
            // before any case runs; a tag that is present but wrong throws
            // IllegalArgumentException inside its case instead.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each value 1..69 has a case, so the return null after the switch is reached only
            // through a failed lookup. Every case ends in return or throw, so none falls through
            // into the next.
            switch (localizedLayoutId) {
                // Single-version layouts like this accept exactly one string, and the tag is
                // compared whole, so any other folder name or ending goes to the throw.
                case LAYOUT_ACTIVITYCOLLECTION:
                    // The literal sits on the left of equals, so a tag that is not a String simply
                    // compares false and reaches the throw rather than failing on a cast.
                    if ("layout/activity_collection_0".equals(tag)) {
                        return new ActivityCollectionBindingImpl(component, view);
                    }
                    // The message names the layout expected and the tag received, e.g. 'Received:
                    // layout/activity_player_0' when a player root is passed together with the
                    // activity_collection id.
                    throw new IllegalArgumentException("The tag for activity_collection is invalid. Received: " + tag);
                case LAYOUT_ACTIVITYPLAYER:
                    // ActivityPlayerBinding's inflate and bind methods cast their result to
                    // ActivityPlayerBinding; the cast holds because this case builds
                    // ActivityPlayerBindingImpl, its subclass.
                    if ("layout/activity_player_0".equals(tag)) {
                        return new ActivityPlayerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_player is invalid. Received: " + tag);
                case LAYOUT_ACTIVITYWEBVIEW:
                    if ("layout/activity_web_view_0".equals(tag)) {
                        // ActivityWebViewBinding's factories rely on this case for their cast in
                        // the same way.
                        return new ActivityWebViewBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_web_view is invalid. Received: " + tag);
                // collection_item (4) and activity_collection (1) are separate layouts with
                // separate indexes and tags, so a collection_item root passed with the
                // activity_collection id throws in that case.
                case LAYOUT_COLLECTIONITEM:
                    if ("layout/collection_item_0".equals(tag)) {
                        return new CollectionItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for collection_item is invalid. Received: " + tag);
                case LAYOUT_DOWNLOADSFOOTER:
                    // Every accepted string ends in '_0'; a tag of 'layout/downloads_footer'
                    // without that ending does not match and throws.
                    if ("layout/downloads_footer_0".equals(tag)) {
                        return new DownloadsFooterBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for downloads_footer is invalid. Received: " + tag);
                case LAYOUT_ENVIRONMENTITEM:
                    if ("layout/environment_item_0".equals(tag)) {
                        return new EnvironmentItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for environment_item is invalid. Received: " + tag);
                // Two tags share index 7: the default folder gives EpisodeItemBindingImpl, and
                // layout-sw600dp, the Android qualifier for a smallest screen width of at least
                // 600dp, gives EpisodeItemBindingSw600dpImpl. At most one of the two ifs can match
                // a given tag.
                case LAYOUT_EPISODEITEM:
                    if ("layout/episode_item_0".equals(tag)) {
                        return new EpisodeItemBindingImpl(component, view);
                    }
                    // Tested only after the default tag has failed; because equality is exact, the
                    // two tests could be swapped without changing any result.
                    if ("layout-sw600dp/episode_item_0".equals(tag)) {
                        return new EpisodeItemBindingSw600dpImpl(component, view);
                    }
                    // A version from any other folder lands here, e.g. 'The tag for episode_item
                    // is invalid. Received: layout-land/episode_item_0'.
                    throw new IllegalArgumentException("The tag for episode_item is invalid. Received: " + tag);
                // Index 8 has its own tag, 'layout/episode_item_details_0'; since equals compares
                // whole strings, it never matches the episode_item case even though it begins with
                // the same name.
                case LAYOUT_EPISODEITEMDETAILS:
                    if ("layout/episode_item_details_0".equals(tag)) {
                        return new EpisodeItemDetailsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for episode_item_details is invalid. Received: " + tag);
                case LAYOUT_EPISODEITEMIMAGE:
                    if ("layout/episode_item_image_0".equals(tag)) {
                        return new EpisodeItemImageBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for episode_item_image is invalid. Received: " + tag);
                // The accepted string uses 'episodes_skeleton' in the plural, exactly as the
                // layout name; a tag spelled any other way throws here.
                case LAYOUT_EPISODESSKELETON:
                    if ("layout/episodes_skeleton_0".equals(tag)) {
                        return new EpisodesSkeletonBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for episodes_skeleton is invalid. Received: " + tag);
                // faq_article (11) and faq_group (12) are checked as two unrelated layouts; a
                // group root bound with the article id throws with 'The tag for faq_article is
                // invalid'.
                case LAYOUT_FAQARTICLE:
                    if ("layout/faq_article_0".equals(tag)) {
                        return new FaqArticleBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for faq_article is invalid. Received: " + tag);
                case LAYOUT_FAQGROUP:
                    if ("layout/faq_group_0".equals(tag)) {
                        return new FaqGroupBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for faq_group is invalid. Received: " + tag);
                // From here to index 40 come the fragment_ layouts; only fragment_startup among
                // them has a second folder version, so each of the others accepts a single tag.
                case LAYOUT_FRAGMENTCANCELINSTRUCTIONS:
                    if ("layout/fragment_cancel_instructions_0".equals(tag)) {
                        return new FragmentCancelInstructionsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_cancel_instructions is invalid. Received: " + tag);
                // The tag spells 'cast_and_crew' with underscores exactly as the layout name,
                // while the binding class name drops them; only the tag string takes part in the
                // match.
                case LAYOUT_FRAGMENTCASTANDCREW:
                    if ("layout/fragment_cast_and_crew_0".equals(tag)) {
                        return new FragmentCastAndCrewBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_cast_and_crew is invalid. Received: " + tag);
                case LAYOUT_FRAGMENTCHANGEEMAIL:
                    if ("layout/fragment_change_email_0".equals(tag)) {
                        return new FragmentChangeEmailBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_change_email is invalid. Received: " + tag);
                case LAYOUT_FRAGMENTCHANGEPASSWORD:
                    if ("layout/fragment_change_password_0".equals(tag)) {
                        return new FragmentChangePasswordBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_change_password is invalid. Received: " + tag);
                case LAYOUT_FRAGMENTCHOOSEPLAN:
                    if ("layout/fragment_choose_plan_0".equals(tag)) {
                        return new FragmentChoosePlanBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_choose_plan is invalid. Received: " + tag);
                case LAYOUT_FRAGMENTDOWNLOAD:
                    if ("layout/fragment_download_0".equals(tag)) {
                        return new FragmentDownloadBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_download is invalid. Received: " + tag);
                // fragment_environment (19) and the row layout environment_item (6) have separate
                // indexes; an environment_item root passed with this id throws, since its tag
                // names environment_item.
                case LAYOUT_FRAGMENTENVIRONMENT:
                    if ("layout/fragment_environment_0".equals(tag)) {
                        return new FragmentEnvironmentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_environment is invalid. Received: " + tag);
                case LAYOUT_FRAGMENTEPISODES:
                    if ("layout/fragment_episodes_0".equals(tag)) {
                        return new FragmentEpisodesBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_episodes is invalid. Received: " + tag);
                case LAYOUT_FRAGMENTHISTORY:
                    if ("layout/fragment_history_0".equals(tag)) {
                        return new FragmentHistoryBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_history is invalid. Received: " + tag);
                // A tag from any other folder, such as 'layout-land/fragment_home_0', is not
                // listed here and throws.
                case LAYOUT_FRAGMENTHOME:
                    if ("layout/fragment_home_0".equals(tag)) {
                        return new FragmentHomeBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
                case LAYOUT_FRAGMENTLEGAL:
                    if ("layout/fragment_legal_0".equals(tag)) {
                        return new FragmentLegalBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_legal is invalid. Received: " + tag);
                // fragment_live_tv (24) is apart from live_tv_item (47) and live_tv_skeleton (48);
                // each of the three accepts only its own tag.
                case LAYOUT_FRAGMENTLIVETV:
                    if ("layout/fragment_live_tv_0".equals(tag)) {
                        return new FragmentLiveTvBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_live_tv is invalid. Received: " + tag);
                case LAYOUT_FRAGMENTMORELIKETHIS:
                    if ("layout/fragment_more_like_this_0".equals(tag)) {
                        return new FragmentMoreLikeThisBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_more_like_this is invalid. Received: " + tag);
                // fragment_movie_details (26) and fragment_movie_details_tab (27) are separate
                // layouts; a tab root passed with the details id throws, since
                // 'layout/fragment_movie_details_tab_0' is not equal to the string tested here.
                case LAYOUT_FRAGMENTMOVIEDETAILS:
                    if ("layout/fragment_movie_details_0".equals(tag)) {
                        return new FragmentMovieDetailsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_movie_details is invalid. Received: " + tag);
                case LAYOUT_FRAGMENTMOVIEDETAILSTAB:
                    if ("layout/fragment_movie_details_tab_0".equals(tag)) {
                        return new FragmentMovieDetailsTabBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_movie_details_tab is invalid. Received: " + tag);
                case LAYOUT_FRAGMENTMOVIES:
                    if ("layout/fragment_movies_0".equals(tag)) {
                        return new FragmentMoviesBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_movies is invalid. Received: " + tag);
                // fragment_my_list (29) relates to my_list_item (53) and my_list_footer (52) only
                // by name; the switch treats all three independently.
                case LAYOUT_FRAGMENTMYLIST:
                    if ("layout/fragment_my_list_0".equals(tag)) {
                        return new FragmentMyListBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_my_list is invalid. Received: " + tag);
                // Six offer layouts have their own cases: fragment_offers (30),
                // link_provider_offer (46), offer_item (55), offers_footer (56), offers_header
                // (57) and offers_skeleton (58).
                case LAYOUT_FRAGMENTOFFERS:
                    if ("layout/fragment_offers_0".equals(tag)) {
                        return new FragmentOffersBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_offers is invalid. Received: " + tag);
                // fragment_originals (31), originals_item (59) and originals_skeleton (60)
                // likewise each accept only their own tag.
                case LAYOUT_FRAGMENTORIGINALS:
                    if ("layout/fragment_originals_0".equals(tag)) {
                        return new FragmentOriginalsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_originals is invalid. Received: " + tag);
                case LAYOUT_FRAGMENTPERSONALINFO:
                    if ("layout/fragment_personal_info_0".equals(tag)) {
                        return new FragmentPersonalInfoBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_personal_info is invalid. Received: " + tag);
                case LAYOUT_FRAGMENTQUEUE:
                    if ("layout/fragment_queue_0".equals(tag)) {
                        return new FragmentQueueBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_queue is invalid. Received: " + tag);
                case LAYOUT_FRAGMENTSEARCH:
                    if ("layout/fragment_search_0".equals(tag)) {
                        return new FragmentSearchBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_search is invalid. Received: " + tag);
                case LAYOUT_FRAGMENTSERIESDETAILS:
                    if ("layout/fragment_series_details_0".equals(tag)) {
                        return new FragmentSeriesDetailsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_series_details is invalid. Received: " + tag);
                // Same split as the movie details pair: the tab layout (36) has its own index and
                // tag, apart from fragment_series_details (35).
                case LAYOUT_FRAGMENTSERIESDETAILSTAB:
                    if ("layout/fragment_series_details_tab_0".equals(tag)) {
                        return new FragmentSeriesDetailsTabBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_series_details_tab is invalid. Received: " + tag);
                // fragment_settings (37) is separate from settings_footer (65), settings_header
                // (66) and settings_item (67).
                case LAYOUT_FRAGMENTSETTINGS:
                    if ("layout/fragment_settings_0".equals(tag)) {
                        return new FragmentSettingsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_settings is invalid. Received: " + tag);
                // Index 38 has two versions: the default folder gives FragmentStartupBindingImpl,
                // and layout-land, the Android qualifier for landscape orientation, gives
                // FragmentStartupBindingLandImpl.
                case LAYOUT_FRAGMENTSTARTUP:
                    if ("layout/fragment_startup_0".equals(tag)) {
                        return new FragmentStartupBindingImpl(component, view);
                    }
                    // Which of the two classes is built depends only on the tag the root carries,
                    // never on layoutId, which is the same for both.
                    if ("layout-land/fragment_startup_0".equals(tag)) {
                        return new FragmentStartupBindingLandImpl(component, view);
                    }
                    // Reached for a tag like 'layout-sw600dp/fragment_startup_0', which neither if
                    // accepts.
                    throw new IllegalArgumentException("The tag for fragment_startup is invalid. Received: " + tag);
                case LAYOUT_FRAGMENTSUBSCRIBEBAR:
                    if ("layout/fragment_subscribe_bar_0".equals(tag)) {
                        return new FragmentSubscribeBarBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_subscribe_bar is invalid. Received: " + tag);
                case LAYOUT_FRAGMENTTOOLBARLOGO:
                    if ("layout/fragment_toolbar_logo_0".equals(tag)) {
                        return new FragmentToolbarLogoBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_toolbar_logo is invalid. Received: " + tag);
                case LAYOUT_GENREITEM:
                    if ("layout/genre_item_0".equals(tag)) {
                        return new GenreItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for genre_item is invalid. Received: " + tag);
                case LAYOUT_HOMECOLLECTION:
                    if ("layout/home_collection_0".equals(tag)) {
                        return new HomeCollectionBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for home_collection is invalid. Received: " + tag);
                // Like episode_item, home_skeleton_item has a default and an sw600dp version
                // sharing one index, here 43.
                case LAYOUT_HOMESKELETONITEM:
                    if ("layout/home_skeleton_item_0".equals(tag)) {
                        return new HomeSkeletonItemBindingImpl(component, view);
                    }
                    // 'layout-sw600dp/home_skeleton_item_0' gives
                    // HomeSkeletonItemBindingSw600dpImpl; a landscape tag for this layout is not
                    // listed and throws.
                    if ("layout-sw600dp/home_skeleton_item_0".equals(tag)) {
                        return new HomeSkeletonItemBindingSw600dpImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for home_skeleton_item is invalid. Received: " + tag);
                // The horizontal row layout (44) is separate from home_collection (42); a
                // home_collection tag reaching this case does not match and throws.
                case LAYOUT_HORIZONTALHOMECOLLECTIONITEM:
                    if ("layout/horizontal_home_collection_item_0".equals(tag)) {
                        return new HorizontalHomeCollectionItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for horizontal_home_collection_item is invalid. Received: " + tag);
                case LAYOUT_INSTRUCTIONPARAGRAPH:
                    if ("layout/instruction_paragraph_0".equals(tag)) {
                        return new InstructionParagraphBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for instruction_paragraph is invalid. Received: " + tag);
                case LAYOUT_LINKPROVIDEROFFER:
                    if ("layout/link_provider_offer_0".equals(tag)) {
                        return new LinkProviderOfferBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for link_provider_offer is invalid. Received: " + tag);
                case LAYOUT_LIVETVITEM:
                    if ("layout/live_tv_item_0".equals(tag)) {
                        return new LiveTvItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for live_tv_item is invalid. Received: " + tag);
                case LAYOUT_LIVETVSKELETON:
                    if ("layout/live_tv_skeleton_0".equals(tag)) {
                        return new LiveTvSkeletonBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for live_tv_skeleton is invalid. Received: " + tag);
                case LAYOUT_MORELIKETHISITEM:
                    if ("layout/more_like_this_item_0".equals(tag)) {
                        return new MoreLikeThisItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for more_like_this_item is invalid. Received: " + tag);
                // Skeleton layouts each get their own case and class: episodes_skeleton (10),
                // home_skeleton_item (43, two versions), live_tv_skeleton (48),
                // movie_details_skeleton (50), offers_skeleton (58), originals_skeleton (60),
                // series_details_skeleton (64) and movie_skeleton_item (69).
                case LAYOUT_MOVIEDETAILSSKELETON:
                    if ("layout/movie_details_skeleton_0".equals(tag)) {
                        return new MovieDetailsSkeletonBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for movie_details_skeleton is invalid. Received: " + tag);
                case LAYOUT_MOVIEITEM:
                    if ("layout/movie_item_0".equals(tag)) {
                        return new MovieItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for movie_item is invalid. Received: " + tag);
                // The case for value 69 sits here in name order; switch labels need not be sorted,
                // so its position has no effect.
                case LAYOUT_MOVIESKELETONITEM:
                    if ("layout/movie_skeleton_item_0".equals(tag)) {
                        return new MovieSkeletonItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for movie_skeleton_item is invalid. Received: " + tag);
                case LAYOUT_MYLISTFOOTER:
                    if ("layout/my_list_footer_0".equals(tag)) {
                        return new MyListFooterBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for my_list_footer is invalid. Received: " + tag);
                case LAYOUT_MYLISTITEM:
                    if ("layout/my_list_item_0".equals(tag)) {
                        return new MyListItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for my_list_item is invalid. Received: " + tag);
                case LAYOUT_NOTICEDIALOGCONTENT:
                    if ("layout/notice_dialog_content_0".equals(tag)) {
                        return new NoticeDialogContentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for notice_dialog_content is invalid. Received: " + tag);
                case LAYOUT_OFFERITEM:
                    if ("layout/offer_item_0".equals(tag)) {
                        return new OfferItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for offer_item is invalid. Received: " + tag);
                case LAYOUT_OFFERSFOOTER:
                    if ("layout/offers_footer_0".equals(tag)) {
                        return new OffersFooterBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for offers_footer is invalid. Received: " + tag);
                case LAYOUT_OFFERSHEADER:
                    if ("layout/offers_header_0".equals(tag)) {
                        return new OffersHeaderBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for offers_header is invalid. Received: " + tag);
                case LAYOUT_OFFERSSKELETON:
                    if ("layout/offers_skeleton_0".equals(tag)) {
                        return new OffersSkeletonBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for offers_skeleton is invalid. Received: " + tag);
                case LAYOUT_ORIGINALSITEM:
                    if ("layout/originals_item_0".equals(tag)) {
                        return new OriginalsItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for originals_item is invalid. Received: " + tag);
                case LAYOUT_ORIGINALSSKELETON:
                    if ("layout/originals_skeleton_0".equals(tag)) {
                        return new OriginalsSkeletonBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for originals_skeleton is invalid. Received: " + tag);
                case LAYOUT_PERSONITEM:
                    if ("layout/person_item_0".equals(tag)) {
                        return new PersonItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for person_item is invalid. Received: " + tag);
                case LAYOUT_PROGRESSCIRCLE:
                    if ("layout/progress_circle_0".equals(tag)) {
                        return new ProgressCircleBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for progress_circle is invalid. Received: " + tag);
                // search_item (63) is matched apart from fragment_search (34); neither tag is
                // accepted by the other's case.
                case LAYOUT_SEARCHITEM:
                    if ("layout/search_item_0".equals(tag)) {
                        return new SearchItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for search_item is invalid. Received: " + tag);
                case LAYOUT_SERIESDETAILSSKELETON:
                    if ("layout/series_details_skeleton_0".equals(tag)) {
                        return new SeriesDetailsSkeletonBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for series_details_skeleton is invalid. Received: " + tag);
                case LAYOUT_SETTINGSFOOTER:
                    if ("layout/settings_footer_0".equals(tag)) {
                        return new SettingsFooterBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for settings_footer is invalid. Received: " + tag);
                case LAYOUT_SETTINGSHEADER:
                    if ("layout/settings_header_0".equals(tag)) {
                        return new SettingsHeaderBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for settings_header is invalid. Received: " + tag);
                case LAYOUT_SETTINGSITEM:
                    if ("layout/settings_item_0".equals(tag)) {
                        return new SettingsItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for settings_item is invalid. Received: " + tag);
                // startup_background mirrors fragment_startup: the default tag and the layout-land
                // tag share index 68 and choose between StartupBackgroundBindingImpl and
                // StartupBackgroundBindingLandImpl.
                case LAYOUT_STARTUPBACKGROUND:
                    if ("layout/startup_background_0".equals(tag)) {
                        return new StartupBackgroundBindingImpl(component, view);
                    }
                    if ("layout-land/startup_background_0".equals(tag)) {
                        return new StartupBackgroundBindingLandImpl(component, view);
                    }
                    // Reached for any other tag, for example
                    // 'layout-sw600dp/startup_background_0', which has no entry.
                    throw new IllegalArgumentException("The tag for startup_background is invalid. Received: " + tag);
            }
        }
        // A null result tells the caller that this mapper has no binding for layoutId.
        return null;
    }

    /**
     * Overload for several root views; it never builds a binding. It gives null for a null or
     * empty array, for an unknown layout, and for a known layout whose first root has a tag; it
     * throws only when a known layout's first root has none.
     */
    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Checked before views[0] is read, so an empty array cannot raise
        // ArrayIndexOutOfBoundsException.
        if (views == null || views.length == 0) {
            return null;
        }
        // Same lookup as the single-view overload; 0 means the layout is not in this mapper's
        // table.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // Only the first root is inspected; a null element at index 0 would throw
        // NullPointerException from getTag.
        if (localizedLayoutId <= 0 || views[0].getTag() != null) {
            return null;
        }
        // Example: the fragment_home id with an untagged views[0] ends here with the same message
        // as the single-view overload.
        throw new RuntimeException("view must have a tag");
    }

    /**
     * Inverse of the tag test in getDataBinder: given a root tag it returns the layout id, and 0
     * for a null or unknown tag.
     */
    @Override // androidx.databinding.DataBinderMapper
    public int getLayoutId(String tag) {
        Integer tmpVal;
        // The null test comes first, so a null tag returns 0 without touching InnerLayoutIdLookup
        // and without running its static initializer; the assignment inside the condition reads
        // the map once.
        if (tag == null || (tmpVal = InnerLayoutIdLookup.sKeys.get(tag)) == null) {
            return 0;
        }
        // Example: 'layout-land/fragment_startup_0' and 'layout/fragment_startup_0' both return
        // the fragment_startup id, so the folder cannot be recovered from the result.
        return tmpVal.intValue();
    }

    /**
     * SparseArray.get returns null for a missing key, so ids 0 and 1 give '_all' and 'viewModel'
     * and every other id gives null.
     */
    @Override // androidx.databinding.DataBinderMapper
    public String convertBrIdToString(int localId) {
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    /**
     * Each call builds a new list holding two new mapper objects, one from the library's base
     * adapters and one from the presentationcommon package; capacity 2 matches the two adds.
     */
    @Override // androidx.databinding.DataBinderMapper
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.norrivan.presentationcommon.DataBinderMapperImpl());
        return result;
    }

    /**
     * A nested holder: the JVM initializes it, and so fills sKeys, only on first use, which is the
     * first getLayoutId call with a non-null tag, not when DataBinderMapperImpl itself loads.
     */
    private static class InnerLayoutIdLookup {
        /**
         * Capacity 72 rounds up to a 128-bucket table with a resize threshold of 96 at the default
         * load factor, so the 73 entries below fit without a rehash.
         */
        static final HashMap<String, Integer> sKeys = new HashMap<>(72);

        static {
            // Each key is exactly the string getDataBinder compares for that layout; both lists
            // have to change together, or a tag accepted by one method would be unknown to the
            // other.
            sKeys.put("layout/activity_collection_0", Integer.valueOf(R.layout.activity_collection));
            sKeys.put("layout/activity_player_0", Integer.valueOf(R.layout.activity_player));
            sKeys.put("layout/activity_web_view_0", Integer.valueOf(R.layout.activity_web_view));
            sKeys.put("layout/collection_item_0", Integer.valueOf(R.layout.collection_item));
            sKeys.put("layout/downloads_footer_0", Integer.valueOf(R.layout.downloads_footer));
            sKeys.put("layout/environment_item_0", Integer.valueOf(R.layout.environment_item));
            sKeys.put("layout/episode_item_0", Integer.valueOf(R.layout.episode_item));
            // The sw600dp tag maps to the same id as the default tag before it; values may repeat
            // in a HashMap, keys may not.
            sKeys.put("layout-sw600dp/episode_item_0", Integer.valueOf(R.layout.episode_item));
            sKeys.put("layout/episode_item_details_0", Integer.valueOf(R.layout.episode_item_details));
            sKeys.put("layout/episode_item_image_0", Integer.valueOf(R.layout.episode_item_image));
            sKeys.put("layout/episodes_skeleton_0", Integer.valueOf(R.layout.episodes_skeleton));
            sKeys.put("layout/faq_article_0", Integer.valueOf(R.layout.faq_article));
            sKeys.put("layout/faq_group_0", Integer.valueOf(R.layout.faq_group));
            sKeys.put("layout/fragment_cancel_instructions_0", Integer.valueOf(R.layout.fragment_cancel_instructions));
            sKeys.put("layout/fragment_cast_and_crew_0", Integer.valueOf(R.layout.fragment_cast_and_crew));
            sKeys.put("layout/fragment_change_email_0", Integer.valueOf(R.layout.fragment_change_email));
            sKeys.put("layout/fragment_change_password_0", Integer.valueOf(R.layout.fragment_change_password));
            sKeys.put("layout/fragment_choose_plan_0", Integer.valueOf(R.layout.fragment_choose_plan));
            sKeys.put("layout/fragment_download_0", Integer.valueOf(R.layout.fragment_download));
            sKeys.put("layout/fragment_environment_0", Integer.valueOf(R.layout.fragment_environment));
            sKeys.put("layout/fragment_episodes_0", Integer.valueOf(R.layout.fragment_episodes));
            sKeys.put("layout/fragment_history_0", Integer.valueOf(R.layout.fragment_history));
            sKeys.put("layout/fragment_home_0", Integer.valueOf(R.layout.fragment_home));
            sKeys.put("layout/fragment_legal_0", Integer.valueOf(R.layout.fragment_legal));
            sKeys.put("layout/fragment_live_tv_0", Integer.valueOf(R.layout.fragment_live_tv));
            sKeys.put("layout/fragment_more_like_this_0", Integer.valueOf(R.layout.fragment_more_like_this));
            sKeys.put("layout/fragment_movie_details_0", Integer.valueOf(R.layout.fragment_movie_details));
            sKeys.put("layout/fragment_movie_details_tab_0", Integer.valueOf(R.layout.fragment_movie_details_tab));
            sKeys.put("layout/fragment_movies_0", Integer.valueOf(R.layout.fragment_movies));
            sKeys.put("layout/fragment_my_list_0", Integer.valueOf(R.layout.fragment_my_list));
            sKeys.put("layout/fragment_offers_0", Integer.valueOf(R.layout.fragment_offers));
            sKeys.put("layout/fragment_originals_0", Integer.valueOf(R.layout.fragment_originals));
            sKeys.put("layout/fragment_personal_info_0", Integer.valueOf(R.layout.fragment_personal_info));
            sKeys.put("layout/fragment_queue_0", Integer.valueOf(R.layout.fragment_queue));
            sKeys.put("layout/fragment_search_0", Integer.valueOf(R.layout.fragment_search));
            sKeys.put("layout/fragment_series_details_0", Integer.valueOf(R.layout.fragment_series_details));
            sKeys.put("layout/fragment_series_details_tab_0", Integer.valueOf(R.layout.fragment_series_details_tab));
            sKeys.put("layout/fragment_settings_0", Integer.valueOf(R.layout.fragment_settings));
            sKeys.put("layout/fragment_startup_0", Integer.valueOf(R.layout.fragment_startup));
            // Same pattern for landscape: two keys, one id. Another folder version of a layout
            // would need both a key here and an if in its switch case.
            sKeys.put("layout-land/fragment_startup_0", Integer.valueOf(R.layout.fragment_startup));
            sKeys.put("layout/fragment_subscribe_bar_0", Integer.valueOf(R.layout.fragment_subscribe_bar));
            sKeys.put("layout/fragment_toolbar_logo_0", Integer.valueOf(R.layout.fragment_toolbar_logo));
            sKeys.put("layout/genre_item_0", Integer.valueOf(R.layout.genre_item));
            sKeys.put("layout/home_collection_0", Integer.valueOf(R.layout.home_collection));
            sKeys.put("layout/home_skeleton_item_0", Integer.valueOf(R.layout.home_skeleton_item));
            sKeys.put("layout-sw600dp/home_skeleton_item_0", Integer.valueOf(R.layout.home_skeleton_item));
            sKeys.put("layout/horizontal_home_collection_item_0", Integer.valueOf(R.layout.horizontal_home_collection_item));
            sKeys.put("layout/instruction_paragraph_0", Integer.valueOf(R.layout.instruction_paragraph));
            sKeys.put("layout/link_provider_offer_0", Integer.valueOf(R.layout.link_provider_offer));
            sKeys.put("layout/live_tv_item_0", Integer.valueOf(R.layout.live_tv_item));
            sKeys.put("layout/live_tv_skeleton_0", Integer.valueOf(R.layout.live_tv_skeleton));
            sKeys.put("layout/more_like_this_item_0", Integer.valueOf(R.layout.more_like_this_item));
            sKeys.put("layout/movie_details_skeleton_0", Integer.valueOf(R.layout.movie_details_skeleton));
            sKeys.put("layout/movie_item_0", Integer.valueOf(R.layout.movie_item));
            // movie_skeleton_item sits in name order here as in the other table; HashMap order has
            // no effect on lookups.
            sKeys.put("layout/movie_skeleton_item_0", Integer.valueOf(R.layout.movie_skeleton_item));
            sKeys.put("layout/my_list_footer_0", Integer.valueOf(R.layout.my_list_footer));
            sKeys.put("layout/my_list_item_0", Integer.valueOf(R.layout.my_list_item));
            sKeys.put("layout/notice_dialog_content_0", Integer.valueOf(R.layout.notice_dialog_content));
            sKeys.put("layout/offer_item_0", Integer.valueOf(R.layout.offer_item));
            sKeys.put("layout/offers_footer_0", Integer.valueOf(R.layout.offers_footer));
            sKeys.put("layout/offers_header_0", Integer.valueOf(R.layout.offers_header));
            sKeys.put("layout/offers_skeleton_0", Integer.valueOf(R.layout.offers_skeleton));
            sKeys.put("layout/originals_item_0", Integer.valueOf(R.layout.originals_item));
            sKeys.put("layout/originals_skeleton_0", Integer.valueOf(R.layout.originals_skeleton));
            sKeys.put("layout/person_item_0", Integer.valueOf(R.layout.person_item));
            sKeys.put("layout/progress_circle_0", Integer.valueOf(R.layout.progress_circle));
            sKeys.put("layout/search_item_0", Integer.valueOf(R.layout.search_item));
            sKeys.put("layout/series_details_skeleton_0", Integer.valueOf(R.layout.series_details_skeleton));
            sKeys.put("layout/settings_footer_0", Integer.valueOf(R.layout.settings_footer));
            sKeys.put("layout/settings_header_0", Integer.valueOf(R.layout.settings_header));
            sKeys.put("layout/settings_item_0", Integer.valueOf(R.layout.settings_item));
            sKeys.put("layout/startup_background_0", Integer.valueOf(R.layout.startup_background));
            // Last of 73 puts: 69 default tags plus the two sw600dp and two layout-land tags.
            sKeys.put("layout-land/startup_background_0", Integer.valueOf(R.layout.startup_background));
        }
    }

    /**
     * A second holder, so the two name strings are stored only when convertBrIdToString is first
     * called.
     */
    private static class InnerBrLookup {
        /**
         * Capacity 2 holds the two names without growing.
         */
        static final SparseArray<String> sKeys = new SparseArray<>(2);

        static {
            // Keys mirror BR._all and BR.viewModel; a BR id without a put here comes back from
            // convertBrIdToString as null.
            sKeys.put(0, "_all");
            sKeys.put(1, "viewModel");
        }
    }
}
