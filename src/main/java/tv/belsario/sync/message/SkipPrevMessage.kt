/*
 * A VideoInfoMessage whose name is set to "skip_prev" on construction.
 */
package tv.belsario.sync.message

class SkipPrevMessage : VideoInfoMessage() {

    init {
        mName = "skip_prev"
    }
}
