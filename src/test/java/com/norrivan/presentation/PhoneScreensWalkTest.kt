/*
 * Walks the phone screens reachable within three touches of the main screen by dispatching real
 * MotionEvents at the middle of each control. At each stop it checks every clickable view and
 * clickable Compose node. Controls come from the semantics tree: touch finds a node by its label,
 * climbs to a clickable ancestor and taps its centre. Activities that a tap starts are taken from
 * the shadow application's started-intent queue and built by next. Before any text or node is
 * read, drawn draws the decor view into a bitmap, so Compose content is laid out. look collects
 * all of a screen's faults and saves a screenshot before asserting once, so a failure lists every
 * fault of that screen.
 */
package com.norrivan.presentation

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.HorizontalScrollView
import android.widget.ScrollView
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.norrivan.presentation.AppHarness.saveScreenshot
import com.norrivan.presentation.AppHarness.screenText
import com.norrivan.presentation.AppHarness.semantics
import com.norrivan.presentation.AppHarness.splashToMain
import com.norrivan.presentation.AppHarness.waitFor
import com.norrivan.presentation.player.trailer.TrailerPlayerActivity
import com.norrivan.presentation.startup.StartupActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The screens within three touches of the start on a phone of 360x740 dp, reached by touch events at the
 * controls' places as a finger gives them: home and its tabs, sign-in, search, settings, a poster's menu, a
 * title's details and its player.
 * Each screen's controls (clickable views and Compose nodes) are printed with their place and size and must
 * have a size, lie on the screen (or in a list that scrolls) and, for views, take a touch at their middle
 * themselves; a screenshot of each is saved in target/walk.
 */
@Config(qualifiers = "w360dp-h740dp")
class PhoneScreensWalkTest : BrowseJobs() {

    /**
     * withBackend provides the running app; the test does not use its first argument.
     */
    @Test
    fun controlsWithinThreeTouchesOfTheStartHaveASizeLieOnTheScreenAndTakeTouches() = withBackend { _, app ->
        val main = splashToMain(app)
        // Draws in every poll, since the rows are only read after a draw.
        waitFor("home's rows", { screenText(main) }) { drawn(main).takeIf { "Top 10 Movies" in it } }
        look(main, "home")
        // Log In starts StartupActivity; main stays the activity that takes the later touches.
        touch(main, "Log In")
        // The started intent is pulled from the queue and built into a live activity.
        val startup = next(app, StartupActivity::class.java)
        waitFor("sign-in", { screenText(startup) }) { drawn(startup).takeIf { "Sign in" in it } }
        look(startup, "sign-in")
        // Touched on main again, because the startup activity was only built from its intent and
        // main is unchanged.
        touch(main, "Search")
        // A node with a SetText action is an editable field, which proves the search screen is up.
        waitFor("the search field", { screenText(main) }) { drawn(main); semantics(main.window.decorView).firstOrNull { it.config.getOrNull(SemanticsActions.SetText) != null } }
        look(main, "search")
        // Back returns to home before the next touch.
        main.onBackPressedDispatcher.onBackPressed()
        touch(main, "Settings")
        // The settings screen is the one whose text includes Help.
        waitFor("settings", { screenText(main) }) { drawn(main).takeIf { "Help" in it } }
        look(main, "settings")
        // Back returns to home before the tabs.
        main.onBackPressedDispatcher.onBackPressed()
        // Each tab is paired with a text that only that tab shows.
        for ((tab, shows) in listOf("Series" to "All Series", "Live TV" to "Stand-in Hits", "Movies" to "Edge of Your Seat")) {
            touch(main, tab)
            waitFor("the $tab tab", { screenText(main) }) { drawn(main).takeIf { shows in it } }
            look(main, tab)
        }
        // A long press on a poster of the movies' "Edge of Your Seat" row opens its menu (a dialog), whose
        // "View details" opens the title's details, whose trailer button opens the player.
        val row = semantics(main.window.decorView).first { label(it) == "Edge of Your Seat" }
        // The first clickable node placed below the row header's bottom with a width is taken as
        // the row's first poster.
        val poster = semantics(main.window.decorView).first { n ->
            n.config.getOrNull(SemanticsActions.OnClick) != null && n.boundsInWindow.top > row.boundsInWindow.bottom && n.boundsInWindow.width > 0
        }
        // A 1000 ms hold makes this a long press instead of a tap.
        tapAt(main.window.decorView, poster.boundsInWindow.center.x, poster.boundsInWindow.center.y, holdMillis = 1000)
        // The menu opens in its own window, so every window is drawn and searched until one shows
        // the entry.
        val menu = waitFor("the poster's menu") { windows().firstOrNull { drawn(it); "View details" in screenText(it) } }
        look(menu, "menu")
        // The tap goes to the dialog's root, not main's.
        touch(menu, "View details")
        // The Trailer button appears only once the details have loaded.
        waitFor("the title's details", { screenText(main) }) { drawn(main).takeIf { "Trailer" in it } }
        look(main, "details")
        touch(main, "Trailer")
        // The trailer tap starts a new activity, taken from the queue like the sign-in one.
        val player = next(app, TrailerPlayerActivity::class.java)
        look(player, "player")
    }

    /**
     * Draws the activity's decor view; see the root overload.
     */
    private fun drawn(activity: Activity) = drawn(activity.window.decorView)

    private fun drawn(root: View): List<String> {
        // Drawing makes Compose measure and place its content before the text is read. The root
        // must already have a size, since a bitmap with a zero width or height cannot be created.
        root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
        return screenText(root)
    }

    /**
     * Pulls started intents until the queue is empty or one names cls. Intents of other classes
     * pulled along the way are dropped.
     */
    private fun <T : Activity> next(app: EpixApp, cls: Class<T>): T {
        val intent = waitFor("${cls.simpleName} to be started") {
            generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
        }
        // Built with the started intent so its extras arrive, then drawn once so its content is
        // laid out.
        return Robolectric.buildActivity(cls, intent).setup().get().also { drawn(it) }
    }

    /** A finger's tap at the middle of the nearest node that shows [text] (or holds it) and takes a click. */
    private fun touch(activity: Activity, text: String) = touch(activity.window.decorView, text)

    /**
     * Matches on the whole label; a label of "Play Trailer" does not match "Trailer".
     */
    private fun touch(root: View, text: String) {
        // The description is the screen's text, so a timeout shows what was there.
        val node = waitFor("a control \"$text\"", { screenText(root) }) {
            drawn(root)
            // From each matching node, climbs to the nearest node, itself included, that has an
            // OnClick action, for example a button around its text.
            semantics(root).filter { label(it) == text }
                .firstNotNullOfOrNull { n -> generateSequence(n) { it.parent }.firstOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null } }
        }
        // Window coordinates, the same space in which the decor view receives touch events.
        val box = node.boundsInWindow
        tapAt(root, box.center.x, box.center.y)
    }

    /**
     * Both events share one down time; the default 50 ms hold is a plain tap.
     */
    private fun tapAt(root: View, x: Float, y: Float, holdMillis: Long = 50) {
        val time = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        // Compose times a long press on the clock, not on the looper: the finger stays down that long.
        repeat((holdMillis / 50).toInt()) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS) }
        // The up event's time is down + holdMillis, so the gesture lasts as long as the hold.
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + holdMillis, MotionEvent.ACTION_UP, x, y, 0))
        // Runs the looper for 100 ms so click handlers and the navigation they start can run.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
    }

    /**
     * Joins a node's Text and ContentDescription with spaces: text "Play" with description
     * "Trailer" gives "Play Trailer".
     */
    private fun label(n: SemanticsNode) =
        (n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()).joinToString(" ")

    /** The view a touch at ([x], [y]) reaches first: the last drawn shown clickable view holding the point. */
    private fun touched(v: View, x: Int, y: Int): View? {
        // Tests whether the point lies inside the view's rectangle in window coordinates; right
        // and bottom edges are exclusive.
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        if (!v.isShown || x < at[0] || y < at[1] || x >= at[0] + v.width || y >= at[1] + v.height) return null
        // Children are checked from last to first, since the last child drawn lies on top; the
        // first hit returns at once.
        if (v is ViewGroup) (v.childCount - 1 downTo 0).forEach { i -> touched(v.getChildAt(i), x, y)?.let { return it } }
        // A non-clickable view returns null here, so the answer is the deepest clickable view
        // holding the point.
        return v.takeIf { it.isClickable }
    }

    /** Prints the screen's controls, saves its picture and checks each control's size and place. */
    private fun look(activity: Activity, name: String) = look(activity.window.decorView, name)

    private fun look(root: View, name: String) {
        drawn(root)
        // The root's own pixel box; the root is taken to start at the window's origin.
        val screen = Rect(0, 0, root.width, root.height)
        val faults = mutableListOf<String>()
        println("== $name (${root.width}x${root.height}) ${screenText(root)}")
        // A zero width or height is always a fault. Leaving the screen is a fault only outside
        // scrolling containers: with a 720x1480 px root, a box from 1450 to 1550 px is off the
        // screen unless scrolled.
        fun check(what: String, box: Rect, scrolled: Boolean) {
            val fault = when {
                box.width() <= 0 || box.height() <= 0 -> "0 px"
                !scrolled && !screen.contains(box) -> "off the screen"
                else -> null
            }
            println("  $what $box${fault?.let { "  <- $it" } ?: ""}")
            if (fault != null) faults += "$name: $what $box is $fault"
        }
        fun view(v: View, scrolled: Boolean) {
            if (!v.isShown) return
            // Compose host views are skipped here, because the controls inside them are checked
            // through semantics below.
            if (v.isClickable && v !is ComposeView && v.javaClass.name != "androidx.compose.ui.platform.AndroidComposeView") {
                val at = IntArray(2).also { v.getLocationInWindow(it) }
                // Looking up the id's name may throw for an id with no resource entry; it then
                // falls back to an empty string.
                val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
                val box = Rect(at[0], at[1], at[0] + v.width, at[1] + v.height)
                check("${v.javaClass.simpleName} $id", box, scrolled)
                // An empty box is set to hit itself, which skips the cover check.
                val hit = if (box.isEmpty) v else touched(root, box.centerX(), box.centerY())
                // A hit on the view itself or on one of its descendants is fine; any other
                // clickable view at its middle is recorded as covering it.
                if (hit != null && hit !== v && generateSequence(hit.parent) { it.parent }.none { it === v }) {
                    faults += "$name: ${v.javaClass.simpleName} $id $box is covered by ${hit.javaClass.simpleName} ${hit.id}"
                }
            }
            // Once inside a scroller, every descendant counts as scrolled, so it may lie off the
            // screen.
            val scrolls = scrolled || v is ScrollView || v is NestedScrollView || v is HorizontalScrollView || v is RecyclerView || v is AbsListView
            if (v is ViewGroup) (0 until v.childCount).forEach { view(v.getChildAt(it), scrolls) }
        }
        // The walk starts unscrolled at the root.
        view(root, false)
        // Only placed nodes with a click action are checked, since unplaced ones have no real
        // bounds.
        semantics(root).filter { it.config.getOrNull(SemanticsActions.OnClick) != null && it.layoutInfo.isPlaced }.forEach { n ->
            val scrolled = generateSequence(n.parent) { it.parent }.any {
                it.config.getOrNull(SemanticsProperties.HorizontalScrollAxisRange) != null || it.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) != null
            }
            val b = n.boundsInWindow
            // A clickable container with no label of its own is named by its children's labels.
            val text = label(n).ifEmpty { n.children.joinToString(" ") { label(it) } }
            // Float bounds are truncated to whole pixels, and the printed name is cut to 40
            // characters.
            check("\"${text.take(40)}\"", Rect(b.left.toInt(), b.top.toInt(), b.right.toInt(), b.bottom.toInt()), scrolled)
        }
        // Saved before the assertion, so a failing screen still leaves its picture.
        saveScreenshot(root, File("target/walk/$name.png"))
        // One assertion per screen, after every check, so the message lists all of that screen's
        // faults.
        assertTrue(faults.joinToString("\n"), faults.isEmpty())
    }
}
