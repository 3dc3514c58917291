/*
 * Defines error-reporting hooks whose bodies are empty, so each one does nothing until a subclass
 * overrides it. The companion holds one replaceable shared tracker, which starts as this no-op
 * base, plus a test-only disable flag that callers read through isDisabled.
 */
package com.amazon.avod.errortracking

import com.google.common.base.Optional

open class VisualErrorTrackerBase {

    open fun reportUncaughtException(thread: Thread, throwable: Throwable, foreground: Boolean) {
    }

    open fun reportException(throwable: Throwable?, template: String) {
    }

    open fun reportWTF(tag: String, message: String?, throwable: Throwable?) {
    }

    open fun reportAnr(activityName: Optional<String>, stackTrace: Array<StackTraceElement>) {
    }

    open fun reportDetailProcessFailure(throwable: Throwable) {
    }

    open fun reportBasePaginationDataLoadingFailed(pageId: String, pageType: String, pageErrorString: String, borgErrorString: String) {
    }

    open fun responseCallException(throwable: Throwable?) {
    }

    companion object VisualErrorTrackerGlobals {
        /**
         * Assigning a subclass here changes what instance returns for every caller. Until then,
         * every report goes to the empty base methods.
         */
        var sInstance: VisualErrorTrackerBase = VisualErrorTrackerBase()

        protected var isDisabledForTesting: Boolean = false

        val instance: VisualErrorTrackerBase
            get() = sInstance

        @JvmStatic
        val isDisabled: Boolean
            get() = isDisabledForTesting

        @JvmStatic
        fun disableForTests() {
            isDisabledForTesting = true
        }
    }
}
