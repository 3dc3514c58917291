/*
 * Keeps all of SwitchVideoFragment's behaviour and changes only the view. onCreateView inflates
 * the styleable switch video layout, so any view the parent looks up must exist in that layout.
 */
package tv.belsario.repackaged;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.belsario.R;

public class StyleableSwitchVideoFragment extends SwitchVideoFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.vzb_fragment_styleable_switch_video, container, false);
    }

}
