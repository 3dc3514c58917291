/*
 * Base for card fragments: it logs each lifecycle callback under the concrete subclass's name,
 * shows or hides the host's action bar around card transitions, and holds a controller that is
 * told when the card is destroyed. The action bar helpers act only when the host is a
 * RemoteActivity and do nothing otherwise. The controller is read and written under the fragment's
 * own monitor, which getController, setController and onDestroy share. Because onCreate retains
 * the instance, the controller stays set across configuration changes.
 */
package tv.belsario.repackaged;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import tv.belsario.api.RemoteActivity;
import tv.belsario.utils.Logger;

/**
 * Base fragment from which all cards extend
 */
public class BaseFragment<CONTROLLER extends CardDismissListener> extends Fragment {

    // ----------------------------------------------------------------------
    // Infra Methods
    // ----------------------------------------------------------------------

    private final String tag = this.getClass().getSimpleName();

    /**
     * Returns null when there is no host activity or it is not a RemoteActivity, which is what
     * lets every caller below skip silently.
     */
    private ActionBar getActionBar() {
        ActionBar actionbar = null;
        FragmentActivity activity = getActivity();
        if (activity instanceof RemoteActivity) {
            actionbar = ((RemoteActivity) activity).getSupportActionBar();
        }
        return actionbar;
    }

    private void hideActionBar() {
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.hide();
        }
    }

    protected void showActionBar() {
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.show();
        }
    }

    protected void enableActionBar(boolean toEnable) {
        Logger.v("BaseFragment", " enableActionBar " + toEnable);
        ActionBar actionbar = getActionBar();
        if (actionbar == null) {
            return;
        }
        // Only false has an effect, hiding a bar that is showing; passing true leaves the bar as
        // it is.
        if (!toEnable) {
            if (actionbar.isShowing())
                hideActionBar();
        }
    }

    /**
     * Posts the runnable to the UI thread, or drops it when the fragment has no activity, for
     * instance after detach.
     */
    protected void runOnUi(Runnable runnable) {
        Activity activity = getActivity();
        if (null != activity) {
            activity.runOnUiThread(runnable);
        }
    }

    // ----------------------------------------------------------------------
    // Remote Device Mgmt and State Mgmt Methods
    // ----------------------------------------------------------------------

    private CONTROLLER _controller;

    /**
     * Both device getters read the InstanceHolder singleton, so every fragment sees the same
     * current and selected device.
     */
    protected ScreenDevice getCurrentDevice() {
        return InstanceHolder.getInstance().getCurrentDevice();
    }

    protected ScreenDevice getSelectedDevice() {
        return InstanceHolder.getInstance().getSelectedDevice();
    }

    public CONTROLLER getController() {
        synchronized (this) {
            return _controller;
        }
    }

    public void setController(CONTROLLER controller) {
        synchronized (this) {
            this._controller = controller;
        }
    }

    // ----------------------------------------------------------------------
    // Error Methods
    // ----------------------------------------------------------------------

    public void onError(final String msg) {
        // The activity is captured now and used for the toast, while runOnUi checks getActivity
        // again; if either check finds no activity, no toast is shown.
        final Activity activity = getActivity();
        if (null != activity) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // ----------------------------------------------------------------------
    // Fragment Lifecycle Methods
    // ----------------------------------------------------------------------

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.v(tag, "In onAttach");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.v(tag, "In onAttach");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.v(tag, "In onConfigurationChanged");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.v(tag, "In onCreate");
        // Retaining the instance keeps this fragment and its controller alive through rotation and
        // other configuration changes, so onDestroy and the dismissal callback do not fire for
        // those.
        setRetainInstance(true);
    }

    /**
     * Decides whether the action bar shows after a card transition: hidden when the top card is an
     * OverlayFragment, or when there is no top card and this fragment is one; shown otherwise.
     * Example: with an overlay on top the bar is hidden even when this card is not an overlay;
     * with no top card the choice follows this fragment's own type.
     */
    @Override
    public Animator onCreateAnimator(int transit, final boolean enter, int nextAnim) {
        Logger.v(tag, "In onCreateAnimator");
        Animator animator = null;

        try {
            // A nextAnim id with no resource throws NotFoundException, which leaves animator null
            // and takes the immediate branch below.
            animator = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
        } catch (Resources.NotFoundException e) {
            // Missing animation resource is handled as "no animation" below
        }

        if (animator != null) {

            // Kept for the listener, where this would refer to the listener itself.
            final BaseFragment thisFragment = this;

            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                // The top card is read when the animation ends, not when it starts, so the choice
                // reflects the stack after the transition.
                @Override
                public void onAnimationEnd(Animator animation) {
                    Logger.v("BaseFragment", "onAnimationEnd()");
                    Fragment topFragment = UiConfigRegistry.getDefaults().getTopCard();
                    if (topFragment instanceof OverlayFragment ||
                            ((topFragment == null) && ((Fragment) thisFragment instanceof OverlayFragment))) {
                        hideActionBar();
                    } else {
                        showActionBar();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationStart(Animator animation) {
                    Logger.v("BaseFragment", "onAnimationStart()");
                }
            });

        } else {
            // With no animator the same choice is made at once.
            Logger.v("BaseFragment", "No animation");
            Fragment topFragment = UiConfigRegistry.getDefaults().getTopCard();
            if (topFragment instanceof OverlayFragment ||
                    ((topFragment == null) && (this instanceof OverlayFragment))) {
                hideActionBar();
            } else {
                showActionBar();
            }
        }
        // A null result means the fragment manager runs no animation.
        return animator;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.v(tag, "In onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.v(tag, "In onDestroy");
        synchronized (this) {
            // Done under the same monitor as setController, so the controller cannot change
            // between the null check and the call; with none set, nobody is told.
            if (_controller != null) {
                _controller.cardWasDismissed(this);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.v(tag, "In onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.v(tag, "In onDetach");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.v(tag, "In onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.v(tag, "In onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.v(tag, "In onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.v(tag, "In onStop");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.v(tag, "In onViewCreated");

    }

    /**
     * Closes this card (its close button, or an error it cannot recover from). Only fragments
     * implementing Card are cards; any other fragment is ignored without error.
     */
    public void registerCard() {
        // Dismissal goes through the UiConfigRegistry defaults, the same path DeviceCacheStep uses
        // for its card.
        if (this instanceof Card) {
            Card card = (Card) this;
            UiConfigRegistry.getDefaults().dismissCard(card);
        }
    }
}
