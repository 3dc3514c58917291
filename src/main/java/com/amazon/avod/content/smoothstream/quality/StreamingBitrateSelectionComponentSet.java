/*
 * Chains bitrate selection components in list order: each one receives the quality chosen by the
 * one before it, and the last result is returned. Whenever a component changes the quality, the
 * change is logged. For video streams, once an event bus has been set, a VideoBitrateCappedEvent
 * carrying the new bitrate is also posted. initialize forwards the session context to every
 * component in the same order.
 */
package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.event.VideoBitrateCappedEvent;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.media.framework.event.SingleThreadedEventDispatcher;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class StreamingBitrateSelectionComponentSet implements StreamingBitrateSelectionComponent {

    /**
     * A set with no components; it returns the suggestion unchanged.
     */
    public static final StreamingBitrateSelectionComponentSet EMPTY_SET =
            new StreamingBitrateSelectionComponentSet(Collections.<StreamingBitrateSelectionComponent>emptyList());

    /**
     * The order of this list decides the outcome, since later components see, and can override,
     * the choices of earlier ones.
     */
    private final List<StreamingBitrateSelectionComponent> mComponents;

    private SingleThreadedEventDispatcher eventBus;

    public StreamingBitrateSelectionComponentSet(final List<StreamingBitrateSelectionComponent> components) {
        mComponents = components;
    }

    @Override
    public void initialize(final ContentSessionContext context) {
        for (final StreamingBitrateSelectionComponent component : mComponents) {
            component.initialize(context);
        }
    }

    @Override
    public QualityLevel selectQuality(final StreamingBitrateSelectionState input, final QualityLevel suggestion) {
        QualityLevel newSuggestion = suggestion;
        for (final StreamingBitrateSelectionComponent component : mComponents) {
            final QualityLevel possibleSuggestion = component.selectQuality(input, newSuggestion);
            // Change is tested by reference, so a component that returns a different object with
            // the same bitrate still counts. The event is posted for rises as well as drops.
            if (possibleSuggestion != newSuggestion) {
                logQualityChange(component, newSuggestion.getBitrate(), possibleSuggestion.getBitrate());

                // eventBus stays null until initializeEventBus is called, so no events are posted
                // before then.
                boolean shouldEmitEvent = input.getStream().isVideo() && eventBus != null;

                if (shouldEmitEvent) {
                    eventBus.postEvent(new VideoBitrateCappedEvent(possibleSuggestion.getBitrate()));
                }

                newSuggestion = possibleSuggestion;
            }
        }
        return newSuggestion;
    }

    /**
     * Returns the same list the set was built with.
     */
    public List<StreamingBitrateSelectionComponent> getComponents() {
        return mComponents;
    }

    private void logQualityChange(final StreamingBitrateSelectionComponent component,
                                  final int oldSuggestionAsBitrate,
                                  final int newSuggestionAsBitrate) {
        PlayerDLog.devf("Component %s changed quality %d => %d", component.getClass().getSimpleName(),
                oldSuggestionAsBitrate, newSuggestionAsBitrate);
    }

    public void initializeEventBus(@Nonnull final SingleThreadedEventDispatcher eventBus) {
        Preconditions.checkNotNull(eventBus, "eventBus");
        this.eventBus = eventBus;
    }
}
