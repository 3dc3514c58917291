package tv.belsario.repackaged

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.concurrent.LinkedBlockingQueue

/** The calls a logger makes before its delegate is set, as [QueuedLogger] records them. */
class QueuedLoggerTest {

    /** Each of the logger's calls (error("failed"), warn(marker, "{} {}", 1, 2), ...) is recorded at its own level. */
    @Test
    fun everyCallIsRecordedAtItsOwnLevel() {
        val queue = LinkedBlockingQueue<CallRecord>()
        val logger = QueuedLogger(DelegatingLogger("companion", queue, false), queue)
        val calls = SubstituteLogger::class.java.methods.filter { it.returnType == Void.TYPE }
        for (call in calls) {
            val args = call.parameterTypes.map {
                when (it) {
                    String::class.java -> "failed {}"
                    Throwable::class.java -> RuntimeException("boom")
                    Array<Any>::class.java -> arrayOf<Any>(1, 2)
                    Marker::class.java -> null
                    else -> 1
                }
            }
            call.invoke(logger, *args.toTypedArray())
            assertEquals(call.toString(), call.name.uppercase(), queue.remove().level.name)
        }
        assertEquals(50, calls.size)
    }
}
