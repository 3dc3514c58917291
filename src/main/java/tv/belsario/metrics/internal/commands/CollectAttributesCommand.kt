/*
 * Collects attributes from every provider whose pattern fully matches the event name, and merges
 * their key/value results into one JSON object. action starts one fetch per matching provider, and
 * each fetch has its own timeout from config. Each success or failure is counted under a lock on
 * collectedAttributes. When the count reaches the number of matching providers, the merged object
 * goes to the callback. execute wraps the caller's callback so that an "EXCEEDED_TIMEOUT" failure
 * of this command yields a copy of what has been merged so far instead of an error.
 */
package tv.belsario.metrics.internal.commands

import java.util.regex.Pattern

import org.json.JSONException
import org.json.JSONObject

import tv.belsario.metrics.BelsarioAttributesProvider
import tv.belsario.metrics.internal.config.ProviderAttributesConfig
import tv.belsario.utils.Command
import tv.belsario.utils.ICommandCallback
import tv.belsario.utils.Logger
import tv.belsario.utils.BelsarioError

/**
 * Command that collects attributes from all registered providers that match the event name
 * Implements parallel execution for non-blocking metric collection
 */
internal class CollectAttributesCommand(
    private val eventName: String,
    private val providers: Map<BelsarioAttributesProvider, Pattern>,
    private val config: ProviderAttributesConfig
) : Command<JSONObject>() {

    /**
     * Counts providers that have finished, whether they succeeded or failed; it is changed only
     * inside synchronized(collectedAttributes).
     */
    private var completedProviders = 0
    /**
     * Set in action before any fetch starts; checkCompletion compares the count against its size.
     */
    private lateinit var totalProviders: List<BelsarioAttributesProvider>
    private var originalCallback: ICommandCallback<JSONObject>? = null
    /**
     * The shared merge target, also used as the lock for provider callbacks and for the timeout
     * snapshot.
     */
    val collectedAttributes = JSONObject()

    companion object {
        const val LOG_TAG_CLASS = "VZBMetrics_CollectAttributesCommand"
    }

    override fun execute(callback: ICommandCallback<JSONObject>) {
        originalCallback = callback
        // The base execute gets the wrapper, so every failure passes through the timeout handling
        // before it reaches the caller.
        super.execute(createTimeoutHandlingCallback(callback))
    }

    // On timeout, reports whatever attributes were collected so far instead of failing
    private fun createTimeoutHandlingCallback(originalCallback: ICommandCallback<JSONObject>): ICommandCallback<JSONObject> {
        return object : ICommandCallback<JSONObject> {
            override fun onSuccess(result: JSONObject?) {
                originalCallback.onSuccess(result)
            }

            override fun onFailure(error: BelsarioError?) {
                Logger.v(
                    LOG_TAG_CLASS,
                    "Failure occurred while collecting attributes, error: ${error?.error}, message: ${error?.message}"
                )

                // Only this error code becomes a partial success; any other failure is passed on
                // unchanged.
                if (error?.error == "EXCEEDED_TIMEOUT") {
                    // Copies under the lock by serializing, so provider callbacks that arrive
                    // later cannot change the object the caller gets.
                    val snapshot = synchronized(collectedAttributes) {
                        JSONObject(collectedAttributes.toString())
                    }
                    originalCallback.onSuccess(snapshot)
                } else {
                    originalCallback.onFailure(error)
                }
            }
        }
    }

    override fun action(callback: ICommandCallback<JSONObject>) {
        totalProviders = findMatchingProviders()

        // With no match, counting would never reach completion, so an empty object is returned at
        // once.
        if (totalProviders.isEmpty()) {
            Logger.d(LOG_TAG_CLASS, "No matching providers found. Returning empty attributes.")
            callback.onSuccess(JSONObject())
            return
        }

        // Fetches complete in any order, and checkCompletion fires on the last one to finish.
        for (provider in totalProviders) {
            fetchAttributesFromProvider(provider, callback)
        }
    }

    private fun findMatchingProviders(): List<BelsarioAttributesProvider> {
        // matches() needs the whole event name to fit, so "play.*" accepts "playStart" but not
        // "autoplayStart".
        val matchingProviders = providers
            .filterValues { pattern -> pattern.matcher(eventName).matches() }

        return matchingProviders.map { it.key }
    }

    private fun fetchAttributesFromProvider(
        provider: BelsarioAttributesProvider,
        callback: ICommandCallback<JSONObject>
    ) {
        val fetchCommand = createFetchCommand(provider)

        fetchCommand.execute(object : ICommandCallback<JSONObject> {
            override fun onSuccess(attributes: JSONObject?) {
                handleProviderSuccess(attributes, provider, callback)
            }

            override fun onFailure(error: BelsarioError?) {
                Logger.e(
                    LOG_TAG_CLASS,
                    "Failed to fetch attributes from provider $provider: error: ${error?.error}, message: ${error?.message}"
                )

                handleProviderFailure(error, provider, callback)
            }
        })
    }

    private fun createFetchCommand(provider: BelsarioAttributesProvider): Command<JSONObject> {
        val fetchCommand = FetchProviderAttributesCommand(provider)
        fetchCommand.setTimeout(config.timeout)

        return fetchCommand
    }

    private fun handleProviderSuccess(
        attributes: JSONObject?,
        provider: BelsarioAttributesProvider,
        callback: ICommandCallback<JSONObject>
    ) {
        // The lock keeps merging and counting from concurrent callbacks from interleaving.
        synchronized(collectedAttributes) {
            try {
                mergeAttributes(attributes)
                checkCompletion(callback)
            } catch (e: Exception) {
                Logger.e(
                    LOG_TAG_CLASS,
                    "Error merging attributes from provider ${provider.javaClass.simpleName}",
                    e
                )
                checkCompletion(callback)
            }
        }
    }

    private fun handleProviderFailure(
        error: BelsarioError?,
        provider: BelsarioAttributesProvider,
        callback: ICommandCallback<JSONObject>
    ) {
        synchronized(collectedAttributes) {
            // A failed provider adds nothing but must still be counted toward completion.
            checkCompletion(callback)
        }
    }

    @Throws(JSONException::class)
    private fun mergeAttributes(attributes: JSONObject?) {
        // Null attributes merge nothing; on a duplicate key, the provider merged last wins.
        attributes?.keys()?.forEach { key ->
            collectedAttributes.put(key, attributes[key])
        }
    }

    private fun checkCompletion(callback: ICommandCallback<JSONObject>) {
        completedProviders++

        if (completedProviders == totalProviders.size) {
            // Passes the live shared object, not a copy. For example, with 3 matching providers
            // the third completion triggers this.
            callback.onSuccess(collectedAttributes)
        }
    }
}
