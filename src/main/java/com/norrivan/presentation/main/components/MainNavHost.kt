/*
 * Builds the app's main navigation graph and the NavController helpers that move between its
 * destinations. MainNavHost reads the device type and the top app bar state once, then registers
 * two kinds of destinations: menu destinations keyed by string routes, and detail, search and chat
 * destinations keyed by typed route classes. Each destination wraps the helpers at the bottom in
 * callbacks, so screens ask to navigate without holding the controller. Detail routes turn their
 * decoded arguments into MovieData or SeriesData before the screen sees them, and every
 * destination block receives setTopAppBarState so it can drive the shared top bar.
 */
package com.norrivan.presentation.main.components

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import com.norrivan.domain.model.movie.MovieData
import com.norrivan.domain.model.series.SeriesData
import com.norrivan.presentation.R
import com.norrivan.presentation.ai.components.PopcornScreen
import com.norrivan.presentation.collection.components.CollectionDetailsScreen
import com.norrivan.presentation.components.theme.getDeviceType
import com.norrivan.presentation.components.theme.isPhone
import com.norrivan.presentation.components.utils.popUpTo
import com.norrivan.presentation.details.movie.MovieDetailsScreen
import com.norrivan.presentation.details.series.components.SeriesDetailsScreen
import com.norrivan.presentation.liveTv.components.LiveTvScreen
import com.norrivan.presentation.main.Action
import com.norrivan.presentation.main.MenuRoute
import com.norrivan.presentation.main.topAppBar.TopAppBarViewModel
import com.norrivan.presentation.main.topAppBar.toMgmLogos
import com.norrivan.presentation.mainMediaContent.home.components.HomeScreen
import com.norrivan.presentation.mainMediaContent.movies.components.MoviesScreen
import com.norrivan.presentation.mainMediaContent.series.components.SeriesScreen
import com.norrivan.presentation.myList.components.MyListScreen
import com.norrivan.presentation.search.components.SearchScreen
import com.norrivan.presentation.settings.components.SettingsRoute
import com.norrivan.presentation.settings.components.TopAppBarState
import com.norrivan.presentation.settings.components.navigateToSettings
import com.norrivan.presentation.settings.components.settingsNavigation
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.background3
import org.koin.compose.viewmodel.koinViewModel

/**
 * Callers that supply their own controller must pass a NavHostController, because NavHost needs
 * one and the parameter is cast to it below. The default from rememberNavController already meets
 * this.
 */
@Composable
fun MainNavHost(
    setTopAppBarState: (TopAppBarState) -> Unit,
    modifier: Modifier = Modifier,
    navController: NavController = rememberNavController(),
) {
    // Reading LocalConfiguration makes this recompute on configuration changes such as rotation.
    // The result picks the content background below and is also passed to HomeScreen.
    val isPhone = isPhone(getDeviceType(LocalConfiguration.current))
    // Resolved here, outside any NavHost entry, so the instance comes from the owner enclosing the
    // host and every destination reads the same top bar state.
    val topAppBarViewModel: TopAppBarViewModel = koinViewModel()

    // Reading .value subscribes MainNavHost itself, so each new state recomposes the graph and the
    // destinations rebuild their logo flags through toMgmLogos. Collection pauses while the
    // lifecycle is below STARTED.
    val topAppBarState = topAppBarViewModel.uiState.collectAsStateWithLifecycle().value

    // Built once per composition and shared by the menu screens and collection details. On phones
    // the gradient fills the whole area. Elsewhere the gradient is drawn in a shape with a rounded
    // top-start corner, and the clip then keeps child content inside a rounded top-start corner as
    // well.
    val mainContentModifier = if (isPhone) Modifier.background(
        Brush.verticalGradient(colors = listOf(background2, background3))
    )
    else Modifier
        .background(Brush.verticalGradient(colors = listOf(background2, background3)), RoundedCornerShape(topStart = dimensionResource(R.dimen.home_screens_top_start_radius)))
        .clip(RoundedCornerShape(topStart = 28.dp))

    // Both default transitions use zero-length tweens, so switching between destinations is
    // instant. Only the chat destination overrides them.
    NavHost(
        // The cast also smart-casts navController for the graph below
        navController = navController as NavHostController,
        startDestination = MenuRoute.HOME.value,
        modifier = modifier
            .background(background3),
        enterTransition = { fadeIn(animationSpec = tween(0)) },
        exitTransition = { fadeOut(animationSpec = tween(0)) }
    ) {

        // Each callback is wrapped in remember(navController), so its identity stays the same
        // across recompositions and is rebuilt only if the controller changes. The arguments are
        // positional and must follow HomeScreen's parameter order.
        composable(route = MenuRoute.HOME.value) {
            val onNavigateToMovie: (String, String?, Action, Boolean) -> Unit = remember(navController) { { id, playlistId, action, shouldPlayOnInit -> navController.navigateToMovieDetails(id, playlistId, action, shouldPlayOnInit) } }
            val onNavigateToSeries: (String, String?, Int?, Int?, Action) -> Unit = remember(navController) { { id, playlistId, season, episode, action -> navController.navigateToSeriesDetails(id, playlistId, season, episode, action) } }
            val onNavigateToCollection: (String) -> Unit = remember(navController) { { id -> navController.navigateToCollectionDetails(id) } }
            val onNavigateToSearch: () -> Unit = remember(navController) { { navController.navigateToSearch() } }
            // Navigates with the chat route object directly instead of going through a helper
            // function.
            val onNavigateToPopcornChat: () -> Unit = { navController.navigate(PopcornChatRoute) }
            val onNavigateToSettings: () -> Unit = remember(navController) { { navController.navigateToSettings() } }
            val onNavigateToMyList: () -> Unit = remember(navController) { { navController.navigateToMyList() } }
            HomeScreen(
                setTopAppBarState,
                onNavigateToMovie,
                onNavigateToSeries,
                onNavigateToCollection,
                onNavigateToSearch,
                onNavigateToPopcornChat,
                onNavigateToSettings,
                onNavigateToMyList,
                isPhone,
                topAppBarState.toMgmLogos(),
                mainContentModifier
            )
        }

        // The callbacks match the home destination's except that there is no chat entry. Note that
        // setTopAppBarState comes later in SeriesScreen's positional order than it does for
        // HomeScreen.
        composable(route = MenuRoute.SERIES.value) {
            val onNavigateToCollection: (String) -> Unit = remember(navController) { { id -> navController.navigateToCollectionDetails(id) } }
            val onNavigateToMovieDetails: (String, String?, Action, Boolean) -> Unit = remember(navController) { { id, playlistId, action, shouldPlayOnInit -> navController.navigateToMovieDetails(id, playlistId, action, shouldPlayOnInit) } }
            val onNavigateToSeriesDetails: (String, String?, Int?, Int?, Action) -> Unit = remember(navController) { { id, playlistId, season, episode, action -> navController.navigateToSeriesDetails(id, playlistId, season, episode, action) } }
            val onNavigateToSearch: () -> Unit = remember(navController) { { navController.navigateToSearch() } }
            val onNavigateToSettings: () -> Unit = remember(navController) { { navController.navigateToSettings() } }
            val onNavigateToMyList: () -> Unit = remember(navController) { { navController.navigateToMyList() } }

            SeriesScreen(
                onNavigateToCollection,
                onNavigateToMovieDetails,
                onNavigateToSeriesDetails,
                onNavigateToSearch,
                onNavigateToSettings,
                onNavigateToMyList,
                setTopAppBarState,
                topAppBarState.toMgmLogos(),
                mainContentModifier
            )
        }

        // Mirrors the series destination with the same callback set and argument order.
        composable(route = MenuRoute.MOVIES.value) {
            val onNavigateToCollection: (String) -> Unit = remember(navController) { { id -> navController.navigateToCollectionDetails(id) } }
            val onNavigateToMovieDetail: (String, String?, Action, Boolean) -> Unit = remember(navController) { { id, playlistId, action, shouldPlayOnInit -> navController.navigateToMovieDetails(id, playlistId, action, shouldPlayOnInit) } }
            val onNavigateToSeriesDetails: (String, String?, Int?, Int?, Action) -> Unit = remember(navController) { { id, playlistId, season, episode, action -> navController.navigateToSeriesDetails(id, playlistId, season, episode, action) } }
            val onNavigateToSearch: () -> Unit = remember(navController) { { navController.navigateToSearch() } }
            val onNavigateToSettings: () -> Unit = remember(navController) { { navController.navigateToSettings() } }
            val onNavigateToMyList: () -> Unit = remember(navController) { { navController.navigateToMyList() } }

            MoviesScreen(
                onNavigateToCollection,
                onNavigateToMovieDetail,
                onNavigateToSeriesDetails,
                onNavigateToSearch,
                onNavigateToSettings,
                onNavigateToMyList,
                setTopAppBarState,
                topAppBarState.toMgmLogos(),
                mainContentModifier
            )
        }

        // These callbacks pass only an id, so the helpers fall back to their defaults: no
        // playlist, Action.NAVIGATE and no autoplay.
        composable(
            route = MenuRoute.LIVE_TV.value
        ) {
            val onNavigateToMovieDetails: (String) -> Unit = remember(navController) { { id -> navController.navigateToMovieDetails(id) } }
            val onNavigateToSeriesDetails: (String) -> Unit = remember(navController) { { id -> navController.navigateToSeriesDetails(id) } }
            val onNavigateToSearch: () -> Unit = remember(navController) { { navController.navigateToSearch() } }
            val onNavigateToSettings: () -> Unit = remember(navController) { { navController.navigateToSettings() } }
            val onNavigateToMyList: () -> Unit = remember(navController) { { navController.navigateToMyList() } }
            LiveTvScreen(
                onNavigateToMovieDetails,
                onNavigateToSeriesDetails,
                onNavigateToSearch,
                onNavigateToSettings,
                onNavigateToMyList,
                setTopAppBarState,
                topAppBarState.toMgmLogos(),
                mainContentModifier
            )
        }

        // onPopUpHome relies on the popUpTo utility with the home route string rather than on
        // navigateToHome.
        composable(route = MenuRoute.MY_LIST.value) {
            val onPopUpHome: () -> Unit = { navController.popUpTo(MenuRoute.HOME.value) }
            val navigateToMovie: (String) -> Unit = remember(navController) { { id -> navController.navigateToMovieDetails(id) } }
            val navigateToSeries: (String) -> Unit = remember(navController) { { id -> navController.navigateToSeriesDetails(id) } }
            val onNavigateToSearch: () -> Unit = remember(navController) { { navController.navigateToSearch() } }
            val onNavigateToSettings: () -> Unit = remember(navController) { { navController.navigateToSettings() } }
            MyListScreen(
                setTopAppBarState,
                onPopUpHome,
                navigateToMovie,
                navigateToSeries,
                onNavigateToSearch,
                onNavigateToSettings,
                topAppBarState.toMgmLogos(),
                mainContentModifier
            )
        }

        // toRoute decodes this back stack entry's arguments into CollectionDetailsRoute. Because
        // onCollectionCardNavigation pushes another collection destination, collections can stack
        // on top of each other.
        composable<CollectionDetailsRoute> {
            val route = it.toRoute<CollectionDetailsRoute>()
            val onMovieNavigation: (String) -> Unit = remember(navController) { { id -> navController.navigateToMovieDetails(id) } }
            val onSeriesNavigation: (String) -> Unit = remember(navController) { { id -> navController.navigateToSeriesDetails(id) } }
            val onCollectionCardNavigation: (String) -> Unit = remember(navController) { { id -> navController.navigateToCollectionDetails(id) } }
            CollectionDetailsScreen(
                route.id,
                onMovieNavigation,
                onSeriesNavigation,
                onCollectionCardNavigation,
                setTopAppBarState,
                mainContentModifier
            )
        }

        composable<MovieDetailsRoute> {
            val route = it.toRoute<MovieDetailsRoute>()
            // A missing playlist id is passed on as an empty string rather than null.
            val playlistId = route.playlistId ?: ""
            // Playback starts if either source asks for it. For example, PLAY with
            // shouldPlayOnInit false gives true, and NAVIGATE with shouldPlayOnInit true also
            // gives true. PLAY_TRAILER with shouldPlayOnInit true sets both this flag and the
            // trailer flag.
            val shouldStartPlayingAtInit = route.action == Action.PLAY || route.shouldPlayOnInit
            val shouldStartPlayingTrailerAtInit = route.action == Action.PLAY_TRAILER
            // Each Action maps to at most one of the three action flags, and NAVIGATE sets none of
            // them.
            val shouldAddToMyList = route.action == Action.ADD_TO_MY_LIST
            val movieData = MovieData(
                id = route.id,
                playlistId = playlistId,
                shouldPlayContentOnInit = shouldStartPlayingAtInit,
                shouldPlayTrailerOnInit = shouldStartPlayingTrailerAtInit,
                shouldAddToQueue = shouldAddToMyList
            )
            val shouldShowMgmLogos = topAppBarState.toMgmLogos()
            val onCategoryLogoNavigation: (String) -> Unit = remember(navController) { { id -> navController.navigateToCollectionDetails(id) } }
            val onNavigateToMovieDetails: (String) -> Unit = remember(navController) { { id -> navController.navigateToMovieDetails(id) } }
            val onNavigateToSeriesDetails: (String) -> Unit = remember(navController) { { id -> navController.navigateToSeriesDetails(id) } }
            // The search callback takes an optional term, so the details screen can open search
            // already filled in. Passing null opens it empty.
            val onNavigateToSearch: (String?) -> Unit = remember(navController) { { searchTerm -> navController.navigateToSearch(searchTerm) } }


            // The arguments are positional. Note that onCategoryLogoNavigation comes after
            // onNavigateToSearch here, which differs from the order of the declarations above.
            MovieDetailsScreen(
                movieData,
                shouldShowMgmLogos,
                onNavigateToMovieDetails,
                onNavigateToSeriesDetails,
                onNavigateToSearch,
                onCategoryLogoNavigation,
                setTopAppBarState)
        }

        composable<SeriesDetailsRoute> {
            val route = it.toRoute<SeriesDetailsRoute>()
            val playlistId = route.playlistId ?: ""
            // Null and 0 are treated alike and both become an empty string. For example,
            // seasonNumber 3 gives "3", while 0 or null gives "". Episode numbers follow the same
            // rule.
            val seasonNumber = if (route.seasonNumber == null || route.seasonNumber == 0) "" else route.seasonNumber.toString()
            val episodeNumber = if (route.episodeNumber == null || route.episodeNumber == 0) "" else route.episodeNumber.toString()
            // Unlike the movie route, the series route has no shouldPlayOnInit flag, so only
            // Action.PLAY starts playback.
            val shouldStartPlayingAtInit = route.action == Action.PLAY
            val shouldStartPlayingTrailerAtInit = route.action == Action.PLAY_TRAILER
            val shouldAddToMyList = route.action == Action.ADD_TO_MY_LIST
            val seriesData = SeriesData(
                id = route.id,
                playlistId = playlistId,
                seasonNumber = seasonNumber,
                episodeNumber = episodeNumber,
                shouldPlayContentOnInit = shouldStartPlayingAtInit,
                shouldPlayTrailerOnInit = shouldStartPlayingTrailerAtInit,
                shouldAddToQueue = shouldAddToMyList,
            )
            val shouldShowMgmLogos = topAppBarState.toMgmLogos()
            // Only the series details screen receives a home callback. It pops back to the graph's
            // start destination instead of pushing a new one.
            val onNavigateToHome: () -> Unit = remember(navController) { { navController.navigateToHome() } }
            val onCategoryLogoNavigation: (String) -> Unit = remember(navController) { { id -> navController.navigateToCollectionDetails(id) } }
            val onNavigateToMovieDetails: (String) -> Unit = remember(navController) { { id -> navController.navigateToMovieDetails(id) } }
            val onNavigateToSeriesDetails: (String) -> Unit = remember(navController) { { id -> navController.navigateToSeriesDetails(id) } }
            val onNavigateToSearch: (String?) -> Unit = remember(navController) { { searchTerm -> navController.navigateToSearch(searchTerm) } }
            SeriesDetailsScreen(
                seriesData,
                shouldShowMgmLogos,
                onNavigateToHome,
                onNavigateToMovieDetails,
                onNavigateToSeriesDetails,
                onNavigateToSearch,
                onCategoryLogoNavigation,
                setTopAppBarState,
            )
        }

        // A null search term from the route reaches SearchScreen as an empty string.
        composable<SearchRoute> {
            val route = it.toRoute<SearchRoute>()
            val onNavigateToMovieDetails: (String) -> Unit = remember(navController) { { id -> navController.navigateToMovieDetails(id) } }
            val onNavigateToSeriesDetails: (String) -> Unit = remember(navController) { { id -> navController.navigateToSeriesDetails(id) } }
            // The Boolean result of popBackStack is discarded, which is why the callback is typed
            // as returning Unit.
            val onPopBackStack: () -> Unit = remember(navController) { { navController.popBackStack() } }
            SearchScreen(
                setTopAppBarState,
                onNavigateToMovieDetails,
                onNavigateToSeriesDetails,
                onPopBackStack,
                searchTerm = route.searchTerm ?: ""
            )
        }

        // initialOffsetY = { it } starts the content one full height below its final position. For
        // example, a screen 2000px tall begins at y = 2000 and slides up to 0 while fading in.
        val slideInFromBottom: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = {
            slideInVertically(initialOffsetY = { it }) + fadeIn()
        }

        // The mirror of the enter spec: the content slides down by its full height while fading
        // out.
        val slideOutToBottom: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = {
            slideOutVertically(targetOffsetY = { it }) + fadeOut()
        }

        // All four specs are set, so the chat slides up whenever it appears, whether opened or
        // returned to. It slides down whenever it leaves, whether covered or popped, while every
        // other destination keeps the host's instant fades.
        composable<PopcornChatRoute>(
            // Apply the custom transition specs to this composable
            enterTransition = slideInFromBottom,
            exitTransition = slideOutToBottom,
            popEnterTransition = slideInFromBottom,
            popExitTransition = slideOutToBottom
        ) {
            val onPopBackStack: () -> Unit = remember(navController) { { navController.popBackStack() } }
            val onNavigateToMovieDetails: (String) -> Unit = remember(navController) { { id -> navController.navigateToMovieDetails(id) } }
            val onNavigateToSeriesDetails: (String) -> Unit = remember(navController) { { id -> navController.navigateToSeriesDetails(id) } }
            PopcornScreen(
                setTopAppBarState,
                onPopBackStack,
                onNavigateToMovieDetails,
                onNavigateToSeriesDetails
            )
        }

        // Adds the settings destinations to this graph. navigateBack pops SettingsRoute
        // inclusively, which removes it and everything above it and returns to whatever was under
        // settings. With saveState false, that popped stack is not kept for later restoration.
        settingsNavigation(
            navController = navController,
            setTopAppBarState = setTopAppBarState,
            navigateBack = {
                navController.popBackStack<SettingsRoute>(inclusive = true, saveState = false)
            },
        )
    }
}

/**
 * Every call pushes a new entry, so opening the same id twice leaves two entries on the back
 * stack.
 */
fun NavController.navigateToCollectionDetails(id: String) {
    navigate(CollectionDetailsRoute(id = id))
}

/**
 * Pops everything above the graph's start destination and keeps the start destination itself
 * because inclusive is false. The result is popBackStack's: false means nothing was popped.
 */
fun NavController.navigateToHome(): Boolean {
    return popBackStack(
        destinationId = graph.startDestinationId,
        inclusive = false
    )
}

/**
 * Delegates to the shared popUpTo utility with the My List route string, so the back stack
 * behaviour is whatever that utility defines.
 */
fun NavController.navigateToMyList() {
    popUpTo(MenuRoute.MY_LIST.value)
}

/**
 * With the defaults, a one-argument call such as navigateToMovieDetails(id) performs plain
 * navigation with no playlist and no autoplay.
 */
fun NavController.navigateToMovieDetails(
    id: String,
    playlistId: String? = null,
    action: Action = Action.NAVIGATE,
    shouldPlayOnInit: Boolean = false
) {
    navigate(
        route = MovieDetailsRoute(
            id = id,
            playlistId = playlistId,
            shouldPlayOnInit = shouldPlayOnInit,
            action = action
        )
    )
}

/**
 * Season and episode stay nullable in the route. The destination turns null or 0 into an empty
 * string.
 */
fun NavController.navigateToSeriesDetails(
    id: String,
    playlistId: String? = null,
    seasonNumber: Int? = null,
    episodeNumber: Int? = null,
    action: Action = Action.NAVIGATE
) {
    navigate(
        route = SeriesDetailsRoute(
            id = id,
            playlistId = playlistId,
            seasonNumber = seasonNumber,
            episodeNumber = episodeNumber,
            action = action
        )
    )
}

/**
 * The term travels inside the typed route. The search destination reads it back and substitutes an
 * empty string for null.
 */
fun NavController.navigateToSearch(searchTerm: String? = null) {
    navigate(route = SearchRoute(searchTerm = searchTerm))
}

/**
 * Walks from this destination up through each parent graph until the root, and returns true as
 * soon as any of them, including this destination itself, has route T. For example, a destination
 * nested two graphs deep under a graph with route T returns true after three checks.
 */
inline fun <reified T : Any> NavDestination.isWithinRoute(): Boolean =
    generateSequence(this) { it.parent }
        .any { it.hasRoute<T>() }
