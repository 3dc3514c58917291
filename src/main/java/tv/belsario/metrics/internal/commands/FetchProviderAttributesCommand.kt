/*
 * Fetches attributes from one provider by calling it inside AsyncManager.runInBackground, so
 * action returns without waiting for the provider. A success passes the provider's object through
 * unchanged. A failure is rewrapped as a "COMMAND_FAILED" error that names the provider class.
 */
package tv.belsario.metrics.internal.commands

import org.json.JSONObject

import tv.belsario.metrics.BelsarioAttributesProvider
import tv.belsario.utils.Async.AsyncManager
import tv.belsario.utils.Command
import tv.belsario.utils.ICommandCallback
import tv.belsario.utils.BelsarioError

/**
 * Command that fetches attributes from a single provider
 * Uses the Command framework for timeout, threading, and error handling
 */
internal class FetchProviderAttributesCommand(
    val provider: BelsarioAttributesProvider
) : Command<JSONObject>() {

    override fun action(callback: ICommandCallback<JSONObject>) {
        AsyncManager.runInBackground {
            provider.getAttributes(object : ICommandCallback<JSONObject> {
                override fun onSuccess(attributes: JSONObject?) {
                    callback.onSuccess(attributes)
                }

                override fun onFailure(error: BelsarioError?) {
                    // The provider's own error code is dropped and only its message is kept, so
                    // callers see a single failure code.
                    callback.onFailure(
                        BelsarioError.newError(
                            "COMMAND_FAILED",
                            "Failed to fetch attributes from provider ${provider.javaClass.simpleName}: ${error?.message}"
                        )
                    )
                }
            })
        }
    }
}
