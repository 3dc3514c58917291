/*
 * Turns in-process metrics broadcasts into analytics callbacks for registered listeners. The
 * constructor fills the supported-event and allowed-key lists, then registers a receiver with
 * LocalBroadcastManager. Each broadcast goes through onMetricsEvent, which parses the JSON payload
 * and maps the event name to a VZBAnalyticsEventType. It then strips every attribute not on the
 * allow list and passes the result to each listener. Listeners live in a copy-on-write set, so
 * they can be added or removed while a notification loop runs; enable and disable leave this flow
 * alone and switch the shared metrics object instead.
 */
package tv.belsario.api.analytics;

import static tv.belsario.api.analytics.BelsarioAnalyticsManager.VZBAnalyticsEventType.VZBAnalyticsEventTypeCardDismissed;
import static tv.belsario.api.analytics.BelsarioAnalyticsManager.VZBAnalyticsEventType.VZBAnalyticsEventTypeCastIconDeviceSelectionCardShown;
import static tv.belsario.api.analytics.BelsarioAnalyticsManager.VZBAnalyticsEventType.VZBAnalyticsEventTypeCastIntroductionCardShown;
import static tv.belsario.api.analytics.BelsarioAnalyticsManager.VZBAnalyticsEventType.VZBAnalyticsEventTypePlayOnPhoneSelected;
import static tv.belsario.api.analytics.BelsarioAnalyticsManager.VZBAnalyticsEventType.VZBAnalyticsEventTypePlayOnTVSelected;
import static tv.belsario.api.analytics.BelsarioAnalyticsManager.VZBAnalyticsEventType.VZBAnalyticsEventTypeScreenDeviceSelected;
import static tv.belsario.api.analytics.BelsarioAnalyticsManager.VZBAnalyticsEventType.VZBAnalyticsEventTypeSmartInstallCardShown;
import static tv.belsario.api.analytics.BelsarioAnalyticsManager.VZBAnalyticsEventType.VZBAnalyticsEventTypeSmartNotificationDeviceSelectionCardShown;
import static tv.belsario.api.analytics.BelsarioAnalyticsManager.VZBAnalyticsEventType.VZBAnalyticsEventTypeSmartPlayDeviceSelectionCardShown;
import static tv.belsario.api.analytics.BelsarioAnalyticsManager.VZBAnalyticsEventType.VZBAnalyticsEventTypeUnsupported;
import static tv.belsario.metrics.MetricsEvent.CARD_DISMISSED;
import static tv.belsario.metrics.MetricsEvent.CAST_INTRODUCTION_CARD_SHOWN;
import static tv.belsario.metrics.MetricsEvent.DEVICE_SELECTED;
import static tv.belsario.metrics.MetricsEvent.DEVICE_SELECTION_CARD_SHOWN;
import static tv.belsario.metrics.MetricsEvent.SMART_INSTALL_CARD_SHOWN;
import static tv.belsario.metrics.MetricsProperties.Key.CARD_NAME;
import static tv.belsario.metrics.MetricsProperties.Key.INSTALLABLE_SCREEN_DEVICES_LIST;
import static tv.belsario.metrics.MetricsProperties.Key.IS_FROM_SMARTNOTIFICATION;
import static tv.belsario.metrics.MetricsProperties.Key.SCREEN_DEVICE_ID;
import static tv.belsario.metrics.MetricsProperties.Key.SCREEN_DEVICE_TYPE;
import static tv.belsario.metrics.MetricsProperties.Key.SCREEN_FRIENDLY_NAME;
import static tv.belsario.metrics.MetricsProperties.Key.SCREEN_MANUFACTURER;
import static tv.belsario.metrics.MetricsProperties.Key.SCREEN_MODEL_NAME;
import static tv.belsario.metrics.MetricsProperties.Key.SCREEN_MODEL_NUMBER;
import static tv.belsario.metrics.MetricsProperties.Key.SDK_ENTRY_POINT;
import static tv.belsario.metrics.MetricsProperties.Key.USER_ACTION;
import static tv.belsario.metrics.MetricsProperties.Key.VIDEO_ID;
import static tv.belsario.metrics.MetricsProperties.Key.VIDEO_IS_LIVE;
import static tv.belsario.metrics.MetricsProperties.Key.VIDEO_TITLE;
import static tv.belsario.repackaged.ApiEntryPoints.EntryPoint.CAST_ICON;
import static tv.belsario.repackaged.ApiEntryPoints.EntryPoint.SMART_PLAY;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.metrics.BelsarioMetricsProvider;
import tv.belsario.utils.Logger;

/**
 * This class is a wrapper for events coming from MetricsEvents
 * and applies attribute level filtering
 * 
 */
public class BelsarioAnalyticsManager {

	private static final String logTag = BelsarioAnalyticsManager.class.getSimpleName();

	private List<MetricsEvent> supportedEvents;
	private List<MetricsProperties.Key> allowedPropertyKeys;
	/**
	 * Created during field initialization, before the constructor body runs, so it already exists
	 * when registerMetricsReceiver hands it to LocalBroadcastManager.
	 */
	private BroadcastReceiver metricsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			onMetricsEvent(intent);

		}
	};
	/**
	 * Iteration works on a snapshot, so a listener that removes itself inside onAnalyticsEvent
	 * does not disturb the current loop. Adding the same listener twice keeps one entry.
	 */
	public CopyOnWriteArraySet<BelsarioAnalyticsListener> mAnalyticsEventListeners = new CopyOnWriteArraySet<BelsarioAnalyticsListener>();
	private Context context;

	public enum VZBAnalyticsEventType {
		VZBAnalyticsEventTypeCastIntroductionCardShown,
		VZBAnalyticsEventTypeSmartInstallCardShown,
		VZBAnalyticsEventTypeCastIconDeviceSelectionCardShown,
		VZBAnalyticsEventTypeSmartPlayDeviceSelectionCardShown,
		VZBAnalyticsEventTypeSmartNotificationDeviceSelectionCardShown,
		VZBAnalyticsEventTypeScreenDeviceSelected,
		VZBAnalyticsEventTypePlayOnPhoneSelected,
		VZBAnalyticsEventTypePlayOnTVSelected,
		VZBAnalyticsEventTypeCardDismissed,
		VZBAnalyticsEventTypeUnsupported
	}
	public BelsarioAnalyticsManager(Context context) {
		// Both lists must be filled before the receiver is registered, because onMetricsEvent
		// reads them as soon as a broadcast arrives.
		initSupportedEvents();
		initAllowedPropertyKeys();
		registerMetricsReceiver(context);
	}

	// Private Interface

	// Filters the payload as per the supported/allowed properties
	private JSONObject filterAttributes(JSONObject json) throws JSONException {
		// this needs to be a deep copy of the original attributes object
		String jsonClone = json.toString();
		// Keys are read from the original object while removals go to the copy, so the loop never
		// removes from the object it is iterating. Example: {EVENT: DEVICE_SELECTED,
		// SDK_ENTRY_POINT: CAST_ICON, SCREEN_DEVICE_ID: x} comes out as {SCREEN_DEVICE_ID: x},
		// because neither EVENT nor SDK_ENTRY_POINT is an allowed key.
		JSONObject disallowedPropsRemovedJson = new JSONObject(jsonClone);
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			boolean removed = true;
			// if these are not part of allowed property keys, then remove from payload
			for (MetricsProperties.Key allowedKey : allowedPropertyKeys) {
				if (allowedKey.name().equals(key)) {
					removed = false;
					break;
				}
			}
			if (removed) {
				disallowedPropsRemovedJson.remove(key);
			}

		}
		return disallowedPropsRemovedJson;
	}

	private VZBAnalyticsEventType toAnalyticsEventType(MetricsEvent event, JSONObject data) {
		VZBAnalyticsEventType eType = VZBAnalyticsEventTypeUnsupported;
		// Both smart-install variants collapse to one analytics type. Device-selection cards are
		// split further by payload in getDeviceSelectionEventType. Event values not listed keep
		// the Unsupported default.
		switch (event) {
		case CAST_INTRODUCTION_CARD_SHOWN:
			eType = VZBAnalyticsEventTypeCastIntroductionCardShown;
			break;
		case SMART_INSTALL_CARD_SHOWN:
		case MULTI_DEVICE_SMART_INSTALL_CARD_SHOWN:
			eType = VZBAnalyticsEventTypeSmartInstallCardShown;
			break;
		case DEVICE_SELECTION_CARD_SHOWN:
			eType =  getDeviceSelectionEventType(data);
			break;
		case DEVICE_SELECTED:
			eType = VZBAnalyticsEventTypeScreenDeviceSelected;
			break;
		case NEW_MOBILE_VIEW:
			eType = VZBAnalyticsEventTypePlayOnPhoneSelected;
			break;
		case NEW_TV_VIEW:
			eType = VZBAnalyticsEventTypePlayOnTVSelected;
			break;
		case CARD_DISMISSED:
			eType = VZBAnalyticsEventTypeCardDismissed;
		default:
			break;
		}
		return eType;
	}

	private void initAllowedPropertyKeys() {
		// Properties not in this list are removed from the payload.
		allowedPropertyKeys = new ArrayList<>();
		allowedPropertyKeys.add(IS_FROM_SMARTNOTIFICATION);
		allowedPropertyKeys.add(SCREEN_DEVICE_TYPE);
		allowedPropertyKeys.add(SCREEN_DEVICE_ID);
		allowedPropertyKeys.add(SCREEN_FRIENDLY_NAME);
		allowedPropertyKeys.add(SCREEN_MODEL_NAME);
		allowedPropertyKeys.add(SCREEN_MODEL_NUMBER);
		allowedPropertyKeys.add(SCREEN_MANUFACTURER);
		allowedPropertyKeys.add(INSTALLABLE_SCREEN_DEVICES_LIST);
		allowedPropertyKeys.add(VIDEO_ID);
		allowedPropertyKeys.add(VIDEO_TITLE);
		allowedPropertyKeys.add(VIDEO_IS_LIVE);
		allowedPropertyKeys.add(CARD_NAME);
		allowedPropertyKeys.add(USER_ACTION);
	}

	private void registerMetricsReceiver(Context context) {
		IntentFilter filter = new IntentFilter();
		// Only broadcasts with this action, sent through LocalBroadcastManager in the same
		// process, reach metricsReceiver. The payload itself is read from an extra in
		// onMetricsEvent.
		filter.addAction("tv.belsario.METRICS_EVENT_NOTIFICATION");
		LocalBroadcastManager.getInstance(context).registerReceiver(metricsReceiver, filter);
	}

	private void notifyListeners(VZBAnalyticsEventType eventType, JSONObject data) {
		for (BelsarioAnalyticsListener listener : mAnalyticsEventListeners) {
			// A CopyOnWriteArraySet can hold a null entry, so null listeners are skipped rather
			// than called.
			if (listener != null) {
				Logger.i(logTag, "Notifying listener = " + listener + " with eventType = " + eventType + "\n" + " Attrributes = " + (data == null?"":data.toString()));
				listener.onAnalyticsEvent(eventType, data);
			}
		}
	}

	private VZBAnalyticsEventType getDeviceSelectionEventType(JSONObject data) {
		// Starting from the cast-icon type means a missing or unrecognised entry point still
		// yields that type. optString returns an empty string for a missing key, which matches
		// neither name. With entry point SMART_PLAY, IS_FROM_SMARTNOTIFICATION true gives the
		// smart-notification type. False or absent gives the smart-play type, since optBoolean
		// defaults to false.
		VZBAnalyticsEventType eventType = VZBAnalyticsEventTypeCastIconDeviceSelectionCardShown;
		String entryPoint = data.optString(SDK_ENTRY_POINT.name());
		if (entryPoint != null) {
			if (entryPoint.equals(CAST_ICON.name())) {
				eventType = VZBAnalyticsEventTypeCastIconDeviceSelectionCardShown;
			} else if (entryPoint.equals(SMART_PLAY.name())) {
				boolean smartNotification = data.optBoolean(IS_FROM_SMARTNOTIFICATION.name());
				eventType = smartNotification ? VZBAnalyticsEventTypeSmartNotificationDeviceSelectionCardShown : 
					VZBAnalyticsEventTypeSmartPlayDeviceSelectionCardShown;
			}
		}

		return eventType;
	}

	private void initSupportedEvents() {
		// Define events that must be notified to listeners
		supportedEvents = new ArrayList<MetricsEvent>();
		supportedEvents.add(CAST_INTRODUCTION_CARD_SHOWN);
		supportedEvents.add(SMART_INSTALL_CARD_SHOWN);
		supportedEvents.add(MetricsEvent.MULTI_DEVICE_SMART_INSTALL_CARD_SHOWN);
		supportedEvents.add(DEVICE_SELECTION_CARD_SHOWN);
		supportedEvents.add(DEVICE_SELECTED);
		supportedEvents.add(MetricsEvent.NEW_MOBILE_VIEW);
		supportedEvents.add(MetricsEvent.NEW_TV_VIEW);
		supportedEvents.add(CARD_DISMISSED);
	}

	// Public Interface
	public void addAnalyticsListener(BelsarioAnalyticsListener listener){
		mAnalyticsEventListeners.add(listener);
	}
	
	public void disable() {
		Logger.i(logTag, "Disable all events");
		// Both switches act on the shared metrics object from the provider singleton, not on this
		// manager's listener set, which stays as it is.
		BelsarioMetricsProvider.INSTANCE.getBelsarioMetrics().disable();
	}

	public void enable() {
		Logger.i(logTag, "Enable all events");
		BelsarioMetricsProvider.INSTANCE.getBelsarioMetrics().enable();
	}

	public void onMetricsEvent(Intent intent) {
		/*
 		 * 1. Extract Metrics payload
 		 * 2. Map it to a VZBAnalyticsEventType and filter the payload attributes
 		 * 3. Notify the listeners
 		 */
		if (intent != null && intent.getExtras() != null
				&& intent.getExtras().containsKey("tv.belsario.EXTRA.METRICS_EVENT")) {
			try {
				// Parse Payload
				JSONObject attributes = null;
				String data = intent.getExtras().getString("tv.belsario.EXTRA.METRICS_EVENT");
				if (data != null) {
					// A malformed payload throws JSONException here and is logged by the catch
					// below, so no listener is called for it.
					attributes = new JSONObject(data);
					// Notify
					String eventName = attributes.optString("EVENT");
					Logger.i(logTag, "Received event = " + eventName);
					for (MetricsEvent event : supportedEvents) {
						if (event.name().equals(eventName)) {
							// Mapping has to run on the unfiltered attributes, because
							// getDeviceSelectionEventType reads SDK_ENTRY_POINT and
							// filterAttributes would strip it.
							VZBAnalyticsEventType eventType = toAnalyticsEventType(event, attributes);
							if (eventType != VZBAnalyticsEventTypeUnsupported) {
								notifyListeners(eventType, filterAttributes(attributes));
							}
							// Returning on the first name match means each broadcast notifies
							// listeners at most once.
							return;
						}
					}
					Logger.v(logTag, "Ignore notifying event=" + eventName);
				}
			} catch (JSONException e) {
				Logger.e(logTag, "ERROR when notifying metrics event : ", e);
			}
		}

	}
	public void removeAnalyticsListener(BelsarioAnalyticsListener listener){
		// Removing a listener that was never added does nothing.
		mAnalyticsEventListeners.remove(listener);
	}
	
}
