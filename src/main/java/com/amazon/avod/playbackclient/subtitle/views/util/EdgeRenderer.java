/*
 * Gives subtitle text an edge by mapping each EdgeType to an action that sets the TextView's
 * shadow layer. applyEdge checks both arguments and looks the type up in a static immutable map
 * built once at class load. The matching action then calls setShadowLayer, which replaces whatever
 * shadow the view had before. The actions hold no fields, so one map of them serves every view.
 */
package com.amazon.avod.playbackclient.subtitle.views.util;

import android.graphics.Color;
import android.widget.TextView;

import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;

/**
 * Renders an edge around the font on the screen.
 */
public class EdgeRenderer {
    /**
     * All six EdgeType constants have an entry here, so the lookup in applyEdge finds an action
     * for every value; a new constant needs its own entry too.
     */
    private static final ImmutableMap<EdgeType, EdgeRenderAction> EDGE_TO_ACTION_MAP =
            Preconditions2.checkFullKeyMapping(EdgeRenderer.EdgeType.class, new ImmutableMap.Builder<EdgeType, EdgeRenderAction>()
                    .put(EdgeType.NONE, new NoEdgeRenderAction())
                    .put(EdgeType.RAISED, new RaisedEdgeRenderAction())
                    .put(EdgeType.DEPRESSED, new DepressedEdgeRenderAction())
                    .put(EdgeType.UNIFORM, new UniformEdgeRenderAction())
                    .put(EdgeType.LEFT_DROP_SHADOW, new LeftDropShadowRenderAction())
                    .put(EdgeType.RIGHT_DROP_SHADOW, new RightDropShadowRenderAction())
                    .build());
    
    /**
     * Applies the edge styling to the given {@link TextView}. Any pre-existing shadow layer the
     * TextView has is overwritten.
     * @param textView The TextView to apply the edge style to.
     * @param edgeType The type of edge to apply.
     */
    public void applyEdge(@Nonnull final TextView textView, @Nonnull final EdgeType edgeType) {
        Preconditions.checkNotNull(textView);
        Preconditions.checkNotNull(edgeType);

        // For example, RAISED resolves to RaisedEdgeRenderAction, which calls setShadowLayer(0.6f,
        // -1f, -1f, WHITE) on the view.
        EDGE_TO_ACTION_MAP.get(edgeType).renderEdge(textView);
    }

    public enum EdgeType {
        NONE,
        RAISED,
        DEPRESSED,
        UNIFORM,
        LEFT_DROP_SHADOW,
        RIGHT_DROP_SHADOW
    }

    /**
     * Clears any shadow layer the TextView already had, so no edge is drawn.
     */
    private static class NoEdgeRenderAction implements EdgeRenderAction {
        @Override
        public void renderEdge(@Nonnull final TextView textView) {
            // On Android a zero radius removes the shadow layer, so this undoes any edge that
            // another action set earlier.
            textView.setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT);
        }
    }

    /**
     * The negative offsets place a thin white shadow one pixel up and to the left of each glyph.
     */
    private static class RaisedEdgeRenderAction implements EdgeRenderAction {

        private static final float SHADOW_RADIUS = 0.6f;
        private static final float SHADOW_DX = -1.0f;
        private static final float SHADOW_DY = -1.0f;

        @Override
        public void renderEdge(@Nonnull final TextView textView) {
            textView.setShadowLayer(SHADOW_RADIUS, SHADOW_DX, SHADOW_DY, Color.WHITE);
        }
    }

    /**
     * Mirrors the raised edge: the same white shadow, shifted one pixel down and to the right.
     */
    private static class DepressedEdgeRenderAction implements EdgeRenderAction {

        private static final float SHADOW_RADIUS = 0.6f;
        private static final float SHADOW_DX = 1.0f;
        private static final float SHADOW_DY = 1.0f;

        @Override
        public void renderEdge(@Nonnull final TextView textView) {
            textView.setShadowLayer(SHADOW_RADIUS, SHADOW_DX, SHADOW_DY, Color.WHITE);
        }
    }

    /**
     * With no offset and a wider 4-pixel blur, the white shadow spreads evenly around every side
     * of the glyphs.
     */
    private static class UniformEdgeRenderAction implements EdgeRenderAction {

        private static final float SHADOW_RADIUS = 4.0f;
        private static final float SHADOW_DX = 0.0f;
        private static final float SHADOW_DY = 0.0f;

        @Override
        public void renderEdge(@Nonnull final TextView textView) {
            textView.setShadowLayer(SHADOW_RADIUS, SHADOW_DX, SHADOW_DY, Color.WHITE);
        }
    }

    /**
     * A black shadow blurred by 1.5 and shifted 3 pixels left and 3 pixels down.
     */
    private static class LeftDropShadowRenderAction implements EdgeRenderAction {

        private static final float SHADOW_RADIUS = 1.5f;
        private static final float SHADOW_DX = -3.0f;
        private static final float SHADOW_DY = 3.0f;

        @Override
        public void renderEdge(@Nonnull final TextView textView) {
            textView.setShadowLayer(SHADOW_RADIUS, SHADOW_DX, SHADOW_DY, Color.BLACK);
        }
    }

    /**
     * Same as the left drop shadow except that SHADOW_DX is positive, so the shadow falls 3 pixels
     * to the right.
     */
    private static class RightDropShadowRenderAction implements EdgeRenderAction {

        private static final float SHADOW_RADIUS = 1.5f;
        private static final float SHADOW_DX = 3.0f;
        private static final float SHADOW_DY = 3.0f;

        @Override
        public void renderEdge(@Nonnull final TextView textView) {
            textView.setShadowLayer(SHADOW_RADIUS, SHADOW_DX, SHADOW_DY, Color.BLACK);
        }
    }
}
