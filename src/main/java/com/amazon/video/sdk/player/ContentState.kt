package com.amazon.video.sdk.player

/** Represents the state of content as it is being loaded/validated. */
enum class ContentState {

    /** New content is available, but it has not been validated for use. */
    Unloaded,

    /** The system is waiting on information required to validate the content. */
    Waiting,

    /** The new content has fully passed validation. */
    Ready,

    /** The validity of the new content could not be determined. */
    Error,

    /**
     * The new content has passed validation, but is being blocked from being displayed by another
     * factor.
     */
    Blocked
}
