/*
 * Builds a vertical stack of three full-width, wrap-content children: a header stack, a compact
 * device list and a row of action controls, added in that order. The header and device list each
 * get their own theme by resolving a style resource from this view's attributes and wrapping the
 * context with it. The action controls use the plain context. The getters return the same child
 * instances the constructor creates.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.LinearLayoutCompat;

import tv.belsario.R;
import tv.belsario.repackaged.AttributeResolver;

public class CastIntroductionView extends SpacedLinearLayout {

    private final HeaderStackView headerStackView;

    private final DeviceListView deviceListView;

    private final ActionControlsView actionControlsView;


    public CastIntroductionView(Context context) {
        this(context, null);
    }

    public CastIntroductionView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_castIntroductionView);
    }

    /**
     * Both delegating constructors end here, so every instance builds its children once; the
     * default style attribute comes from the two-argument constructor unless a caller passes
     * another.
     */
    public CastIntroductionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayoutCompat.VERTICAL);

        // The resolved id may come from the XML attributes or from the theme's default style, and
        // it becomes the whole theme of the header's wrapped context.
        int headerStyle = AttributeResolver.getStyledResourceId(R.styleable.VZBCastIntroductionView_vzb_headerStackViewStyle, context, attrs, R.styleable.VZBCastIntroductionView, defStyleAttr);

        headerStackView = new HeaderStackView(new ContextThemeWrapper(context, headerStyle), null, 0);
        headerStackView.setLayoutOption(1);
        addView(headerStackView, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));

        int deviceListViewStyle = AttributeResolver.getStyledResourceId(R.styleable.VZBCastIntroductionView_vzb_deviceListViewStyle, context, attrs, R.styleable.VZBCastIntroductionView, defStyleAttr);
        deviceListView = new DeviceListView(new ContextThemeWrapper(context, deviceListViewStyle), null, 0);
        deviceListView.setShowPhoneAsOption(false);
        // The row count is fractional, so 2.5 is passed as is rather than being rounded to a whole
        // number of rows.
        deviceListView.setMaxNumberOfVisibleRow(2.5f);
        deviceListView.setCompactMode(true);
        addView(deviceListView, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));

        actionControlsView = new ActionControlsView(context);
        actionControlsView.setLayoutOption(0);
        addView(actionControlsView, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
    }

    public ActionControlsView getActionControlsView() {
        return actionControlsView;
    }

    public DeviceListView getDeviceListView() {
        return deviceListView;
    }

    public HeaderStackView getHeaderStackView() {
        return headerStackView;
    }

}
