/*
 * Adds request ids to websocket commands and filters incoming JSON down to the reply for that
 * request. buildRequest stamps each request with a new id from a class-wide counter.
 * handleResponse first applies the superclass parse, then ignores channel connect and ready events
 * and fails on error events. It accepts a reply with both an id and a result only when the id
 * matches, unless allowOtherId is set.
 */
package tv.belsario.repackaged;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SmartCastEventCommand<T> extends WsCommand<T> {
	public static final String TAG2 = "gf";

	protected static final String EVENT_KEY = "event";
	protected static final String ERROR_EVENT = "ms.error";
	protected static final String ID_KEY = "id";
	protected static final String RESULT_KEY = "result";
	protected static final String METHOD_KEY = "method";
	protected static final String APP_START_EVENT = "ms.application.start";
	protected static final String WEB_APP_START_EVENT = "ms.webapplication.start";
	protected static final String APP_STOP_EVENT = "ms.application.stop";
	protected static final String WEB_APP_STOP_EVENT = "ms.webapplication.stop";
	protected static final String CHANNEL_CONNECT_EVENT = "ms.channel.connect";
	protected static final String CHANNEL_READY_EVENT = "ms.channel.ready";

	/**
	 * The counter is shared by all instances, so ids keep rising across every command built; the
	 * first request gets "1", the next "2".
	 */
	private static long nextRequestId = 1;
	private long requestId;

	public SmartCastEventCommand(ICommandCallback<T> callback) {
		super(callback);
	}

	@Override
	public JSONObject buildRequest() {
		// Set the id
		try {
			JSONObject object = super.buildRequest();
			this.requestId = nextRequestId++;
			// The id is stored as a string, and handleResponse compares it against the same
			// String.valueOf form, ignoring case.
			object.put(ID_KEY, String.valueOf(this.requestId));
			return object;
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public ParseResult parseResponse(JSONObject response) {
		return handleResponse(false, response);
	}

	public ParseResult handleResponse(boolean allowOtherId, JSONObject response) {
		ParseResult superResult = super.parseResponse(response);		
		Logger.v(TAG2, "handleJSONResponse() - " + response.toString());
		
		if (superResult == ParseResult.SUCCESS) {
			try {
				if (response.has(EVENT_KEY) && (response.getString(EVENT_KEY).equalsIgnoreCase(CHANNEL_CONNECT_EVENT) || response.getString(EVENT_KEY).equalsIgnoreCase(CHANNEL_READY_EVENT))) {
					return ParseResult.IGNORE;
				} else if (response.has(EVENT_KEY) && response.getString(EVENT_KEY).equalsIgnoreCase(ERROR_EVENT)) {
					Logger.v(TAG2, "handleJSONResponse : received JSON error response - " + response.toString());
					BelsarioError error = BelsarioError.newError("GENERIC_ERROR", "Got JSON error response");
					fail(error);
					return ParseResult.FAILURE;
				} else if (response.has(ID_KEY) && response.has(RESULT_KEY)) {
					if (allowOtherId) {
						return ParseResult.SUCCESS;
					}
					String idString = response.getString(ID_KEY);
					// For example, with requestId 7, a reply with id "7" returns SUCCESS, while
					// one with id "8" returns IGNORE.
					if (idString != null && idString.equalsIgnoreCase(String.valueOf(this.requestId))) {
						return ParseResult.SUCCESS;
					} else {
						return ParseResult.IGNORE;
					}
				} else {

					// In all other cases, indicate failure
					Logger.v(TAG2, "handleJSONResponse : received JSON error response - " + response.toString());
					// Any other message, such as one with an id but no result, fails the command.
					BelsarioError error = BelsarioError.newError("GENERIC_ERROR", "ID or result not found");
					fail(error);
					return ParseResult.FAILURE;
				}
			} catch (JSONException e) {
				// A JSON read error returns FAILURE without calling fail, unlike the two failure
				// branches above.
				return ParseResult.FAILURE;
			}
		} else {
			return superResult;
		}
	}

}
