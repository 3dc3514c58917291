// Stand-in for the Sye live-player core (a native low-latency player library that is not available
// here). Plain: no native code is loaded; values are defaults and calls do nothing.
package logging

import android.util.Log

/** Logger of the core, through android.util.Log. */
object SyeLogger {
    private const val TAG = "Sye"

    fun verbose(message: String) {
        Log.v(TAG, message)
    }
}
