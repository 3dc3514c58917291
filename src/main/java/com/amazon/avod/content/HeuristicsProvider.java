package com.amazon.avod.content;

import com.amazon.avod.content.dash.quality.heuristic.Heuristics;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.VideoSpecification;

import java.util.Map;

/**
 * Interface for providing Heuristic. The implementation is free to stamp/override parameters with
 * things like the default min buffers as needed, use the Content Session information to
 * extract the parameters
 *
 */
public interface HeuristicsProvider {
    /**
     * Extracts the Heuristics from the parameters passed in. These parameters normally come from the
     * manifest, but may be split up into various parameters.
     *
     * @param contentType content type of media
     * @param parameters parameters to use
     * @param isLive whether the content is live
     * @param videoSpecification the video specification
     * @return the heuristic
     */
    Heuristics get(ContentType contentType,
                   Map<String, String> parameters,
                   boolean isLive,
                   VideoSpecification videoSpecification);
}
