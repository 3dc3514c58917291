/*
 * A VideoInfoMessage whose name is set to "skip_next" on construction.
 */
package tv.belsario.sync.message

class SkipNextMessage : VideoInfoMessage() {

    init {
        mName = "skip_next"
    }
}
