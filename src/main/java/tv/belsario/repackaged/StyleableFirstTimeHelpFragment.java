/*
 * Binds the two welcome pages of the styleable layout and restores which page is shown. bindViews
 * finds both page roots, makes the second page's TV view show supported devices and routes both
 * buttons to this fragment. It then reads current_page from saved state and shows that page.
 * onCreateView supplies the layout that bindViews searches.
 */
package tv.belsario.repackaged;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.StyleableBelsarioTVBundle;

/**
 * Two-page first-time help bound to the styleable layout. The next button and the finish button
 * both route clicks to this fragment.
 */
public class StyleableFirstTimeHelpFragment extends FirstTimeHelpFragment {

    @Override
    protected void bindViews(View view, Bundle savedInstanceState)
    {
        // page1Root and page2Root are inherited fields. They must be set before the lookups below
        // and before showFirstPage or showSecondPage runs.
        page1Root = view.findViewById(R.id.vzb_welcomePage1_rootView);
        page2Root = view.findViewById(R.id.vzb_welcomePage2_rootView);

        StyleableBelsarioTVBundle tvBundle1 = (StyleableBelsarioTVBundle) page1Root.findViewById(R.id.vzb_welcomePage1_televisionView);
        StyleableBelsarioTVBundle tvBundle2 = (StyleableBelsarioTVBundle) page2Root.findViewById(R.id.vzb_welcomePage2_televisionView);
        // Only the second page's TV view is told to list supported devices.
        tvBundle2.showSupportedDevices();

        Button whiteButton = (Button) view.findViewById(R.id.vzb_welcomePage1_nextButton);
        // Both buttons share this fragment as their listener, so its click handler has to tell
        // them apart by view.
        whiteButton.setOnClickListener(this);

        Button orangeButton = (Button) view.findViewById(R.id.vzb_welcomePage2_finishButton);
        orangeButton.setOnClickListener(this);

        // Restores the page across recreation. If the key is absent, the current value is kept.
        if (savedInstanceState != null)
        {
            if ( savedInstanceState.containsKey("current_page"))
            {
                // Example: a saved current_page of 2 reopens the fragment on the second page.
                this.currentPage = savedInstanceState.getInt("current_page");
            }
        }

        // Any value other than 2, including an unset one, shows the first page.
        switch(this.currentPage)
        {
            case 1:
            default:
                showFirstPage();
                break;
            case 2:
                showSecondPage();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.vzb_fragment_styleable_first_time_help, container, false);
    }

}
