// Stand-in for the Sye live-player core (a native low-latency player library that is not available
// here). Plain: no native code is loaded; values are defaults and calls do nothing.
package com.amazon.sye.player.closedCaptions

import android.content.Context
import android.view.View

/** View the core draws closed captions on. */
class SyeClosedCaptionView(context: Context) : View(context)
