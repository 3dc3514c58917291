/*
 * Shows a two-page first-run help screen inside one fragment layout by toggling which page root is
 * visible. The next button moves to page two, the finish button tells the controller the help is
 * done, and the back key on page two returns to page one. The current page is written to the
 * saved-instance bundle and read back when views are bound, so a recreated fragment reopens on the
 * same page.
 */
package tv.belsario.repackaged;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.BelsarioTVBundle;

/********************************************************************************
 *
 * Two-page help screen
 *
 *******************************************************************************/
public class FirstTimeHelpFragment extends BaseFragment<ListenerContracts.DeviceListener> implements View.OnClickListener, ListenerContracts.DeviceListenerRegistry {

    public static final String TAG = "v1";
    /**
     * Bundle key for currentPage; onSaveInstanceState writes it and bindViews reads it.
     */
    public static final String KEY_CURRENT_PAGE = "current_page";

    // Pages 1-2
    protected ViewGroup page1Root;
    protected ViewGroup page2Root;

    // Current page 1-2
    protected int currentPage;

    // Back key goes to the first page
    View.OnKeyListener backKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // The key action is not checked, so both the down and up events of BACK are consumed
            // and each one resets to page one.
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    showFirstPage();
                    return true;
                }
            }
            return false;
        }
    };

    /**************************************************************************
     * Util
     **************************************************************************/

    private void finishHelp() {
        // With no controller attached, the finish button has no effect.
        ListenerContracts.DeviceListener controller = getController();
        if (controller != null) {
            controller.onEvent();
        }
    }

    /**************************************************************************
     * BaseFragment implements
     **************************************************************************/

    protected void bindViews(View v, Bundle savedInstanceState) {

        page1Root = (ViewGroup) v.findViewById(R.id.vzb_welcomePage1_rootView);
        page2Root = (ViewGroup) v.findViewById(R.id.vzb_welcomePage2_rootView);


        // TVs
        BelsarioTVBundle tvCover1 = (BelsarioTVBundle) page1Root.findViewById(R.id.vzb_welcomePage1_televisionView);

        BelsarioTVBundle tvCover2 = (BelsarioTVBundle) page2Root.findViewById(R.id.vzb_welcomePage2_televisionView);
        // Only the page-two TV view is switched to show supported devices.
        tvCover2.showSupportedDevices();

        Button nextButton = (Button) v.findViewById(R.id.vzb_welcomePage1_nextButton);
        nextButton.setOnClickListener(this);

        Button exitButton = (Button) v.findViewById(R.id.vzb_welcomePage2_finishButton);
        exitButton.setOnClickListener(this);

        // Show saved current page if exists
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CURRENT_PAGE)) {
            // Restore the current page
            currentPage = savedInstanceState.getInt(KEY_CURRENT_PAGE);
        }

        // currentPage is 0 on a fresh fragment with no saved state, so the default branch shows
        // page one; a restored 2 reopens page two.
        switch (currentPage) {
            case 1:
                showFirstPage();
                break;
            case 2:
                showSecondPage();
                break;
            default:
                showFirstPage();
                break;
        }

    }

    /**************************************************************************
     * View.OnClickListener implements
     **************************************************************************/

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.vzb_welcomePage1_nextButton) {
            showSecondPage();
        } else if (id == R.id.vzb_welcomePage2_finishButton) {
            finishHelp();
        }
    }

    /**************************************************************************
     * Fragment implements
     **************************************************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.vzb_fragment_first_time_help, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Record the current page
        outState.putInt(KEY_CURRENT_PAGE, currentPage);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding waits for onViewCreated because the page methods call getView(), which returns
        // the view only once onCreateView has produced it.
        bindViews(view, savedInstanceState);
    }

    /**************************************************************************
     * Pages
     **************************************************************************/

    protected void showFirstPage() {

        currentPage = 1;

        // Page one removes the key listener and makes the root unfocusable in touch mode, so BACK
        // is not intercepted here and goes to normal handling.
        page1Root.setVisibility(View.VISIBLE);
        page2Root.setVisibility(View.GONE);

        // Disable back key
        getView().setFocusableInTouchMode(false);
        getView().setOnKeyListener(null);

    }

    protected void showSecondPage() {

        currentPage = 2;

        page1Root.setVisibility(View.GONE);
        page2Root.setVisibility(View.VISIBLE);

        // Enable back key
        getView().setFocusableInTouchMode(true);
        // The root must be focusable in touch mode to receive key events, which lets
        // backKeyListener catch BACK while page two shows.
        getView().setOnKeyListener(backKeyListener);
    }


}
