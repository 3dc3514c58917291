/*
 * Describes the intent to highlight content on a page, pairing the highlight kind with the
 * component shown. getType fixes the serialized "_type" to PageHighlight, and both fields stay as
 * the constructor set them.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction;

import com.amazon.pvtelemetryclientsdkjava.types.rover.UiComponent;

public class PageHighlightUiIntent extends UiIntent {
    /**
     * Leaves both fields null.
     */
    public PageHighlightUiIntent() {
        highlightType = null;
        component = null;
    }

    public PageHighlightUiIntent(PageHighlightType highlightType,
                                 UiComponent component) {
        this.highlightType = highlightType;
        this.component = component;
    }

    private final PageHighlightType highlightType;
    private final UiComponent component;

    @Override
    public UiIntentType getType() { return UiIntentType.PageHighlight; }

    public PageHighlightType getHighlightType() { return this.highlightType; }
    public UiComponent getComponent() { return this.component; }
}
