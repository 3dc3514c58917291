/*
 * Keeps its visibility and icon in step with the SDK. While attached, it listens for local
 * broadcasts about the SDK mode and the selected device and redraws on each one. A tap finds the
 * hosting Activity through the context chain and asks the layout holder's entry point manager to
 * start the cast-icon flow. refresh reads BelsarioContext and InstanceHolder every time and holds
 * no state of its own.
 */
package tv.belsario.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import tv.belsario.R;
import tv.belsario.repackaged.InstanceHolder;
import tv.belsario.repackaged.UiConfigRegistry;
import tv.belsario.utils.Logger;

/**
 * The cast ("remote") button an app puts in its toolbar. A tap starts the cast-icon flow (device
 * selection, or the remote of the connected screen) in the hosting Activity. It is shown only
 * while the SDK is active, and its icon tells whether a screen is connected.
 */
public class RemoteButton extends ImageButton {

    private static final String LOG_TAG = "VZBSDK_RemoteButton";

    /**
     * Every registered action triggers the same full refresh; the intent's contents are never
     * read.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    public RemoteButton(Context context) {
        this(context, null);
    }

    public RemoteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clearing the background leaves only the icon drawable.
        setBackground(null);
        setContentDescription("Cast");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRemoteButtonClicked();
            }
        });
        // Sets the first state straight away, so the button is correct even before it is attached.
        refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter("tv.belsario.action.SDK_MODE_CHANGED");
        filter.addAction("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED");
        // Registers with the application context's manager, the same one that onDetachedFromWindow
        // unregisters from.
        LocalBroadcastManager.getInstance(getContext().getApplicationContext()).registerReceiver(stateReceiver, filter);
        // Refreshes again because broadcasts sent while the button was detached were not received.
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(getContext().getApplicationContext()).unregisterReceiver(stateReceiver);
        super.onDetachedFromWindow();
    }

    private void refresh() {
        boolean active = BelsarioContext.getInstance().isActive();
        // Uses GONE rather than INVISIBLE, so an inactive SDK leaves no gap in the layout.
        setVisibility(active ? VISIBLE : GONE);
        if (active) {
            boolean connected = InstanceHolder.getInstance().getScreenConnectedDevice() != null;
            setImageResource(connected ? R.drawable.vzb_ic_media_route_on_mono_dark : R.drawable.vzb_ic_media_route_off_mono_dark);
        }
    }

    private void onRemoteButtonClicked() {
        Activity activity = findActivity(getContext());
        if (activity == null) {
            Logger.w(LOG_TAG, "Remote button is not hosted in an Activity");
            return;
        }
        // Checked again at tap time, because the SDK may have gone inactive since the last
        // refresh.
        if (!BelsarioContext.getInstance().isActive()) {
            Logger.w(LOG_TAG, "Remote button tapped while SDK is inactive");
            return;
        }
        UiConfigRegistry.getLayoutHolder().createEntryPointManager().startCastIcon(activity);
    }

    private static Activity findActivity(Context context) {
        Context c = context;
        // Unwraps wrappers such as a ContextThemeWrapper. An application context ends in a base
        // that is not a wrapper, so the loop returns null.
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }
}
