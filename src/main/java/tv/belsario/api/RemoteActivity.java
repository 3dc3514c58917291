/*
 * Connects the SDK's card stack to the Android lifecycle. onResume registers this activity with
 * the UiConfigRegistry defaults and then, if the intent asks for it, runs the queued transactions.
 * Back presses go entirely to the registry. onNewIntent swaps in the newest intent so that a
 * reused activity still sees the pending flag. Registered views get key events before normal
 * dispatch, newest first.
 */
package tv.belsario.api;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.R;
import tv.belsario.repackaged.UiConfigRegistry;
import tv.belsario.utils.Logger;

/**
 * The SDK's own activity: hosts the stack of cards (device selection, player card, install and
 * help cards) in its fragment container. The card stack starts it with EXTRA_PENDING_TRANSACTION
 * when a card was queued while no RemoteActivity was running; the queued cards are shown once it
 * is in front. Views that want the hardware keys (the volume slider) register here.
 */
public class RemoteActivity extends AppCompatActivity {

    private static final String LOG_TAG = "RemoteActivity";

    public static final String EXTRA_SOURCE = "tv.belsario.api.RemoteActivity.EXTRA_SOURCE";
    public static final String EXTRA_PENDING_TRANSACTION = "tv.belsario.api.RemoteActivity.EXTRA_PENDING_TRANSACTION";

    private final List<View> keyEventListeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container is built in code and given this id, so fragment transactions aimed at it
        // find a host without a layout file.
        container.setId(R.id.vzb_fragment_container);
        setContentView(container);
        Logger.d(LOG_TAG, "Created from " + getIntent().getStringExtra(EXTRA_SOURCE));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in the following onResume would still return the first
        // intent and miss a new pending-transaction flag.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered before the pending transactions run, so they have this activity to act on.
        UiConfigRegistry.getDefaults().setActivity(this);
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra(EXTRA_PENDING_TRANSACTION, false)) {
            // Run once: the queued cards are shown now, a later resume must not replay them.
            intent.removeExtra(EXTRA_PENDING_TRANSACTION);
            UiConfigRegistry.getDefaults().runPendingTransactions();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity closes only if the registry's handling closes it.
        UiConfigRegistry.getDefaults().onBackPressed();
    }

    public void registerKeyEventListener(View listener) {
        // Null and already-registered views are ignored; a view stays in the list until it is
        // unregistered.
        if (listener != null && !keyEventListeners.contains(listener)) {
            keyEventListeners.add(listener);
        }
    }

    public void unregisterKeyEventLister(View listener) {
        keyEventListeners.remove(listener);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The most recently registered view gets the key first.
        for (int i = keyEventListeners.size() - 1; i >= 0; i--) {
            if (keyEventListeners.get(i).dispatchKeyEvent(event)) {
                return true;
            }
        }
        // Falls back to normal dispatch when no registered view consumed the key.
        return super.dispatchKeyEvent(event);
    }
}
