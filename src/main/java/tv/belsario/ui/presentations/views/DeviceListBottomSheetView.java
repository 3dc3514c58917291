package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

import tv.belsario.R;
import tv.belsario.repackaged.ScreenDevice;
import tv.belsario.utils.Logger;

/**
 * The component to show the device list within a bottom-sheet component.
 */
public class DeviceListBottomSheetView extends BottomSheetLayout {

    /**
     * Logging tag.
     */
    private static final String TAG = "DeviceListBottomSheet";

    /**
     * At most six and a half rows show when collapsed, with the last row half cut.
     */
    private static final float COLLAPSED_DEVICE_COUNT = 6.5f;

    /**
     * The header view of the bottom sheet
     */
    private View sheetHeader;

    /**
     * The device list component
     */
    private DeviceListView deviceListView;

    /**
     * The list view within device list
     */
    private ListView listView;

    /**
     * The header on top of device list
     */
    private View deviceListHeader;

    /**
     * Helper weight view just under the list view to fill in some space, to keep the help string align with bottom
     */
    private View counterWeightView;

    /**
     * The local device view of the device list
     */
    private View localDeviceView;

    /**
     * The help button of the device list
     */
    private View helpButton;

    /**
     * The dismiss button
     */
    private AppCompatImageView dismissButton;

    /**
     * The whole content container
     */
    private LinearLayoutCompat contentContainer;

    // Help button height to use instead of the measured one; -1 if not set
    private int helpButtonHeight = -1;

    /**
     * Resizes the list and the counter-weight view while the sheet slides.
     */
    private BottomSheetBehavior.BottomSheetCallback listResizeCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            // At rest the list shows up to the collapsed count of rows. The counter-weight takes
            // the remaining rows' height, capped by the space above the collapsed sheet. For
            // example, 10 rows of 100 px give a list of 650 and a weight of min(350, space).
            float collapsedDeviceCount = getCollapsedDeviceCount();
            int rootHeight = getRootViewHeight() - measureSheetHeight(collapsedDeviceCount);
            int expectedListHeight = (int) (Math.min(deviceListView.getListItemCount(), collapsedDeviceCount) * deviceListView.getListViewItemHeight());
            int expectedCounterWeight = Math.min((int) ((deviceListView.getListItemCount() - collapsedDeviceCount) * deviceListView.getListViewItemHeight()), rootHeight);
            int newWeightHeight = expectedCounterWeight;

            // Moving toward expanded shifts height from the weight to the list. With a weight of
            // 350 at offset 0.5, the weight becomes 175 and the list 825; at offset 1 the weight
            // reaches 0.
            if (slideOffset > 0) {
                newWeightHeight = Float.valueOf(expectedCounterWeight - newWeightHeight * slideOffset).intValue();
                expectedListHeight += (expectedCounterWeight - newWeightHeight);
            }

            listView.getLayoutParams().height = expectedListHeight;
            counterWeightView.getLayoutParams().height = newWeightHeight;
            // The heights were changed in place on the existing params, so both views need a new
            // layout pass.
            listView.requestLayout();
            counterWeightView.requestLayout();

            Logger.v(TAG, "onSlide: " + slideOffset + ", list = " + expectedListHeight + ", counter = " + newWeightHeight + ", availableSpace = " + rootHeight);
        }

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            String stateName = stateName(newState);
            Logger.d(TAG, String.format("onStateChanged: %s", stateName));

            // On each collapse, the peek height is measured again and the list sizes are reset.
            if (stateName.equals("COLLAPSED")) {
                refreshSheet();
            }
        }
    };

    /**
     * Standard constructor.
     *
     * @param context the context under which the component is adapted.
     */
    public DeviceListBottomSheetView(Context context) {
        this(context, null);
    }

    /**
     * Construct with context and attribute-set.
     *
     * @param context the associated context of this view.
     * @param attrs   the attribute-set to pass from XML.
     */
    public DeviceListBottomSheetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Construct with context, attribute-set and custom-styles.
     *
     * @param context  the associated context of this view.
     * @param attrs    the attribute-set to pass from XML.
     * @param defStyle other default-styles override.
     */
    public DeviceListBottomSheetView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The base setContentView is called directly because this class's override ignores it.
        // That call registers the insets receiver and runs this class's prepare().
        super.setContentView(R.layout.vzb_view_device_list_bottom_sheet);

        // Store references to UI components
        sheetHeader = getHeaderView();
        deviceListView = findViewById(R.id.device_list_view);
        deviceListHeader = deviceListView.getHeaderView();
        listView = deviceListView.getListView();
        listView.setDividerHeight(-1);

        localDeviceView = deviceListView.getLocalDeviceView();
        helpButton = deviceListView.getHelpButton();

        counterWeightView = findViewById(R.id.bottom_sheet_counter_weight_view);

        dismissButton = findViewById(R.id.vzb_content_dismiss);
        contentContainer = findViewById(R.id.vzb_bottom_sheet_content_container);

        initPeekHeight();
    }

    /**
     * Adds the sheet header, list header, expectedListItem rows, local device, help button,
     * dismiss button and bottom padding. Each part takes the larger of its laid-out and measured
     * height, so it works before first layout.
     */
    private int measureSheetHeight(float expectedListItem) {
        // Measure UI components to retrieve size data
        sheetHeader.measure(0, 0);
        deviceListHeader.measure(0, 0);
        localDeviceView.measure(0, 0);
        helpButton.measure(0, 0);
        dismissButton.measure(0, 0);

        int bottomSheetHeaderHeight = Math.max(sheetHeader.getHeight(), sheetHeader.getMeasuredHeight());
        int headerHeight = Math.max(deviceListHeader.getHeight(), deviceListHeader.getMeasuredHeight());
        int listViewHeight = (int) (deviceListView.getListViewItemHeight() * expectedListItem);
        int phoneViewHeight = Math.max(localDeviceView.getHeight(), localDeviceView.getMeasuredHeight());
        int helpButtonHeight = Math.max(helpButton.getHeight(), helpButton.getMeasuredHeight());
        int dismissImageHeight = Math.max(dismissButton.getHeight(), dismissButton.getMeasuredHeight());
        int bottomInset = contentContainer.getPaddingBottom();

        Logger.i(TAG, "bottomSheetHeaderHeight = " + bottomSheetHeaderHeight + ","
                + "headerHeight = " + headerHeight + ","
                + "listViewHeight = " + listViewHeight + ","
                + "phoneViewHeight = " + phoneViewHeight + ","
                + "helpButtonHeight = " + helpButtonHeight + ","
                + "mHelpButtonHeight = " + this.helpButtonHeight + ","
                + "dismissImageHeight = " + dismissImageHeight + ","
                + "bottomInset = " + bottomInset);

        // A help button height of -1 means the measured one is used.
        int totalHeight = bottomSheetHeaderHeight
                + headerHeight
                + listViewHeight
                + phoneViewHeight
                + (this.helpButtonHeight != -1 ? this.helpButtonHeight : helpButtonHeight)
                + dismissImageHeight
                + bottomInset;

        Logger.i(TAG, "Total Height = " + totalHeight);

        return totalHeight;
    }

    private String stateName(int state) {

        switch (state) {
            case BottomSheetBehavior.STATE_DRAGGING:
                return "DRAGGING";

            case BottomSheetBehavior.STATE_SETTLING:
                return "SETTLING";

            case BottomSheetBehavior.STATE_EXPANDED:
                return "EXPANDED";

            case BottomSheetBehavior.STATE_COLLAPSED:
                return "COLLAPSED";

            case BottomSheetBehavior.STATE_HIDDEN:
                return "HIDDEN";
        }

        return "UNKNOWN";
    }

    /**
     * With fewer devices than 6.5, the collapsed sheet fits all of them exactly.
     */
    private float getCollapsedDeviceCount() {
        return Math.min(deviceListView.getListItemCount(), COLLAPSED_DEVICE_COUNT);
    }

    /**
     * getHeight returns the last laid-out height, which is 0 before the first layout.
     */
    private int getRootViewHeight() {
        measure(0, 0);
        return getHeight();
    }

    private void refreshPeekHeight() {
        int totalHeight = measureSheetHeight(getCollapsedDeviceCount());

        // A total of 0 leaves the current peek height untouched.
        if (totalHeight != 0) {
            BottomSheetBehavior sheetBehavior = getBottomSheetBehavior();
            sheetBehavior.setPeekHeight(totalHeight);
        }

        Logger.d(TAG, "RefreshPeekHeight: " + totalHeight);
    }

    private void initPeekHeight() {
        // The callback is added before the first refresh so later slides resize the list.
        addCallback(listResizeCallback);

        Logger.i(TAG, "Refresh peek height");
        refreshPeekHeight();
    }

    /**
     * Collapses the bottom sheet after a short delay.
     */
    @Override
    public void prepare() {
        // Unlike the base, this sheet opens collapsed at the peek height.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }, 100);
    }

    /**
     * Show the given devices in the list and refresh the sheet.
     *
     * @param devices the devices to show.
     */
    public void setDevices(ArrayList<ScreenDevice> devices) {
        deviceListView.setDevices(devices);
        refreshSheet();
    }

    /**
     * Refresh the sheet when the insets change.
     */
    @Override
    protected void onInsetsChanged() {
        super.onInsetsChanged();
        refreshSheet();
    }

    /**
     * Get the internal device list component
     *
     * @return the underlying device list component.
     */
    public DeviceListView getDeviceListView() {
        return deviceListView;
    }

    /**
     * Refresh the sheet's layout by calling the inner callback pre-registered in this class.
     */
    public void refreshSheet() {
        refreshPeekHeight();

        int state = getBottomSheetBehavior().getState();
        if (state == BottomSheetBehavior.STATE_EXPANDED || state == BottomSheetBehavior.STATE_COLLAPSED) {
            // Replays a slide at 1 or 0 so list sizes match a settled state. Other states are
            // mid-motion and are handled by their own slide events.
            int slideOffset = (state == BottomSheetBehavior.STATE_EXPANDED) ? 1 : 0;

            listResizeCallback.onSlide(this, slideOffset);
        }
    }

    /**
     * Ignored; this view uses its own fixed layout.
     *
     * @param layoutResID ignored.
     */
    @Override
    public void setContentView(int layoutResID) {
        // Do nothing because we have a set layout.
    }

    /**
     * Overrides the measured help button height in measureSheetHeight. Pass -1 to return to the
     * measured value.
     */
    public void setHelpButtonHeight(int helpButtonHeight) {
        this.helpButtonHeight = helpButtonHeight;
    }
}
