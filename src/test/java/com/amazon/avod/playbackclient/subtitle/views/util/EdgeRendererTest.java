/*
 * Checks that applying EdgeType.NONE after UNIFORM on the same TextView leaves the view with a
 * shadow radius of zero, so an earlier edge style does not linger.
 */
package com.amazon.avod.playbackclient.subtitle.views.util;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EdgeRendererTest {

    @Test
    public void noneClearsTheEdgeOfAnEarlierStyle() {
        final TextView textView = new TextView(RuntimeEnvironment.getApplication());
        final EdgeRenderer edgeRenderer = new EdgeRenderer();

        edgeRenderer.applyEdge(textView, EdgeRenderer.EdgeType.UNIFORM);
        edgeRenderer.applyEdge(textView, EdgeRenderer.EdgeType.NONE);

        assertEquals(0.0f, textView.getShadowRadius(), 0.0f);
    }
}
