package com.norrivan.presentation

import com.braze.ui.BrazeDeeplinkHandler

/**
 * The deep-link handler BaseEpixApp gives Braze: Braze's own handling of news-feed and URI actions.
 */
class EpixBrazeDeeplinkHandler : BrazeDeeplinkHandler()
