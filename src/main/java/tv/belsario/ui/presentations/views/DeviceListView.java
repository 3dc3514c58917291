/*
 * A themed, composite device picker that inflates a fixed layout and shows an optional header with
 * title and subtitle, a row for the local phone, a list of devices and a help button. The
 * constructor reads style attributes into fields first, then builds the local-device row and
 * applies the padding and divider settings from those fields. After that it creates the list
 * adapter. Taps on a list row or on the phone row go through isAlreadySelected, which checks the
 * current device held by InstanceHolder. The DeviceClickListener is told only when the tapped
 * device is not already the current one. Hosts fill the list through setDevices and adjust the
 * header, dividers and phone row through the setters.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.widget.TextViewCompat;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.repackaged.AdapterFactory;
import tv.belsario.repackaged.ScreenDevice;
import tv.belsario.repackaged.DeviceListAdapter;
import tv.belsario.repackaged.DeviceListItemView;
import tv.belsario.repackaged.InstanceHolder;
import tv.belsario.repackaged.ListViewStyler;
import tv.belsario.utils.Logger;

public class DeviceListView extends RelativeLayout {
  private static final String TAG = "DeviceListView";

  private BelsarioTextView titleView;
  private BelsarioTextView subTitleView;

  private View headerView;
  private View headerTextView;
  private View headerDivider;
  /**
   * Keeps the styled value so showDividers can restore it after hideDividers. It stays false when
   * the attribute is absent.
   */
  private boolean headerDividerEnabled;
  private View footerDivider;
  private boolean footerDividerEnabled;

  private ViewGroup phoneContainer;
  private DeviceListItemView localDeviceView;
  private ListView listView;
  private DeviceListAdapter deviceAdapter;

  private boolean showDeviceDivider;
  /**
   * Used only when showDeviceDivider is true. It stays 0 when unset, and a ColorDrawable built
   * from 0 is fully transparent.
   */
  private int dividerColor;

  private Button helpButton;

  // Header spacing
  private float headerPadding;
  private float subTitleHorizontalPadding;
  private float subTitleTopPadding;

  /**
   * Every padding field holds a pixel value from getDimension and stays 0 when its attribute is
   * absent. The constructor truncates it to int when applying it, so 12.7f becomes 12 px.
   */
  private float headerDividerPadding;
  private float footerDividerPadding;
  private float helpButtonHorizontalPadding;

  /**
   * Both styles are theme resource ids, left at 0 when unset. They are wrapped in a
   * ContextThemeWrapper to style a DeviceListItemView.
   */
  private int deviceRowStyle;
  private int localDeviceRowStyle;

  /**
   * Called with the tapped list device or with the local device. It is never called for the device
   * that is already current.
   */
  public interface DeviceClickListener {
    void onDeviceClick(ScreenDevice device);
  }

  private DeviceClickListener deviceClickListener;

  public DeviceListView(Context context) {
    this(context, null);
  }

  public DeviceListView(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.vzb_deviceListViewStyle);
  }

  public DeviceListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    LayoutInflater.from(context).inflate(R.layout.vzb_view_device_list, this);

    headerView = findViewById(R.id.deviceList_header);
    headerTextView = findViewById(R.id.deviceList_header_text);
    titleView = findViewById(R.id.deviceList_title);
    subTitleView = findViewById(R.id.deviceList_subtitle);
    headerDivider = findViewById(R.id.deviceList_header_divider);
    listView = findViewById(R.id.deviceList_list);
    footerDivider = findViewById(R.id.deviceList_footer_divider);
    helpButton = findViewById(R.id.deviceList_help_button);

    // The field initializer for onItemClickListener has already run before this constructor body,
    // so a non-null listener is registered here.
    listView.setOnItemClickListener(onItemClickListener);

    // This call must come after the findViewById lookups, because it styles titleView and
    // subTitleView and rounds listView. It must also come before the local row and the paddings
    // below, which read the fields it fills.
    readAttributes(context, attrs, defStyle, 0);

    // localDeviceRowStyle is only known after readAttributes, so the row is created here and not
    // in the layout.
    localDeviceView =
        new DeviceListItemView(new ContextThemeWrapper(context, localDeviceRowStyle));
    localDeviceView.setId(R.id.vzb_deviceList_phone);
    localDeviceView.setOnClickListener(onPhoneClickListener);
    phoneContainer = findViewById(R.id.deviceList_phone_container);
    phoneContainer.addView(
        localDeviceView,
        new LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT));

    // Only vertical padding is applied to the header text container; its left and right padding
    // become 0.
    findViewById(R.id.deviceList_header_text).setPadding(0, (int) headerPadding, 0, (int) headerPadding);
    subTitleView.setPadding((int) subTitleHorizontalPadding, (int) subTitleTopPadding, (int) subTitleHorizontalPadding, 0);
    helpButton.setPadding((int) helpButtonHorizontalPadding, 0, (int) helpButtonHorizontalPadding, 0);
    headerDivider.setPadding((int) headerDividerPadding, 0, (int) headerDividerPadding, 0);
    footerDivider.setPadding((int) footerDividerPadding, 0, (int) footerDividerPadding, 0);

    // The divider is 1 dp converted to pixels and truncated. At density 2.625 that gives 2.625,
    // which becomes a 2 px line.
    if (showDeviceDivider) {
      listView.setDivider(createDividerDrawable());
      listView.setDividerHeight((int) dpToPixels(context, 1));
    }

    // Exit if we're in edit mode
    if (isInEditMode()) {
      titleView.setText("Connect To");
      return;
    }

    ListViewStyler.applyStyle(listView, attrs, defStyle, 0);

    // The adapter starts with an empty list. Rows appear only after setDevices.
    deviceAdapter = AdapterFactory.createAdapter(context, listView, new ArrayList<>(), deviceRowStyle);
    listView.setAdapter(deviceAdapter);
    // Runs after localDeviceView exists, so the phone row is filled on construction.
    updateLocalDevice();
  }

  ///////////////////////////////////////////////////////////////////////////
  // Private
  ///////////////////////////////////////////////////////////////////////////

  private static float dpToPixels(Context context, float dp) {
    // Multiplies by the display density, so 8 dp at density 3.0 gives 24 px.
    return dp * context.getResources().getDisplayMetrics().density;
  }

  private Drawable createDividerDrawable() {
    return new ColorDrawable(dividerColor);
  }

  /**
   * Each attribute overwrites its field or view only when hasValue reports it. Otherwise the field
   * default or the layout's own setting stays.
   */
  private void readAttributes(Context context, AttributeSet attributeSet, int defStyle,
      int defStyleRes) {
    Resources.Theme theme = context.getTheme();
    TypedArray a = theme.obtainStyledAttributes(attributeSet,
        R.styleable.VZBDeviceListView,
        defStyle,
        defStyleRes);

    // getDimension already returns pixels. Dividing by density turns the value back into dp,
    // because setCornerRadius multiplies by density again. For example, 24 px at density 3 gives 8
    // dp, which setCornerRadius turns back into a 24 px radius.
    if (a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListCornerRadius)) {
      float cornerRadius = a.getDimension(R.styleable.VZBDeviceListView_vzb_deviceListCornerRadius, 0)
          / context.getResources().getDisplayMetrics().density;
      setCornerRadius(listView, context, cornerRadius);
    }

    if (a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListTitleTextAppearance)) {
      TextViewCompat.setTextAppearance(titleView,
          a.getResourceId(R.styleable.VZBDeviceListView_vzb_deviceListTitleTextAppearance, 0));
    }

    if (a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListTitleTypeface)) {
      titleView.setTypeface(a.getString(R.styleable.VZBDeviceListView_vzb_deviceListTitleTypeface));
    }

    if (a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleTextAppearance)) {
      TextViewCompat.setTextAppearance(subTitleView,
          a.getResourceId(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleTextAppearance, 0));
    }

    if (a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleTypeface)) {
      subTitleView.setTypeface(a.getString(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleTypeface));
    }

    if (a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleMaxLines)) {
      int maxLines = a.getInteger(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleMaxLines, Integer.MAX_VALUE);
      subTitleView.setMaxLines(maxLines);
    }

    if (a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleHorizontalPadding)) {
      subTitleHorizontalPadding = a.getDimension(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleHorizontalPadding, 0);
    }

    if (a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleTopPadding)) {
      subTitleTopPadding = a.getDimension(R.styleable.VZBDeviceListView_vzb_deviceListSubTitleTopPadding, 0);
    }

    // When this attribute is absent, the header divider keeps the visibility set in the inflated
    // layout, but headerDividerEnabled stays false.
    if (a.hasValue(R.styleable.VZBDeviceListView_vzb_enableListHeaderDivider)) {
      headerDividerEnabled = a.getBoolean(R.styleable.VZBDeviceListView_vzb_enableListHeaderDivider, false);
      headerDivider.setVisibility(headerDividerEnabled ? View.VISIBLE : View.GONE);
    }

    if (a.hasValue(R.styleable.VZBDeviceListView_vzb_enableListFooterDivider)) {
      footerDividerEnabled = a.getBoolean(R.styleable.VZBDeviceListView_vzb_enableListFooterDivider, false);
      footerDivider.setVisibility(footerDividerEnabled ? View.VISIBLE : View.GONE);
    }

    if (a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListRowStyle)) {
      this.deviceRowStyle = a.getResourceId(R.styleable.VZBDeviceListView_vzb_deviceListRowStyle, 0);
    }

    if (a.hasValue(R.styleable.VZBDeviceListView_vzb_localDeviceRowStyle)) {
      this.localDeviceRowStyle = a.getResourceId(R.styleable.VZBDeviceListView_vzb_localDeviceRowStyle, 0);
    }

    if (a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListHeaderPadding)) {
      headerPadding = a.getDimension(R.styleable.VZBDeviceListView_vzb_deviceListHeaderPadding, 0);
    }

    if (a.hasValue(R.styleable.VZBDeviceListView_vzb_listHeaderDividerPadding)) {
      headerDividerPadding = a.getDimension(R.styleable.VZBDeviceListView_vzb_listHeaderDividerPadding, 0);
    }

    if (a.hasValue(R.styleable.VZBDeviceListView_vzb_listFooterDividerPadding)) {
      footerDividerPadding = a.getDimension(R.styleable.VZBDeviceListView_vzb_listFooterDividerPadding, 0);
    }

    if (a.hasValue(R.styleable.VZBDeviceListView_vzb_showDeviceDivider)) {
      showDeviceDivider = a.getBoolean(R.styleable.VZBDeviceListView_vzb_showDeviceDivider, false);
    }

    if (a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListDividerColor)) {
      dividerColor = a.getColor(R.styleable.VZBDeviceListView_vzb_deviceListDividerColor, Color.BLACK);
    }

    if (a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListHelpButtonHorizontalPadding)) {
      helpButtonHorizontalPadding = a.getDimension(R.styleable.VZBDeviceListView_vzb_deviceListHelpButtonHorizontalPadding, 0);
    }

    // The TypedArray is returned to the pool only after every read, and it must not be used after
    // this.
    a.recycle();
  }

  /**
   * The radius argument is in dp. The outline is rebuilt from the view's current width and height
   * each time it is queried, so the rounding follows resizes. Clipping to the outline applies the
   * rounding to the list's children too.
   */
  public static void setCornerRadius(ListView listView, Context context,
      final float cornerRadius) {
    final float radius = dpToPixels(context, cornerRadius);
    listView.setOutlineProvider(new ViewOutlineProvider() {
      @Override
      public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
      }
    });
    listView.setClipToOutline(true);
  }

  /**
   * Compares against the current device from InstanceHolder using ScreenDevice.equals. The result
   * is false when there is no current device.
   */
  private boolean isAlreadySelected(ScreenDevice device) {
    boolean isAlreadySelected = false;
    ScreenDevice currentDevice = InstanceHolder.getInstance().getCurrentDevice();
    if ((currentDevice != null) && device.equals(currentDevice)) {
      isAlreadySelected = true;
      Logger.d(TAG, "Ignoring newly selected device - already selected");
    }
    return isAlreadySelected;
  }

  /**
   * Called once from the constructor. It can be called again to refresh the phone row.
   */
  private void updateLocalDevice() {
    ScreenDevice device;

    // In local-device-only mode the row uses the object from getLocalDevice() as is. Otherwise the screen-type
    // label is set on a new ScreenDevice built from it, not on the object getLocalDevice() returns.
    if (BelsarioContext.getInstance().isLocalDeviceOnly()) {
      device = ScreenDevice.getLocalDevice();
    } else {
      device = new ScreenDevice(ScreenDevice.getLocalDevice());
      device.screenType = getContext().getString(R.string.vzb_local_device_screen_type);
    }

    // The check guards against a call made before the constructor has created the row.
    if (localDeviceView != null) {
      localDeviceView.setDevice(device);
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // Actions
  ///////////////////////////////////////////////////////////////////////////

  public void setDevices(List<ScreenDevice> devices) {
    // Replaces the adapter's contents. This throws in the layout editor, where deviceAdapter is
    // null.
    deviceAdapter.setDevices(devices);
  }

  /**
   * Each call replaces the list's touch listener, so only the latest disallow value is used.
   */
  public void setDisallowParentIntercept(final boolean disallow) {
    // This is to prevent drag down and up for the scrollview
    listView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
          case MotionEvent.ACTION_DOWN:
            // Apply the requested intercept policy to the parent.
            view.getParent().requestDisallowInterceptTouchEvent(disallow);
            break;
          case MotionEvent.ACTION_UP:
            // Allow ScrollView to intercept touch events.
            view.getParent().requestDisallowInterceptTouchEvent(false);
            break;
        }

        // Handle ListView touch events.
        view.onTouchEvent(motionEvent);
        // The listener returns true for every event, so it consumes all of them. The list only
        // reacts because of the manual onTouchEvent call above.
        return true;
      }
    });
  }

  /**
   * The divider flags are left untouched, so showDividers can bring back the styled state.
   */
  public void hideDividers() {
    headerDivider.setVisibility(View.GONE);
    footerDivider.setVisibility(View.GONE);
  }

  public void showDividers() {
    headerDivider.setVisibility(headerDividerEnabled ? View.VISIBLE : View.GONE);
    footerDivider.setVisibility(footerDividerEnabled ? View.VISIBLE : View.GONE);
  }

  ///////////////////////////////////////////////////////////////////////////
  // Getters
  ///////////////////////////////////////////////////////////////////////////

  public View getHeaderView() {
    return headerView;
  }

  public Button getHelpButton() {
    return helpButton;
  }

  public int getListItemCount() {
    return deviceAdapter.getCount();
  }

  public ListView getListView() {
    return listView;
  }

  /**
   * Returns the height in pixels of a device row. It uses the first row found in the hierarchy,
   * and falls back to a freshly built local-device row when none is found or the found row
   * measures 0.
   */
  public int getListViewItemHeight() {
    int height = 0;

    View row = findViewById(R.id.vzb_deviceListItem_rootView);
    if (row != null) {
      // MeasureSpec value 0 means UNSPECIFIED with size 0, so the row measures at its natural
      // size. The larger of the laid-out and measured heights is used.
      row.measure(0, 0);
      height = Math.max(row.getHeight(), row.getMeasuredHeight());
    }

    // If the height couldn't be resolved yet, measure a local device row
    // styled with the configured row theme.
    if (height == 0) {
      DeviceListItemView view = new DeviceListItemView(
          new ContextThemeWrapper(
              getContext(),
              localDeviceRowStyle));
      // The fallback row is never attached. It is styled with localDeviceRowStyle, not
      // deviceRowStyle.
      view.setDevice(ScreenDevice.getLocalDevice());
      view.measure(0, 0);
      height = Math.max(view.getHeight(), view.getMeasuredHeight());
    }

    return height;
  }

  public DeviceListItemView getLocalDeviceView() {
    return localDeviceView;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Setters
  ///////////////////////////////////////////////////////////////////////////

  public void setMaxNumberOfVisibleRow(float alpha) {
    // Passes the value unchanged to the adapter's setAlpha.
    deviceAdapter.setAlpha(alpha);
  }

  /**
   * Compact mode is for hosts that show their own header: the list's title/subtitle header is
   * hidden, leaving only the rows.
   */
  public void setCompactMode(boolean compactMode) {
    // Hides or shows the whole header, including the title, subtitle and header text container.
    headerView.setVisibility(compactMode ? GONE : VISIBLE);
  }

  public void setOnDeviceClickListener(DeviceClickListener listener) {
    deviceClickListener = listener;
  }

  public void setShowPhoneAsOption(boolean showPhoneAsOption) {
    // Both the container and the row inside it are toggled, so the row's visibility matches the
    // container.
    phoneContainer.setVisibility(showPhoneAsOption ? VISIBLE : GONE);
    localDeviceView.setVisibility(showPhoneAsOption ? VISIBLE : GONE);
  }

  public void setSubTitleText(String text) {
    subTitleView.setText(text);
    // A null or empty text hides the subtitle, so it takes up no space.
    subTitleView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
  }

  public void setTitleText(String text) {
    Log.i("DeviceListBottomSheet", "Set Title Text and visible");
    titleView.setText(text);
    // Both the title and its header text container collapse for null or empty text. The header
    // view itself stays visible.
    titleView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    headerTextView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
  }

  ///////////////////////////////////////////////////////////////////////////
  // Listeners
  ///////////////////////////////////////////////////////////////////////////

  private AdapterView.OnItemClickListener onItemClickListener =
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // Every adapter item must be a ScreenDevice or this cast throws.
          ScreenDevice device = (ScreenDevice) parent.getItemAtPosition(position);
          // The cast expects every adapter item to be a ScreenDevice.
          if (deviceClickListener != null && !isAlreadySelected(device)) {
            deviceClickListener.onDeviceClick(device);
          }
        }
      };

  private OnClickListener onPhoneClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      // The phone row reports the object from ScreenDevice.getLocalDevice(), not the copy labelled
      // in updateLocalDevice.
      if (deviceClickListener != null && !isAlreadySelected(ScreenDevice.getLocalDevice())) {
        deviceClickListener.onDeviceClick(ScreenDevice.getLocalDevice());
      }
    }
  };
}
