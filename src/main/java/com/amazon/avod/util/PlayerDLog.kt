package com.amazon.avod.util

import com.amazon.avod.errortracking.VisualErrorTrackerBase
import com.amazon.avod.insights.PlayerDLogInsightsListener
import com.amazon.avod.threading.ExecutorBuilder
import com.google.common.base.Objects
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.Locale
import java.util.concurrent.ThreadPoolExecutor

/**
 * Logging utility that formats messages and routes them to the Android log and/or the insights listener.
 */
object PlayerDLog {
    private const val LOG_TAG_BASE = "AmazonVideo"
    private const val LOG_TAG_PREFIX = "${LOG_TAG_BASE}."
    private const val AMAZON_PREFIX = "com.amazon."

    private val LOGGER: Logger = LoggerFactory.getLogger(LOG_TAG_BASE)
    private const val DEFAULT_SANITIZED_PREFIX_LENGTH: Int = 40
    private const val TRACING_SUPPORTED: Boolean = true
    private const val FULL_EXCEPTIONS_DEFAULT: Boolean = false
    private const val ENTRY_EXIT_DEFAULT: Boolean = false
    private const val DEV_MESSAGES_DEFAULT: Boolean = false
    private const val TRACING_DEFAULT: Boolean = true
    private const val STRIP_SENSITIVE_DATA_DEFAULT: Boolean = true
    private const val REFLECTIVE_TAG_GENERATION_DEFAULT: Boolean = false
    private const val TIMESTAMPS_DEFAULT: Boolean = false
    private const val THREAD_IDS_DEFAULT: Boolean = false

    /**
     * The executor is built on first use by the insights channel, so no thread pool exists until
     * an insights line is printed.
     */
    private val insightsExecutor: ThreadPoolExecutor by lazy {
        ExecutorBuilder.newBuilderFor(PlayerDLog).build()
    }

    /**
     * A prefix length of 0 makes sanitize return only "...", whatever the input.
     */
    const val IMAGE_URL_SANITIZED_PREFIX_LENGTH: Int = 0

    private var sShowFullExceptionsEnabled: Boolean = false
    private var sShowEntryExitEnabled: Boolean = false

    /**
     * Volatile because setInsightsListener writes it and the insightsExecutor threads read it.
     */
    @Volatile
    private var insightsListener: PlayerDLogInsightsListener? = null

    /**
     * Both flags start null because insightsListener is still null while the object initializes.
     * With the == true checks in the routing wrapper, every log call prints nothing until
     * setInsightsListener runs.
     */
    internal var mIsInsightsEnabled: Boolean? = insightsListener?.getInsightsConfig()
    internal var mIsAndroidLogEnabled: Boolean? = insightsListener?.getAndroidLogConfig()
    var isTracingEnabled: Boolean = true
        private set
    var isDevEnabled: Boolean = false
        private set
    var isStripSensitiveDataEnabled: Boolean = true
        private set
    var isReflectiveTagGenerationEnabled: Boolean = false
        private set
    var isTimestampEnabled: Boolean = false
        private set
    var isThreadIdEnabled: Boolean = false
        private set

    /**
     * Restores all logging settings to their defaults.
     */
    fun resetToDefaults() {
        // Tracing is set last, so it ends at TRACING_DEFAULT whatever setDevEnable did before it.
        setOutputChannel(OUTPUT_CHANNEL_DEFAULT)
        setDevEnable(DEV_MESSAGES_DEFAULT)
        setStripSensitiveData(STRIP_SENSITIVE_DATA_DEFAULT)
        setReflectiveTagGeneration(REFLECTIVE_TAG_GENERATION_DEFAULT)
        setThreadIdEnable(THREAD_IDS_DEFAULT)
        setTimestampEnable(TIMESTAMPS_DEFAULT)
        setTracingEnable(TRACING_DEFAULT)
    }

    /**
     * Sets the insights listener and reads from it which outputs are enabled.
     *
     * @param listener Listener receiving log lines
     */
    @JvmStatic
    fun setInsightsListener(listener: PlayerDLogInsightsListener) {
        insightsListener = listener
        // Both flags are read from the listener once, here. Later changes to its config are not
        // seen until this is called again.
        mIsInsightsEnabled = listener.getInsightsConfig()
        mIsAndroidLogEnabled = listener.getAndroidLogConfig()
    }

    /**
     * Sets the output channel for playerd_log.
     *
     * @param outputChannel Desired output channel
     */
    @JvmStatic
    fun setOutputChannel(outputChannel: OutputChannel) {
        sOutputChannel = outputChannel
        // This line goes through the flag-based routing, so it appears only when a listener has
        // enabled an output.
        logf("Sending log output to: %s", outputChannel)
    }

    /** Sets whether log output is enabled. */
    @JvmStatic
    fun setTracingEnable(tracing: Boolean) {
        if (TRACING_SUPPORTED) {
            isTracingEnabled = tracing
            // Only the enable case logs, since a line written after disabling would be suppressed
            // anyway.
            if (tracing) {
                logf("Enabled debug output")
            }
        }
    }

    /** Enable Dev entries */
    @JvmStatic
    fun setDevEnable(dev: Boolean) {
        // Dev lines need tracing, so enabling dev forces it on. Disabling dev leaves tracing as it
        // was.
        if (dev) {
            isTracingEnabled = true
        }
        isDevEnabled = dev
        // Entry/exit tracing and full exception output follow the dev flag, and this is the only
        // place they are changed.
        sShowEntryExitEnabled = dev
        sShowFullExceptionsEnabled = dev

        // This is written after the flags change, so the "Disabling" line prints only if tracing
        // is still on.
        if (!dev) {
            logf("Disabling verbose internal logging")
        } else {
            logf("Enabled verbose internal logging")
        }
    }

    /** Enable Timestamps */
    @JvmStatic
    fun setTimestampEnable(timestamp: Boolean) {
        isTimestampEnabled = timestamp
    }

    /** Enable thread ID prefix for debug logs */
    @JvmStatic
    fun setThreadIdEnable(threadId: Boolean) {
        isThreadIdEnabled = threadId
    }

    /** Enable stripping of sensitive data */
    @JvmStatic
    fun setStripSensitiveData(strip: Boolean) {
        isStripSensitiveDataEnabled = strip
    }

    /** Enable log tag generation reflection */
    @JvmStatic
    fun setReflectiveTagGeneration(reflection: Boolean) {
        isReflectiveTagGenerationEnabled = reflection
    }

    /** Write an important message to the log */
    @JvmStatic
    fun logf(message: String) {

        if (isTracingEnabled) {
            // The message is printed as is, with no format parsing, so a % in it is kept
            // literally.
            sOutputChannel.print(android.util.Log.INFO, makeTag(), makeText(message))
        }
    }

    /** Write an important message to the log */
    @JvmStatic
    fun logf(
        format: String,
        arg1: Any?,
    ) {
        if (isTracingEnabled) {
            sOutputChannel.print(android.util.Log.INFO, makeTag(), makeText(String.format(Locale.US, format, arg1)))
        }
    }

    /** Write an important message to the log */
    @JvmStatic
    fun logf(
        format: String,
        arg1: Any?,
        arg2: Any?,
    ) {
        if (isTracingEnabled) {
            sOutputChannel.print(
                android.util.Log.INFO,
                makeTag(),
                makeText(String.format(Locale.US, format, arg1, arg2)),
            )
        }
    }

    /** Write an important message to the log */
    @JvmStatic
    fun logf(
        format: String,
        arg1: Any?,
        arg2: Any?,
        arg3: Any?,
    ) {
        if (isTracingEnabled) {
            sOutputChannel.print(
                android.util.Log.INFO,
                makeTag(),
                makeText(String.format(Locale.US, format, arg1, arg2, arg3)),
            )
        }
    }

    /** Write an important message to the log */
    @JvmStatic
    fun logf(
        format: String,
        arg1: Any?,
        arg2: Any?,
        arg3: Any?,
        arg4: Any?,
    ) {
        if (isTracingEnabled) {
            sOutputChannel.print(
                android.util.Log.INFO,
                makeTag(),
                makeText(String.format(Locale.US, format, arg1, arg2, arg3, arg4)),
            )
        }
    }

    /** Write an important message to the log */
    @JvmStatic
    fun logf(
        format: String,
        arg1: Any?,
        arg2: Any?,
        arg3: Any?,
        arg4: Any?,
        arg5: Any?,
    ) {
        if (isTracingEnabled) {
            sOutputChannel.print(
                android.util.Log.INFO,
                makeTag(),
                makeText(String.format(Locale.US, format, arg1, arg2, arg3, arg4, arg5)),
            )
        }
    }

    /** Write an important message to the log */
    @JvmStatic
    fun logf(
        format: String,
        arg1: Any?,
        arg2: Any?,
        arg3: Any?,
        arg4: Any?,
        arg5: Any?,
        arg6: Any?,
    ) {
        if (isTracingEnabled) {
            sOutputChannel.print(
                android.util.Log.INFO,
                makeTag(),
                makeText(String.format(Locale.US, format, arg1, arg2, arg3, arg4, arg5, arg6)),
            )
        }
    }

    /** Write an important message to the log */
    @JvmStatic
    fun logf(
        format: String,
        arg1: Any?,
        arg2: Any?,
        arg3: Any?,
        arg4: Any?,
        arg5: Any?,
        arg6: Any?,
        arg7: Any?,
    ) {
        if (isTracingEnabled) {
            sOutputChannel.print(
                android.util.Log.INFO,
                makeTag(),
                makeText(String.format(Locale.US, format, arg1, arg2, arg3, arg4, arg5, arg6, arg7)),
            )
        }
    }

    /** Write an important message to the log */
    @JvmStatic
    fun logf(
        format: String,
        arg1: Any?,
        arg2: Any?,
        arg3: Any?,
        arg4: Any?,
        arg5: Any?,
        arg6: Any?,
        arg7: Any?,
        arg8: Any?,
    ) {
        if (isTracingEnabled) {
            sOutputChannel.print(
                android.util.Log.INFO,
                makeTag(),
                makeText(String.format(Locale.US, format, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8)),
            )
        }
    }

    /** Write an important message to the log */
    @JvmStatic
    fun logf(
        format: String,
        vararg args: Any?,
    ) {
        if (isTracingEnabled) {
            if (args.isEmpty()) {
                // Without arguments the format is printed verbatim, so a literal % does not throw.
                // With arguments it is formatted under Locale.US, so "%.1f" of 1.5 prints "1.5"
                // whatever the device locale.
                sOutputChannel.print(android.util.Log.INFO, makeTag(), makeText(format))
            } else {
                sOutputChannel.print(
                    android.util.Log.INFO,
                    makeTag(),
                    makeText(String.format(Locale.US, format, *args)),
                )
            }
        }
    }

    /** Write a development-only diagnostic message to the log */
    @JvmStatic
    fun devf(message: String) {

        // Both flags must be on. setDevEnable(true) also turns tracing on, but
        // setTracingEnable(false) on its own silences these lines too.
        if (isDevEnabled && isTracingEnabled) {
            sOutputChannel.print(android.util.Log.DEBUG, makeTag(), makeText(message))
        }
    }

    /** Write a development-only diagnostic message to the log */
    @JvmStatic
    fun devf(
        format: String,
        arg1: Any?,
    ) {
        if (isDevEnabled && isTracingEnabled) {
            sOutputChannel.print(android.util.Log.DEBUG, makeTag(), makeText(String.format(Locale.US, format, arg1)))
        }
    }

    /** Write a development-only diagnostic message to the log */
    @JvmStatic
    fun devf(
        format: String,
        arg1: Any?,
        arg2: Any?,
    ) {
        if (isDevEnabled && isTracingEnabled) {
            sOutputChannel.print(
                android.util.Log.DEBUG,
                makeTag(),
                makeText(String.format(Locale.US, format, arg1, arg2)),
            )
        }
    }

    /** Write a development-only diagnostic message to the log */
    @JvmStatic
    fun devf(
        format: String,
        arg1: Any?,
        arg2: Any?,
        arg3: Any?,
    ) {
        if (isDevEnabled && isTracingEnabled) {
            sOutputChannel.print(
                android.util.Log.DEBUG,
                makeTag(),
                makeText(String.format(Locale.US, format, arg1, arg2, arg3)),
            )
        }
    }

    /** Write a development-only diagnostic message to the log */
    @JvmStatic
    fun devf(
        format: String,
        arg1: Any?,
        arg2: Any?,
        arg3: Any?,
        arg4: Any?,
    ) {
        if (isDevEnabled && isTracingEnabled) {
            sOutputChannel.print(
                android.util.Log.DEBUG,
                makeTag(),
                makeText(String.format(Locale.US, format, arg1, arg2, arg3, arg4)),
            )
        }
    }

    /** Write a development-only diagnostic message to the log */
    @JvmStatic
    fun devf(
        format: String,
        arg1: Any?,
        arg2: Any?,
        arg3: Any?,
        arg4: Any?,
        arg5: Any?,
    ) {
        if (isDevEnabled && isTracingEnabled) {
            sOutputChannel.print(
                android.util.Log.DEBUG,
                makeTag(),
                makeText(String.format(Locale.US, format, arg1, arg2, arg3, arg4, arg5)),
            )
        }
    }

    /** Write a development-only diagnostic message to the log */
    @JvmStatic
    fun devf(
        format: String,
        arg1: Any?,
        arg2: Any?,
        arg3: Any?,
        arg4: Any?,
        arg5: Any?,
        arg6: Any?,
    ) {
        if (isDevEnabled && isTracingEnabled) {
            sOutputChannel.print(
                android.util.Log.DEBUG,
                makeTag(),
                makeText(String.format(Locale.US, format, arg1, arg2, arg3, arg4, arg5, arg6)),
            )
        }
    }

    /** Write a development-only diagnostic message to the log */
    @JvmStatic
    fun devf(
        format: String,
        arg1: Any?,
        arg2: Any?,
        arg3: Any?,
        arg4: Any?,
        arg5: Any?,
        arg6: Any?,
        arg7: Any?,
    ) {
        if (isDevEnabled && isTracingEnabled) {
            sOutputChannel.print(
                android.util.Log.DEBUG,
                makeTag(),
                makeText(String.format(Locale.US, format, arg1, arg2, arg3, arg4, arg5, arg6, arg7)),
            )
        }
    }

    /** Write a development-only diagnostic message to the log */
    @JvmStatic
    fun devf(
        format: String,
        vararg args: Any?,
    ) {
        if (isDevEnabled && isTracingEnabled) {
            if (args.isEmpty()) {
                sOutputChannel.print(
                    android.util.Log.DEBUG,
                    makeTag(),
                    makeText(format),
                )
            } else {
                sOutputChannel.print(
                    android.util.Log.DEBUG,
                    makeTag(),
                    makeText(String.format(Locale.US, format, *args)),
                )
            }
        }
    }

    /** Write an important warning to the log */
    @JvmStatic
    fun wtf(
        key: String,
        message: String?,
        throwException: Throwable?,
    ) {
        if (isTracingEnabled) {
            val visualErrorTrackerGlobals: VisualErrorTrackerBase =
                VisualErrorTrackerBase.VisualErrorTrackerGlobals.instance
            // The tracker is told before the print below. A null message still reaches the
            // tracker, and the print shows it as the text "null".
            visualErrorTrackerGlobals.reportWTF(key, message, throwException)

            sOutputChannel.print(android.util.Log.ERROR, key, makeText("WTF EXCEPTION : ", message.toString()), throwException)
            // This call skips the routing flags and writes to the platform log even when both
            // outputs are off. Depending on system settings, Log.wtf can end the process.
            android.util.Log.wtf(key, message, throwException)
        }
    }

    /** Write an important warning to the log */
    @JvmStatic
    fun warnf(message: String?) {
        if (isTracingEnabled) {
            // A null message is printed as the text "null". The same holds for errorf, enterf and
            // leavef with a single message.
            sOutputChannel.print(android.util.Log.WARN, makeTag(), makeText("Warning: ", message.toString()))
        }
    }

    /** Write an important warning to the log */
    @JvmStatic
    fun warnf(
        format: String,
        vararg args: Any?,
    ) {
        if (isTracingEnabled) {
            if (args.isEmpty()) {
                sOutputChannel.print(android.util.Log.WARN, makeTag(), makeText("Warning: ", format))
            } else {
                sOutputChannel.print(
                    android.util.Log.WARN,
                    makeTag(),
                    makeText("Warning: ", String.format(Locale.US, format, *args)),
                )
            }
        }
    }

    /** Write an important error to the log */
    @JvmStatic
    fun errorf(message: String?) {
        if (isTracingEnabled) {
            sOutputChannel.print(android.util.Log.ERROR, makeTag(), makeText("ERROR: ", message.toString()))
        }
    }

    /** Write an important error to the log */
    @JvmStatic
    fun errorf(
        format: String,
        vararg args: Any?,
    ) {
        if (isTracingEnabled) {
            if (args.isEmpty()) {
                sOutputChannel.print(android.util.Log.ERROR, makeTag(), makeText("ERROR: ", format))
            } else {
                sOutputChannel.print(
                    android.util.Log.ERROR,
                    makeTag(),
                    makeText("ERROR: ", String.format(Locale.US, format, *args)),
                )
            }
        }
    }

    /**
     * Write an exception to the log.
     *
     * @param exception Exception to be logged
     */
    @JvmStatic
    @Deprecated(
        "Please specifiy a message instead of just an exception to provide context using\n" +
            "      {@link #exceptionf(Throwable, String, Object...)}",
    )
    fun exceptionf(exception: Throwable) {
        if (isTracingEnabled) {
            val tag = makeTag()

            // In this overload, the tracker gets the generated tag as its context string.
            VisualErrorTrackerBase.VisualErrorTrackerGlobals.instance
                .reportException(exception, tag)

            // Full mode prints the fully qualified class name, then one line per stack frame.
            // Short mode prints the simple name and the calling method. A null message prints as
            // the text "null" in short mode and falls back to "Unknown error" in full mode.
            if (sShowFullExceptionsEnabled) {
                // Report the name and message of the exception.
                sOutputChannel.print(
                    android.util.Log.ERROR,
                    tag,
                    makeText(
                        "EXCEPTION: ",
                        exception.javaClass.getName(),
                        " ",
                        exception.localizedMessage ?: (exception.message ?: "Unknown error"),
                    ),
                )

                // Then print the stack frames, as copiable text.
                logFullExceptionStackTrace(tag, exception)
            } else {
                // Report the name, message, and the calling location.
                sOutputChannel.print(
                    android.util.Log.ERROR,
                    tag,
                    makeText(
                        "EXCEPTION ",
                        exception.javaClass.getSimpleName(),
                        " in ",
                        stackFrame(1),
                        ": ",
                        exception.message.toString(),
                    ),
                )
            }
        }
    }

    /**
     * Write an exception to the log.
     *
     * @param exception Exception to be logged
     * @param format Message format string
     * @param args Arguments for message
     */
    @JvmStatic
    fun exceptionf(
        exception: Throwable,
        format: String,
        vararg args: Any?,
    ) {
        if (isTracingEnabled) {
            val visualErrorTrackerGlobals: VisualErrorTrackerBase =
                VisualErrorTrackerBase.VisualErrorTrackerGlobals.instance
            if (args.isEmpty()) {
                // With no arguments, the raw format string goes to the tracker as context,
                // unformatted.
                visualErrorTrackerGlobals.reportException(exception, format)
            } else {
                visualErrorTrackerGlobals.reportException(exception, String.format(Locale.US, format, *args))
            }

            val tag = makeTag()
            if (sShowFullExceptionsEnabled) {
                // Report the message, name and message of the exception.
                if (args.isEmpty()) {
                    sOutputChannel.print(
                        android.util.Log.ERROR,
                        tag,
                        makeText(
                            "EXCEPTION: ",
                            format,
                            ": ",
                            exception.javaClass.getName(),
                            " ",
                            exception.localizedMessage ?: (exception.message ?: "Unknown error"),
                        ),
                    )
                } else {
                    sOutputChannel.print(
                        android.util.Log.ERROR,
                        tag,
                        makeText(
                            "EXCEPTION: ",
                            String.format(Locale.US, format, *args),
                            ": ",
                            exception.javaClass.getName(),
                            " ",
                            exception.localizedMessage ?: (exception.message ?: "Unknown error"),
                        ),
                    )
                }

                // Then print the stack frames, as copiable text.
                logFullExceptionStackTrace(tag, exception)
            } else {
                if (args.isEmpty()) {
                    sOutputChannel.print(
                        android.util.Log.ERROR,
                        tag,
                        makeText(
                            "EXCEPTION ",
                            exception.javaClass.getSimpleName(),
                            " in ",
                            stackFrame(1),
                            ": ",
                            format,
                            ": ",
                            exception.message.toString(),
                        ),
                    )
                } else {
                    sOutputChannel.print(
                        android.util.Log.ERROR,
                        tag,
                        makeText(
                            "EXCEPTION ",
                            exception.javaClass.getSimpleName(),
                            " in ",
                            stackFrame(1),
                            ": ",
                            String.format(Locale.US, format, *args),
                            ": ",
                            exception.message.toString(),
                        ),
                    )
                }
            }
        }
    }

    private fun logFullExceptionStackTrace(tag: String, exception: Throwable) {
        // Only this throwable's own frames are printed, one line each; causes are not walked. Each
        // line gets the same prefixes as any other makeText output.
        val stackTrace = exception.stackTrace
        for (item in stackTrace) {
            val stackTraceText = makeText(item)
            sOutputChannel.print(android.util.Log.ERROR, tag, stackTraceText)
        }
    }

    /**
     * Write a plain-language trace message for function entry to the log. Subject to tracing and
     * entry/exit logging controls.
     */
    @JvmStatic
    fun enterf() {
        // sShowEntryExitEnabled is set only by setDevEnable, so these lines need dev mode. VERBOSE
        // maps to trace level in ANDROID_LOG and to "DEBUG" in insights.
        if (isTracingEnabled && sShowEntryExitEnabled) {
            sOutputChannel.print(
                android.util.Log.VERBOSE,
                makeTag(),
                makeText("ENTER: ", stackFrame(1), " from ", stackFrame(2)),
            )
        }
    }

    /**
     * Write a plain-language trace message for function entry to the log. Subject to tracing and
     * entry/exit logging controls.
     */
    @JvmStatic
    fun enterf(message: String?) {
        if (isTracingEnabled && sShowEntryExitEnabled) {
            sOutputChannel.print(
                android.util.Log.VERBOSE,
                makeTag(),
                makeText("ENTER: ", stackFrame(1), " from ", stackFrame(2), ": ", message.toString()),
            )
        }
    }

    /**
     * Write a plain-language trace message for function entry to the log. Subject to tracing and
     * entry/exit logging controls.
     */
    @JvmStatic
    fun enterf(
        format: String,
        arg1: Any?,
    ) {
        if (isTracingEnabled && sShowEntryExitEnabled) {
            sOutputChannel.print(
                android.util.Log.VERBOSE,
                makeTag(),
                makeText("ENTER: ", stackFrame(1), " from ", stackFrame(2), ": ", String.format(Locale.US, format, arg1)),
            )
        }
    }

    /**
     * Write a plain-language trace message for function entry to the log. Subject to tracing and
     * entry/exit logging controls.
     */
    @JvmStatic
    fun enterf(
        format: String,
        arg1: Any?,
        arg2: Any?,
    ) {
        if (isTracingEnabled && sShowEntryExitEnabled) {
            sOutputChannel.print(
                android.util.Log.VERBOSE,
                makeTag(),
                makeText(
                    "ENTER: ",
                    stackFrame(1),
                    " from ",
                    stackFrame(2),
                    ": ",
                    String.format(Locale.US, format, arg1, arg2),
                ),
            )
        }
    }

    /**
     * Write a plain-language trace message for function entry to the log. Subject to tracing and
     * entry/exit logging controls.
     */
    @JvmStatic
    fun enterf(
        format: String,
        arg1: Any?,
        arg2: Any?,
        arg3: Any?,
    ) {
        if (isTracingEnabled && sShowEntryExitEnabled) {
            sOutputChannel.print(
                android.util.Log.VERBOSE,
                makeTag(),
                makeText(
                    "ENTER: ",
                    stackFrame(1),
                    " from ",
                    stackFrame(2),
                    ": ",
                    String.format(Locale.US, format, arg1, arg2, arg3),
                ),
            )
        }
    }

    /**
     * Write a plain-language trace message for function entry to the log. Subject to tracing and
     * entry/exit logging controls.
     */
    @JvmStatic
    fun enterf(
        format: String,
        vararg args: Any?,
    ) {
        if (isTracingEnabled && sShowEntryExitEnabled) {
            if (args.isEmpty()) {
                sOutputChannel.print(
                    android.util.Log.VERBOSE,
                    makeTag(),
                    makeText("ENTER: ", stackFrame(1), " from ", stackFrame(2), ": ", format),
                )
            } else {
                sOutputChannel.print(
                    android.util.Log.VERBOSE,
                    makeTag(),
                    makeText("ENTER: ", stackFrame(1), " from ", stackFrame(2), ": ", String.format(Locale.US, format, *args)),
                )

            }
        }
    }

    /**
     * Write a plain-language trace message for function exit to the log. Subject to tracing and
     * entry/exit logging controls.
     */
    @JvmStatic
    fun leavef() {
        if (isTracingEnabled && sShowEntryExitEnabled) {
            // Leave lines name only the current method, not its caller.
            sOutputChannel.print(android.util.Log.VERBOSE, makeTag(), makeText("LEAVE: ", stackFrame(1)))
        }
    }

    /**
     * Write a plain-language trace message for function exit to the log. Subject to tracing and
     * entry/exit logging controls.
     */
    @JvmStatic
    fun leavef(message: String?) {
        if (isTracingEnabled && sShowEntryExitEnabled) {
            sOutputChannel.print(android.util.Log.VERBOSE, makeTag(), makeText("LEAVE: ", stackFrame(1), ": ", message.toString()))
        }
    }

    /**
     * Write a plain-language trace message for function exit to the log. Subject to tracing and
     * entry/exit logging controls.
     */
    @JvmStatic
    fun leavef(
        format: String,
        arg1: Any?,
    ) {
        if (isTracingEnabled && sShowEntryExitEnabled) {
            sOutputChannel.print(
                android.util.Log.VERBOSE,
                makeTag(),
                makeText("LEAVE: ", stackFrame(1), ": ", String.format(Locale.US, format, arg1)),
            )
        }
    }

    /**
     * Write a plain-language trace message for function exit to the log. Subject to tracing and
     * entry/exit logging controls.
     */
    @JvmStatic
    fun leavef(
        format: String,
        arg1: Any?,
        arg2: Any?,
    ) {
        if (isTracingEnabled && sShowEntryExitEnabled) {
            sOutputChannel.print(
                android.util.Log.VERBOSE,
                makeTag(),
                makeText("LEAVE: ", stackFrame(1), ": ", String.format(Locale.US, format, arg1, arg2)),
            )
        }
    }

    /**
     * Write a plain-language trace message for function exit to the log. Subject to tracing and
     * entry/exit logging controls.
     */
    @JvmStatic
    fun leavef(
        format: String,
        arg1: Any?,
        arg2: Any?,
        arg3: Any?,
    ) {
        if (isTracingEnabled && sShowEntryExitEnabled) {
            sOutputChannel.print(
                android.util.Log.VERBOSE,
                makeTag(),
                makeText("LEAVE: ", stackFrame(1), ": ", String.format(Locale.US, format, arg1, arg2, arg3)),
            )
        }
    }

    /**
     * Write a plain-language trace message for function exit to the log. Subject to tracing and
     * entry/exit logging controls.
     */
    @JvmStatic
    fun leavef(
        format: String,
        vararg args: Any?,
    ) {
        if (isTracingEnabled && sShowEntryExitEnabled) {
            if (args.isEmpty()) {
                sOutputChannel.print(
                    android.util.Log.VERBOSE,
                    makeTag(),
                    makeText("LEAVE: ", stackFrame(1), ": ", format),
                )
            } else {
                sOutputChannel.print(
                    android.util.Log.VERBOSE,
                    makeTag(),
                    makeText("LEAVE: ", stackFrame(1), ": ", String.format(Locale.US, format, *args)),
                )
            }
        }
    }

    /** Replaces obj with a fixed mask when sensitive data stripping is enabled. */
    @JvmStatic
    fun maskString(obj: Any?): String {
        // Null and the empty string pass through even when stripping is on, which keeps blank and
        // missing values visible in the log. Any other value becomes the same fixed mask.
        if (obj == null) {
            return "null"
        }
        // Objects.equal is Guava's null-safe equality; obj is already known to be non-null here.
        if (obj is String && Objects.equal(obj, "")) {
            return ""
        }

        return if (isStripSensitiveDataEnabled) {
            "xxaivxx"
        } else {
            obj.toString()
        }
    }

    /**
     * Provides a sanitized version of some data based on truncation.
     *
     * Replaces the obj with truncated version with three dots at the end indicating that more
     * data was previously present.
     *
     * @return the Truncated version of obj if data stripping is enabled, else returns obj.
     */
    @JvmStatic
    fun sanitize(obj: Any?): String? {
        // The default keeps at most 40 characters, and never more than half the string.
        return sanitize(obj, DEFAULT_SANITIZED_PREFIX_LENGTH)
    }

    /**
     * Provides a sanitized version of some data based on truncation.
     *
     * Replaces the obj with truncated version with three dots at the end indicating that more
     * data was previously present.
     *
     * @return the Truncated version of obj if data stripping is enabled, else returns obj.
     */
    @JvmStatic
    fun sanitize(obj: Any?, prefixLen: Int): String? {
        // When stripping is off, the plain toString is returned, and a null obj gives null rather
        // than the text "null".
        val objectString = obj?.toString()
        return if (isStripSensitiveDataEnabled && obj != null) {
            // For example, a 30-character string with prefixLen 40 keeps 15 characters plus "...",
            // and an 8-character one keeps 4. An empty string gives just "...". A negative
            // prefixLen makes substring throw.
            val objString = obj.toString()
            // Uses at most the first half of the object string.
            val truncatedLength = minOf(prefixLen, objString.length / 2)
            "${objString.substring(0, truncatedLength)}..."
        } else {
            objectString
        }
    }

    /**
     * Provides a sanitized version of some content with a set of words and phrases needing removal.
     *
     * This uses a set of regular expressions for later String.replaceAll() replacement. Care
     * must be taken that sensitive data does not have regular expression characters.
     *
     * @param obj Obj to be sanitized with string method toString.
     */
    @JvmStatic
    fun sanitize(obj: Any?, vararg regex: String): String? {
        val objectString = obj?.toString()
        return if (isStripSensitiveDataEnabled && obj != null) {
            var objString = obj.toString()
            for (reg in regex) {
                // Each pattern runs on the output of the ones before it and replaces the whole
                // match, key included. For example, "a=1&deviceId=9&b=2" becomes
                // "a=1&<REMOVED>&b=2". The patterns are compiled anew on every call.
                objString = objString.replace(reg.toRegex(), "<REMOVED>")
            }
            objString
        } else {
            objectString
        }
    }

    /**
     * Given a String, parses it to remove private information.
     * This is a specific method for AVOD message strings.
     *
     * This is not stable for changes in content for platform strings.
     */
    @JvmStatic
    fun sanitize_avod_message(obj: Any?): String? {
        // Patterns ending in + need at least one value character, so "customerId=" with an empty
        // value is left as is. Patterns ending in * also match an empty value. The address pattern
        // matches only a dotted quad wrapped in parentheses.
        return sanitize(
            obj,
            "deviceID=[^&]*",
            "deviceId=[^&]*",
            "sprefix=[^&]*",
            "query=[^&]*",
            "bulkActions=[^&]*",
            "\"url\":\"http[^\"]*",
            "customer A[A-Z0-9]*",
            "pin=[^&]*",
            "customerId=[^&]+",
            "networkId=[^&]+",
            "\\((\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\)",
            "phrase=[^&]+",
        )
    }

    /** Returns "SimpleClassName.method" for the frame [level] calls above the caller of this method. */
    private fun stackFrame(level: Int): String {
        val stackTrace = Throwable().stackTrace
        // Index 0 is this method and index 1 is its caller, so level + 1 picks the frame that many
        // steps above the caller. The level is clamped to size - 2, which keeps the index at most
        // size - 1. For example, with 5 frames, stackFrame(10) reads index 4 instead of throwing.
        // The depth counts assume the direct call chain shown here; a method added in between
        // shifts which frame is named.
        val element = stackTrace[minOf(level, stackTrace.size - 2) + 1]
        return prettify(element)
    }

    /** Logs a long string in chunks of 100 characters. */
    @JvmStatic
    fun logHugeString(prefix: String, hugeString: String) {
        if (isTracingEnabled) {
            val hugeStringLength = hugeString.length
            val printFormat = "$prefix[%d-%d): %s"
            val tag = makeTag()
            var index = 0
            // The do-while prints at least one line, so an empty string still yields "prefix[0-0):
            // ". Ranges are half-open: 250 characters print [0-100), [100-200) and [200-250).
            do {
                val endIndex = minOf(hugeStringLength, index + 100)
                val hugeStringPortion = hugeString.substring(index, endIndex)
                val message = String.format(Locale.US, printFormat, index, endIndex, hugeStringPortion)
                sOutputChannel.print(android.util.Log.DEBUG, tag, makeText(message))
                index = endIndex
            } while (index != hugeStringLength)
        }
    }

    private fun makeTag(): String {
            // Frame 2 is the caller of the logging method that called makeTag. Its class name must
            // have at least four dot-separated parts, or the indexing throws. For example,
            // "com.amazon.avod.player.Foo" gives "AmazonVideo.player". When the flag is off, every
            // line gets the plain base tag.
            return if (isReflectiveTagGenerationEnabled) {
                // Uses the fourth component of the calling class name as the tag suffix.
                val classNameParts =
                    Throwable().getStackTrace()[2].className.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                "$LOG_TAG_PREFIX${classNameParts[3]}"
            } else {
                LOG_TAG_BASE
            }
        }


    /**
     * The fast path skips the StringBuilder only for one non-array argument with no prefixes.
     * Arrays still need flattening or hex encoding, so they take the slow path even when alone.
     */
    @JvmStatic
    fun makeText(vararg args: Any): String {
        // Fast-path for single simple argument
        if (!isReflectiveTagGenerationEnabled &&
                        !isTimestampEnabled &&
                        !isThreadIdEnabled &&
                        args.size == 1) {
            val arg = args[0]
            if (arg !is ByteArray && arg !is Array<*>) {
                return arg.toString()
            }
        }

        // Either we have more than one argument, an array argument, or we're adding prefixes
        val stringBuilder = StringBuilder(512)

        // Prefixes are appended in a fixed order: caller location, timestamp, thread id, then the
        // text. stackFrame(2) here names the frame two steps above makeText. That is the caller of
        // a logging method only when makeText is called straight from that method.
        if (isReflectiveTagGenerationEnabled) {
            stringBuilder.append(stackFrame(2)).append(": ")
        }

        if (isTimestampEnabled) {
            // A new formatter is made on every call, as SimpleDateFormat is not thread-safe and
            // this can run on any thread. It uses the device's default time zone, and the pattern
            // itself supplies the trailing ": ".
            val dateFormat = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss: ", java.util.Locale.US)
            val date = java.util.Date()
            stringBuilder.append(dateFormat.format(date))
        }

        if (isThreadIdEnabled) {
            // For example, thread id 42 yields the prefix "T42: ".
            stringBuilder.append("T")
                .append(java.lang.Thread.currentThread().id)
                .append(": ")
        }

        addFlattenedArray(stringBuilder, args)
        return stringBuilder.toString()
    }

    private fun addFlattenedArray(sb: StringBuilder, args: Array<*>) {
        // Nested arrays are flattened recursively with no separator between elements. A null
        // element prints as "null" and a byte array as hex, so arrayOf("a", byteArrayOf(1, 2))
        // prints "a0102".
        for (arg in args) {
            when (arg) {
                null -> sb.append("null")
                is ByteArray -> addHexString(sb, arg)
                is Array<*> -> addFlattenedArray(sb, arg)
                else -> sb.append(arg.toString())
            }
        }
    }

    private fun addHexString(sb: StringBuilder, bytes: ByteArray) {
        for (b in bytes) {
            // Masking with 0xFF turns the signed byte into 0..255. Values below 16 get a leading
            // zero, so every byte is two hex digits: -1 becomes "ff" and 10 becomes "0a".
            val v = b.toInt() and 0xFF
            if (v < 16) {
                sb.append('0')
            }
            sb.append(Integer.toHexString(v))
        }
    }

    /**
     * Returns the simple class name and method name of a stack frame.
     *
     * @param pkg stack frame to describe
     * @return the class name without its package, followed by the method name
     */
    private fun prettify(pkg: StackTraceElement): String {
        val className =
            pkg.className
                .split("\\.".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
        // This keeps the last dot-separated part of the class name, so
        // "com.amazon.avod.util.PlayerDLog" with method "logf" gives "PlayerDLog.logf". Nested
        // classes keep their $ form, such as "Outer$Inner.run".
        return className[className.size - 1] + "." + pkg.methodName
    }

    /** Output channel for the logging library. */
    interface OutputChannel {
        /**
         * Print a log message.
         *
         * @param category The category of the message. One of
         *                 [android.util.Log.INFO],
         *                 [android.util.Log.DEBUG],
         *                 [android.util.Log.WARN],
         *                 [android.util.Log.ERROR],
         *                 [android.util.Log.VERBOSE].
         * @param source A "tag" for the log message, such as a container class name.
         * @param message Text to append to the log message.
         */
        fun print(category: Int, source: String?, message: String?)

        /**
         * Print a log message, including a throwable to be displayed after the message.
         *
         * @param category The category of the message. One of
         *                 [android.util.Log.INFO],
         *                 [android.util.Log.DEBUG],
         *                 [android.util.Log.WARN],
         *                 [android.util.Log.ERROR],
         *                 [android.util.Log.VERBOSE].
         * @param source A "tag" for the log message, such as a container class name.
         * @param message Text to append to the log message.
         * @param throwable Throwable to show at the end of the log message.
         */
        fun print(category: Int, source: String?, message: String?, throwable: Throwable?)
    }

    // Writes through the SLF4J logger, choosing the level from the category.
    internal val ANDROID_LOG: OutputChannel = object : OutputChannel {
        override fun print(category: Int, source: String?, message: String?) {
            when (category) {
                // The source tag is not used; every line goes to the single logger named by
                // LOG_TAG_BASE. VERBOSE and unknown categories fall to trace.
                android.util.Log.INFO -> LOGGER.info(message)
                android.util.Log.WARN -> LOGGER.warn(message)
                android.util.Log.ERROR -> LOGGER.error(message)
                android.util.Log.DEBUG -> LOGGER.debug(message)
                else -> LOGGER.trace(message)
            }
        }

        override fun print(
            category: Int,
            source: String?,
            message: String?,
            throwable: Throwable?,
        ) {
            when (category) {
                android.util.Log.INFO -> LOGGER.info(message, throwable)
                android.util.Log.WARN -> LOGGER.warn(message, throwable)
                android.util.Log.ERROR -> LOGGER.error(message, throwable)
                android.util.Log.DEBUG -> LOGGER.debug(message, throwable)
                else -> LOGGER.trace(message, throwable)
            }
        }

        override fun toString() = "Android logger"
    }

    val SYSTEM_OUT: OutputChannel = object : OutputChannel {
        override fun print(category: Int, source: String?, message: String?) {
            // Category is ignored here; only the source and message are printed.
            System.out.println("$source: $message")
        }

        override fun print(
            category: Int,
            source: String?,
            message: String?,
            throwable: Throwable?,
        ) {
            System.out.println("$source: $message")
            // printStackTrace writes to standard error, so the trace may interleave differently
            // from the message on standard output.
            throwable?.printStackTrace()
        }

        override fun toString() = "standard output console"
    }
    val NO_OP: OutputChannel = object : OutputChannel {
        override fun print(category: Int, source: String?, message: String?) {
            // Do nothing
        }

        override fun print(
            category: Int,
            source: String?,
            message: String?,
            throwable: Throwable?,
        ) {}

        override fun toString() = "no-op"
    }

    internal val INSIGHTS_OUTPUT_CHANNEL: OutputChannel = object : OutputChannel {
        override fun print(category: Int, source: String?, message: String?) {

            // A null message is dropped without queueing a task. The listener is read when the
            // task runs on the executor, not when print is called. A line therefore reaches
            // whichever listener is current at that moment, and is dropped if none is set.
            message?.let { msg ->
                // Offload to a background thread to prevent blocking the caller (UI or Player thread)
                insightsExecutor.execute {
                    when (category) {
                        // INFO is reported as "LOG"; VERBOSE and any other category become
                        // "DEBUG".
                        android.util.Log.INFO -> insightsListener?.onLogLine(msg, "LOG")
                        android.util.Log.WARN -> insightsListener?.onLogLine(msg, "WARN")
                        android.util.Log.ERROR -> insightsListener?.onLogLine(msg, "ERROR")
                        android.util.Log.DEBUG -> insightsListener?.onLogLine(msg, "DEBUG")
                        else -> insightsListener?.onLogLine(msg, "DEBUG")
                    }
                }
            }
        }

        override fun print(
            category: Int,
            source: String?,
            message: String?,
            throwable: Throwable?,
        ) {
            val trace = throwable?.stackTraceToString() // Get the full exception details
            // For example, a null message with a throwable gives "null" followed by a newline and
            // the full stack trace, since the template prints null as "null".
            val fullLog = if (trace != null) "$message\n$trace" else message

            fullLog?.let { msg ->
                // Offload to background
                insightsExecutor.execute {
                    when (category) {
                        android.util.Log.INFO -> insightsListener?.onLogLine(msg, "LOG")
                        android.util.Log.WARN -> insightsListener?.onLogLine(msg, "WARN")
                        android.util.Log.ERROR -> insightsListener?.onLogLine(msg, "ERROR")
                        android.util.Log.DEBUG -> insightsListener?.onLogLine(msg, "DEBUG")
                        else -> insightsListener?.onLogLine(msg, "DEBUG")
                    }
                }
            }
        }

        override fun toString() = "DV Insights (Async)"
    }

    /**
     * Object properties initialize in declaration order, so this must stay below ANDROID_LOG, or
     * it would read ANDROID_LOG before it is set.
     */
    private val OUTPUT_CHANNEL_DEFAULT: OutputChannel = ANDROID_LOG

    // Output always goes to the Android log and/or insights, as enabled by the insights listener.
    private var sOutputChannel: OutputChannel = OUTPUT_CHANNEL_DEFAULT
        get() = object : OutputChannel {
            // Every read of sOutputChannel builds this wrapper, so all printing goes through it. A
            // line reaches ANDROID_LOG when mIsAndroidLogEnabled is true, reaches
            // INSIGHTS_OUTPUT_CHANNEL when mIsInsightsEnabled is true, goes to both, or goes to
            // neither. A null flag counts as off.
            override fun print(category: Int, source: String?, message: String?) {
                if (mIsAndroidLogEnabled == true) {
                    ANDROID_LOG.print(category, source, message)
                }
                if (mIsInsightsEnabled == true) {
                    INSIGHTS_OUTPUT_CHANNEL.print(category, source, message)
                }
            }

            override fun print(
                category: Int,
                source: String?,
                message: String?,
                throwable: Throwable?,
            ) {
                if (mIsAndroidLogEnabled == true) {
                    ANDROID_LOG.print(category, source, message, throwable)
                }
                if (mIsInsightsEnabled == true) {
                    INSIGHTS_OUTPUT_CHANNEL.print(category, source, message, throwable)
                }
            }
        }

}
