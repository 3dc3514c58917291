package com.norrivan.presentation.originals.components

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import com.norrivan.presentation.components.theme.DeviceTypeInfo
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The originals screen's loading skeleton: each placeholder cell draws the originals item skeleton. */
@RunWith(RobolectricTestRunner::class)
class OriginalsSkeletonTest {

    @Test
    fun placeholderCellsDrawTheItemSkeleton() {
        // The skeleton's shimmer runs forever: frames come only as the clock moves.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var height = -1
        activity.setContent {
            OriginalsSkeleton(gridColumns = 1, deviceTypeInfo = DeviceTypeInfo.PHONE, modifier = Modifier.onSizeChanged { height = it.height })
        }
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS) }
        // The grid wraps its cells: blank cells leave it 0 px high.
        assertTrue("grid height $height", height > 0)
    }
}
