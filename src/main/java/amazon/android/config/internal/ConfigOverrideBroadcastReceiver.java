/*
 * Lets config overrides be set, removed, cleared or listed by broadcast. register listens for the
 * INTENT_COMMAND action. onReceive checks the intent extras in a fixed priority order and edits
 * the SharedPreferences from the supplier. Each change is committed synchronously and then every
 * stored override is logged. The supplier is memoized, so the preferences are fetched once, on
 * first use.
 */
package amazon.android.config.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import com.amazon.avod.util.DLog;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Receives config override intents and stores the overrides in SharedPreferences.
 */
public class ConfigOverrideBroadcastReceiver extends BroadcastReceiver {
    /**
     * Broadcast action the receiver is registered for; the constants below name the string extras
     * read in onReceive and the accepted values of the action extra.
     */
    public static final String INTENT_COMMAND = "avodoverrideconfig";
    public static final String INTENT_EXTRA_ACTION = "action";
    public static final String INTENT_EXTRA_KEY = "key";
    public static final String INTENT_EXTRA_VALUE = "value";
    public static final String INTENT_EXTRA_REMOVE = "remove";
    public static final String INTENT_ACTION_PRINT_COMMAND = "print";
    public static final String INTENT_ACTION_CLEAR_COMMAND = "clear";

    private final Supplier<SharedPreferences> mOverrideSupplier;

    public ConfigOverrideBroadcastReceiver(@Nonnull Supplier<SharedPreferences> overrideSupplier) {
        mOverrideSupplier = Suppliers.memoize(overrideSupplier);
    }
    public void register(@Nonnull final Context context) {
        IntentFilter intentFilter = new IntentFilter(INTENT_COMMAND);
        // Registered as exported, so broadcasts sent from outside the app, like the --es command
        // form shown in the error logs, reach it.
        ContextCompat.registerReceiver(context, this, intentFilter, ContextCompat.RECEIVER_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String key = intent.getStringExtra(INTENT_EXTRA_KEY);
        final String value = intent.getStringExtra(INTENT_EXTRA_VALUE);
        // A key with a value wins over every other extra; if only one of the two is given, the
        // intent falls through to the remove and action checks.
        if (key != null && value != null) {
            putConfig(key, value);
            printOverrides();
            return;
        }
        final String remove = intent.getStringExtra(INTENT_EXTRA_REMOVE);
        if (remove != null) {
            deleteConfig(remove);
            printOverrides();
            return;
        }
        final String action = intent.getStringExtra(INTENT_EXTRA_ACTION);
        // With no action extra the intent does nothing; an unknown action logs the accepted forms
        // instead.
        if (action != null) {
            switch (action) {
                case INTENT_ACTION_CLEAR_COMMAND:
                    clear();
                    printOverrides();
                    break;
                case INTENT_ACTION_PRINT_COMMAND:
                    printOverrides();
                    break;
                default:
                    DLog.errorf("ConfigOverride intent action unrecognized. Acceptable action commands are \"" + INTENT_ACTION_PRINT_COMMAND + "\" and \"" + INTENT_ACTION_CLEAR_COMMAND + "\"");
                    DLog.errorf("ConfigOverride " + "Acceptable key action is " + "--es" + " " + INTENT_EXTRA_KEY + " {key} --es value {value}");
                    DLog.errorf("ConfigOverride " + "Acceptable remove action is " + "--es" + " " + INTENT_EXTRA_REMOVE + " {key}");
            }
        }
    }

    private void printOverrides() {
        final Map<String, ?> allValues = mOverrideSupplier.get().getAll();
        DLog.errorf("------------------------ ConfigOverride Printing all config overrides ------------------------");
        for (Map.Entry<String, ?> entry : allValues.entrySet()) {
            DLog.errorf("ConfigOverride key: %s value: %s", entry.getKey(), entry.getValue());
        }
        DLog.errorf("------------------------ ConfigOverride Done printing all config overrides ------------------------");
    }

    private void putConfig(final String key, final String value) {
        DLog.errorf("ConfigOverride adding override for key=%s, value=%s", key, value);
        // commit writes synchronously, so the printOverrides call right after it already lists the
        // new entry.
        mOverrideSupplier.get().edit()
                .putString(key, value)
                .commit();
    }

    private void clear() {
        DLog.errorf("ConfigOverride removing all overrides");
        // clear empties the whole preferences file from the supplier, not only keys that were
        // added through this receiver.
        mOverrideSupplier.get().edit().clear().commit();

    }

    private void deleteConfig(final String key) {
        DLog.errorf("ConfigOverride removing override for key=%s", key);
        mOverrideSupplier.get().edit()
                .remove(key)
                .commit();
    }
}
