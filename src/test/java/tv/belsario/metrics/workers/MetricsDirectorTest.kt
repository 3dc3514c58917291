/*
 * Checks that a JSONException thrown by the second worker in a director's chain reaches the caller
 * as exactly one failure. The failure carries the exception's message, and no success is reported.
 */
package tv.belsario.metrics.workers

import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.belsario.utils.BelsarioError
import tv.belsario.utils.ICommandCallback

/** The worker chain: the caller hears how the chain ended. */
@RunWith(RobolectricTestRunner::class)
class MetricsDirectorTest {

    @Test
    fun aLaterWorkersJsonErrorReachesTheCallerAsFailure() {
        val failing = object : MetricsWorker() {
            override fun update(event: String, objAttributes: JSONObject, objUserState: JSONObject, callback: ICommandCallback<Any>?) {
                throw JSONException("No value for event")
            }
        }
        val director = object : MetricsDirector() {
            // Replaces the director's worker list: a plain MetricsWorker runs first, then the
            // throwing one.
            init { workers = arrayListOf(MetricsWorker(), failing) }
        }
        val outcomes = mutableListOf<String>()
        director.update("play", JSONObject(), JSONObject(), object : ICommandCallback<Any> {
            override fun onSuccess(result: Any?) { outcomes.add("success") }
            override fun onFailure(error: BelsarioError?) { outcomes.add("failure: ${error?.message}") }
        })
        // One outcome only: a success reported for the first worker would show up here as an extra
        // entry.
        assertEquals(listOf("failure: No value for event"), outcomes)
    }
}
