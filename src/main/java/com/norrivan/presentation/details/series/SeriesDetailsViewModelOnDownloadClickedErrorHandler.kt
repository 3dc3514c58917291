package com.norrivan.presentation.details.series

import com.norrivan.presentationcommon.core.ErrorHandler

// Forwards a failure to ErrorHandler.onError.
internal class SeriesDetailsViewModelOnDownloadClickedErrorHandler(errorHandler: Any) :
    Function1<Throwable, Unit> by (errorHandler as ErrorHandler).let({ (it::onError) })
