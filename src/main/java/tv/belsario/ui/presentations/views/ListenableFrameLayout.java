package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Contains a listener interface to trigger various functions.
 */
public abstract class ListenableFrameLayout extends FrameLayout {

    //region Member Variables
    private Listener listener;
    //endregion

    //region Constructors
    public ListenableFrameLayout(Context context) {
        // Chains to the three-argument constructor with no attributes and default style 0.
        this(context, null);
    }

    public ListenableFrameLayout(Context context,
                                 AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListenableFrameLayout(Context context,
                                 AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    //endregion

    //region Implementation
    public void setListener(Listener listener) {
        // Only one listener is kept; a later call replaces the earlier one.
        this.listener = listener;
    }

    public abstract void setContentView(int layoutResId);

    public abstract void prepare();
    //endregion

    //region Getter Methods
    protected Listener getListener() {
        // Returns null until setListener is called, so subclasses must check it before triggering.
        return listener;
    }
    //endregion

    //region Interfaces
    public interface Listener {
        void onTriggered();
    }
    //endregion
}
