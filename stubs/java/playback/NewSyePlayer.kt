// Stand-in for the Sye live-player core (a native low-latency player library that is not available
// here). Plain: no native code is loaded; values are defaults and calls do nothing.
package playback

import android.content.Context
import com.amazon.sye.SyeContext
import com.amazon.sye.SyeSystem
import com.amazon.sye.player.SyePlayerConfig

/** The newer player implementation; without the core it behaves as DefaultSyePlayer. */
class NewSyePlayer(
    syeContext: SyeContext,
    syeSystem: SyeSystem,
    config: SyePlayerConfig,
    context: Context
) : DefaultSyePlayer(syeContext, syeSystem, config, context)
