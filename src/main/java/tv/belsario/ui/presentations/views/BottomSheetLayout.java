package tv.belsario.ui.presentations.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.R;
import tv.belsario.repackaged.InsetsCache;
import tv.belsario.utils.Logger;

/**
 * A layout that shows its content inside a bottom sheet over a dimmer layer.
 */
public class BottomSheetLayout extends ListenableFrameLayout {

    /**
     * Logging tag.
     */
    private final String tag = "BottomSheetLayout";

    /**
     * List of callbacks stored in this component
     */
    private final List<BottomSheetBehavior.BottomSheetCallback> callbacks = new ArrayList<>();

    /**
     * The blur layer.
     */
    private BlurLayer blurLayer;

    /**
     * The dimmer layer.
     */
    private DimmerLayer dimmer;

    /**
     * The draggable indicator.
     */
    private DraggableIdentificationView indicator;

    /**
     * The header for bottom sheet.
     */
    private View header;

    /**
     * The contained bottom-sheet behaviour.
     */
    private BottomSheetBehavior behavior;

    /**
     * A broadcast receiver to forward the insets change action.
     */
    private BroadcastReceiver insetsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(tag, "onReceive: " + intent.getAction() + " - " + intent.getExtras());

            // Cached insets are applied to the content container first, so onInsetsChanged, which
            // is empty here and overridable, always runs against the updated container.
            applyCachedInsets();
            onInsetsChanged();
        }
    };

    /**
     * A inner bottom sheet callback function call to handle changes and relay to elements owned by bottom sheet.
     */
    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            // The dimmer follows the sheet's position. Only offsets below collapsed fade it.
            setDimmerLayerAlphaWithOffset(slideOffset);
            indicator.refreshBlur();
            // The layout's own views are updated before subscribers hear about the slide through
            // dispatchSlide.
            blurLayer.enableSourceCapture();
            dispatchSlide(bottomSheet, slideOffset);
        }

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {

            Logger.v(tag, "onStateChanged => newState = " + newState);

            // Registered callbacks see every state change, including HIDDEN, before the listener
            // is triggered.
            dispatchStateChanged(bottomSheet, newState);

            // Any way of reaching HIDDEN counts as the trigger, whether by dragging down or by the
            // dimmer tap that sets HIDDEN.
            if (BottomSheetBehavior.STATE_HIDDEN == newState) {
                Listener listener = getListener();

                if (listener != null) {
                    listener.onTriggered();
                }
            }
        }
    };

    /**
     * Standard constructor.
     *
     * @param context the associated context of this view.
     */
    public BottomSheetLayout(Context context) {
        this(context, null);
    }

    /**
     * Construct with context and attribute-set.
     *
     * @param context the associated context of this view.
     * @param attrs   the attribute-set to pass from XML.
     */
    public BottomSheetLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Construct with context, attribute-set and custom-styles.
     *
     * @param context  the associated context of this view.
     * @param attrs    the attribute-set to pass from XML.
     * @param defStyle other default-styles override.
     */
    public BottomSheetLayout(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The layout must be inflated before the findViewById lookups below, which all resolve
        // into it.
        inflate(context, R.layout.vzb_bottom_sheet_layout, this);

        dimmer = findViewById(R.id.vzb_bottom_sheet_dimmer_layer);
        dimmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping outside the sheet hides it. The resulting HIDDEN state then fires the
                // listener through onStateChanged.
                behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        header = findViewById(R.id.vzb_bottom_sheet_header);
        indicator = findViewById(R.id.vzb_bottom_sheet_draggable_indicator);
        blurLayer = findViewById(R.id.vzb_bottom_sheet_content_blur_layer);

        setupContentOutline();
        // This sets behavior, which the dimmer click relies on, and leaves the sheet HIDDEN until
        // prepare() moves it.
        setupBottomSheet();
    }

    /**
     * Relay the onState changed notification.
     *
     * @param bottomSheet Target view
     * @param newState    new state value
     */
    private void dispatchStateChanged(View bottomSheet, int newState) {
        // Callbacks run in registration order. Adding or removing one from inside a callback would
        // throw ConcurrentModificationException during this for-each.
        for (BottomSheetBehavior.BottomSheetCallback callback : callbacks) {
            callback.onStateChanged(bottomSheet, newState);
        }
    }

    /**
     * Relay the slide notification.
     *
     * @param bottomSheet Target view
     * @param slideOffset new slide offset ratio to it's collapsed state
     */
    private void dispatchSlide(View bottomSheet, float slideOffset) {
        for (BottomSheetBehavior.BottomSheetCallback callback : callbacks) {
            callback.onSlide(bottomSheet, slideOffset);
        }
    }

    /**
     * Registers for local INSETS_CHANGED broadcasts. It unregisters first, so repeated
     * setContentView calls leave a single registration rather than duplicates.
     */
    private void registerInsetsReceiver() {
        Logger.d(tag, "setContentView: Unregistering receiver first");
        unregisterInsetsReceiver();

        Logger.d(tag, "setContentView: Registering receiver for insets changed event");
        IntentFilter filter = new IntentFilter("tv.belsario.action.INSETS_CHANGED");
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(insetsReceiver, filter);
        }
    }

    /**
     * To deregister insets change receiver from LocalBroadCast.
     */
    private void unregisterInsetsReceiver() {
        if (getContext() != null) {
            // Unregistering a receiver that is not registered does nothing, so this is called
            // without checking.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(insetsReceiver);
        }
    }

    /**
     * Apply the cached insets, if any, to the content container.
     */
    private void applyCachedInsets() {

        ViewGroup contentContainer = findViewById(R.id.vzb_bottom_sheet_content_container);
        // Nothing is applied when no insets have been cached yet or the content container is
        // absent.
        if (InsetsCache.getCachedInsets() != null && contentContainer != null) {
            Logger.d(tag, "onViewCreated: Applying cached insets: " + InsetsCache.getCachedInsets());
            InsetsCache.applyInsets(
                    contentContainer,
                    0,
                    0,
                    0,
                    0,
                    false,
                    false,
                    false,
                    true,
                    false
            );
        }
    }

    /**
     * Clip the content view to an outline with rounded top corners.
     */
    private void setupContentOutline() {

        View contentView = findViewById(R.id.vzb_bottom_sheet_content);

        contentView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The rectangle extends 35 px below the view, so the bottom corners fall outside
                // and only the top ones are rounded. For example, a 400 px tall view gets a rect
                // from 0 to 435 with a 35 px radius.
                outline.setRoundRect(0, 0, view.getWidth(),
                        (int) (
                                view.getHeight() + 35.0F
                        )
                        , 35.0F);
            }
        });

        // Without clipping, the outline would shape only the shadow, and children would draw over
        // the rounded corners.
        contentView.setClipToOutline(true);
    }

    /**
     * Initialize the option related with bottom-sheet behavior.
     */
    private void setupBottomSheet() {
        View bottomSheet = findViewById(R.id.vzb_bottom_sheet_bottom_sheet);
        // from() throws IllegalArgumentException unless the view's parent is a CoordinatorLayout
        // and the view carries a BottomSheetBehavior.
        behavior = BottomSheetBehavior.from(bottomSheet);
        // setBottomSheetCallback replaces any earlier callback. Other observers must go through
        // addCallback.
        behavior.setBottomSheetCallback(sheetCallback);
        behavior.setHideable(true);
        behavior.setSkipCollapsed(false);
        // setHideable(true) has to precede this, since the behavior refuses the HIDDEN state on a
        // non-hideable sheet.
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Call by sheet callback, sync dimmer layer's alpha value proportional to bottom sheet's position.
     *
     * @param slideOffset slide offset ratio to it's collapsed state.
     */
    private void setDimmerLayerAlphaWithOffset(float slideOffset) {
        // Slide down only
        float alphaMax = dimmer.getAlphaMax();
        // Offsets from 0 (collapsed) to 1 (expanded) keep full alpha. Offsets from 0 down to -1
        // (hidden) scale it linearly. For example, alphaMax 0.6 at offset -0.5 gives 0.3.
        float currentAlpha = alphaMax;
        if (slideOffset < 0) {
            currentAlpha = alphaMax * (1 + slideOffset);
        }
        dimmer.setAlpha(currentAlpha);
    }

    /**
     * Expands the bottom sheet after a short delay.
     */
    @Override
    public void prepare() {
        // The state change is posted 100 ms later instead of being applied now. Subclasses
        // override this to choose a different target state.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }, 100);
    }

    /**
     * When insets change event received, inherited sub-class can have overrided behavior if necessary.
     */
    protected void onInsetsChanged() {

    }

    /**
     * Register a callback that receives the bottom sheet's slide and state events.
     *
     * @param callback the callback to add.
     */
    public void addCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        // There is no duplicate check, so a callback added twice receives every event twice.
        callbacks.add(callback);
    }

    /**
     * Un-register callbacks that no longer important.
     *
     * @param callback the target callback to remove.
     */
    public void removeCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        // Removes only one occurrence of the callback. Removing one that was never added does
        // nothing.
        callbacks.remove(callback);
    }

    /**
     * Get the contained bottom-sheet behavior object.
     *
     * @return the contained bottom sheet behavior object.
     */
    public BottomSheetBehavior getBottomSheetBehavior() {
        return behavior;
    }

    /**
     * Get the header layout within bottom sheet.
     *
     * @return the view object representing the header of bottom-sheet dialog.
     */
    public View getHeaderView() {
        return header;
    }

    /**
     * If detached from window, remember to unregister notification observers also.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.d(tag, "onDetachedFromWindow, unregistering receiver");
        // Only setContentView registers the receiver, so a later reattach does not restore it by
        // itself.
        unregisterInsetsReceiver();
    }

    /**
     * Attach original custom content-view with a start of prepare action.
     *
     * @param layoutResID the layout-id to attach to the bottom sheet.
     */
    @Override
    public void setContentView(int layoutResID) {
        // Set content container view
        View contentView = View.inflate(getContext(), layoutResID, null);
        ViewGroup contentContainer = findViewById(R.id.vzb_bottom_sheet_content_container);
        // The content is appended, not swapped. A second call adds another view beside the first.
        contentContainer.addView(contentView);

        // Apply cached insets
        applyCachedInsets();

        registerInsetsReceiver();

        // Runs after the receiver is registered. In this class it expands the sheet; subclasses
        // may pick another state.
        prepare();
    }
}
