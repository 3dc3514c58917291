package tv.belsario.metrics

import org.json.JSONObject

import tv.belsario.utils.ICommandCallback

/*
 * This interface allows you to provide attribute keys and values
 * that are added to events whose name matches the regex given
 * when the provider is added.
 *
 * These attributes are added with their keys unchanged, unlike custom
 * attributes whose keys are prefixed with CUSTOM_
 */
interface BelsarioAttributesProvider {
    /**
     * Asked once per matching event unless the log call bypasses providers. Answer through
     * callback.
     */
    fun getAttributes(callback: ICommandCallback<JSONObject>)
}
