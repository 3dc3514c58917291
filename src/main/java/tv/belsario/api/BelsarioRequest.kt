/*
 * Holds the inputs of one video request, namely the app's video object, its GUID and a start
 * position, plus optional metadata and a callback that can be attached later through setCallback.
 */
package tv.belsario.api

class BelsarioRequest {
    lateinit var appVideo: Any
        private set
    var guid: String
        private set
    var startPosition: Long
        private set
    var metadata: VideoMetadata? = null
        private set
    var callback: RequestCallback? = null
        private set


    constructor(appVideo: Any, guid: String, startPosition: Long) {
        this.appVideo = appVideo
        this.guid = guid
        this.startPosition = startPosition
    }

    private constructor(metadata: VideoMetadata, startPosition: Long) {
        this.guid = ""
        this.metadata = metadata
        this.startPosition = startPosition
    }

    /**
     * Identifies the request by GUID alone, so a GUID of abc gives GUID=abc.
     */
    fun description() : String {
        return "GUID=" + guid
    }

    fun setCallback(callback: RequestCallback) {
        this.callback = callback
    }
}
