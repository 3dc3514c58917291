/*
 * Checks that TTML2 subtitle cues with the same text but in different regions are placed at
 * different positions on screen. Region and line elements are built through their hidden
 * constructors, one cue for each origin. Each cue is set and shown through the controller, inside
 * a container carrying the view ids the controller looks for. The test then reads the top margin
 * of the single visible region view.
 */
package com.amazon.video.sdk.avod.playbackclient.subtitle.views

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.amazon.avod.core.subtitle.SubtitleFormat
import com.amazon.avod.core.subtitle.SubtitleRegionWritingMode
import com.amazon.avod.playbackclient.subtitle.internal.CompositeSubtitleElement
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleRegionElement
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleTextElement
import com.amazon.avod.playbackclient.subtitle.internal.attributes.Dimension
import com.amazon.video.player.sdk.R
import com.google.common.collect.ImmutableList
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TTMLV2SubtitleTextControllerTest {

    /** The parser's region and line types have package-private builders; these are the values it builds. */
    private fun <T> parsed(type: Class<*>, vararg args: Any?): T =
        type.declaredConstructors.single { it.parameterCount == args.size }.apply { isAccessible = true }.newInstance(*args) as T

    /** "Hi" from 0 to 1 s in a TTML2 region whose origin is at the given place. */
    private fun cueAt(origin: String): CompositeSubtitleElement {
        // The nested region class is loaded by its binary name. The origin string is also its
        // first argument, so the two regions differ there as well as in position.
        val region = parsed<SubtitleRegionElement>(Class.forName(SubtitleRegionElement::class.java.name + "\$RegionElementV2"),
            origin, Dimension.from("80% 20%"), Dimension.from(origin), null, 0, 0, null, null, SubtitleRegionWritingMode.LRTB, null)
        // The line runs from 0 to 1000 ms and points back at the same region.
        val line = parsed<SubtitleTextElement>(SubtitleTextElement::class.java,
            "Hi", SubtitleFormat.TTMLv2, 0L, 1000L, region, null, emptyList<Any>(), emptyList<Any>())
        return CompositeSubtitleElement("Hi", region, null, ImmutableList.of(line))
    }

    @Test
    fun aCueWithTheSameTextInAnotherRegionIsShownThere() {
        val context = RuntimeEnvironment.getApplication()
        // initializeViews receives an outer layout and finds the container and text view inside it
        // by these ids.
        val container = FrameLayout(context).apply {
            id = R.id.SubtitleContainer
            addView(TextView(context).apply { id = R.id.SubtitleView })
        }
        val controller = TTMLV2SubtitleTextController()
        controller.initializeViews(FrameLayout(context).apply { addView(container) })
        // single() fails if none, or more than one, of the other children is visible. So each call
        // also checks that exactly one region view shows.
        fun shownTopMargin(cue: CompositeSubtitleElement): Int {
            controller.setSubtitle(cue)
            controller.showSubtitle()
            return (0 until container.childCount).map { container.getChildAt(it) }
                .single { it.id != R.id.SubtitleView && it.visibility == View.VISIBLE }
                .let { (it.layoutParams as FrameLayout.LayoutParams).topMargin }
        }

        // Origins 10% 10% and 10% 70% differ only vertically. Equal margins would mean the second
        // cue reused the first cue's placement.
        assertNotEquals(shownTopMargin(cueAt("10% 10%")), shownTopMargin(cueAt("10% 70%")))
    }
}
