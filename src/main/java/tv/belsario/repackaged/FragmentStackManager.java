package tv.belsario.repackaged;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.Iterator;
import java.util.Stack;

import tv.belsario.R;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * Manages the stack of the fragments to be shown
 */
class FragmentStackManager {
    private final static String TAG = "ce";

    /**
     * Top of the stack is the fragment on screen. Pushing hides the previous top with GONE, and
     * popping shows the new top again.
     */
    private final Stack<Fragment> fragmentStack = new Stack<>();


    /**
     * Set visibility of the fragment
     */
    private void setFragmentVisibility(final Fragment f, final int visibility) {
        if (f != null) {
            final View vFragment = f.getView();

            if (vFragment != null) {
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        vFragment.setVisibility(visibility);
                    }
                });
            }
        }
    }


    /**
     * Entries are printed from the top (highest index) down to index 0, and null entries are
     * printed as NULL.
     */
    private void logStack(String message) {
        StringBuilder stackMessage = new StringBuilder();
        stackMessage.append("\n")
                .append("* ----------------------------------------\n")
                .append("* Fragment Stack: " + message + "\n")
                .append("* ----------------------------------------\n");
        if (fragmentStack.isEmpty()) {
            stackMessage.append("* EMPTY" + "\n");
        }
        for (int ii = fragmentStack.size()-1; ii >= 0 ; ii--) {
            Fragment f = fragmentStack.get(ii);
            stackMessage.append(String.format("* [%d] %s\n", ii, (f != null) ? f.getClass().getSimpleName() : "NULL"));
        }
        stackMessage.append("* ----------------------------------------\n");
        Logger.d(TAG, stackMessage.toString());
    }

    /**
     * Transactions are only started on a live activity. A null, finishing or destroyed activity,
     * or one in the middle of a configuration change, gives false.
     */
    private boolean isActivityUsable( FragmentActivity fa) {
        return
                (fa != null)
                    &&
                (!fa.isFinishing())
                    &&
                (!fa.isDestroyed())
                    &&
                (!fa.isChangingConfigurations());
    }

    void clear() {
        fragmentStack.clear();
    }

    /**
     * removes the fragment from the stack and from the fragment manager
     */
     void dismissFragment(Fragment fragment) {
        // remove the fragment from the stack, even if the activity is not usable
        fragmentStack.remove(fragment);

        // The stack entry is already gone at this point. If the fragment is detached,
        // getActivity() gives null and only the stack is changed.
        FragmentActivity fa = fragment.getActivity();

        if (isActivityUsable(fa)) {
            FragmentTransaction ft = fa.getSupportFragmentManager().beginTransaction();
            // commitAllowingStateLoss does not throw after the activity has saved its state, but
            // the removal may be lost if that state is restored.
            ft.remove(fragment)
                    .commitAllowingStateLoss();
        }
        logStack(String.format("dismissCard(%s)", fragment.getClass().getSimpleName()));
    }

    /**
     * shows the new fragment from the stack
     * hides the current one
     * @param activity - activity from which pushFragment is called
     * @param fragment - Fragment which is shown
     */
    void pushFragment(FragmentActivity activity, Fragment fragment) {
        pushFragmentReplacing(activity, fragment, false);
    }

    /**
     * internal method to handle transactions for pushing, replacing
     * or resetting the stack
     */
    void showFragment(FragmentActivity activity, Fragment fragment, int fragmentContainer, boolean reset) {

        // The stack is updated below even when the activity is unusable, so the stack can then
        // list a fragment that was never added.
        if (isActivityUsable(activity)) {
            FragmentTransaction fragmentTransaction =
                    activity.getSupportFragmentManager().beginTransaction().add(R.id.vzb_fragment_container, fragment,
                            fragment.getClass().getSimpleName());

            if (reset) {
                // purge the existing stack
                for(Fragment ff : fragmentStack) {
                }
                // Clearing before the hide step leaves peekFragment() returning null, so nothing
                // is hidden on a reset push.
                fragmentStack.clear();
            }

            // After this, the old top is peeked and hidden before the new fragment is pushed.
            // Reversing those two steps would hide the fragment just added.
            fragmentTransaction.commitAllowingStateLoss();
        }
        // hide the fragment which is on the top
        setFragmentVisibility(peekFragment(), View.GONE);


        // add the new fragment to the stack
        fragmentStack.add(fragment);

        UiConfigRegistry.getDefaults().pruneDismissedCards();

        logStack(String.format("pushFragment(%s)", fragment.getClass().getSimpleName()));
    }

    void pushFragmentReplacing(FragmentActivity activity, Fragment fragment, boolean reset) {
        showFragment(activity, fragment, 0, reset);
    }

    /**
     * peeks the card on top of the stack
     * @return - Fragment or null if the stack is empty
     */
    Fragment peekFragment() {
        // Stack.peek() throws EmptyStackException on an empty stack, and that is turned into null
        // here.
        try {
            Fragment frag = fragmentStack.peek();
            return frag;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only fragments attached to this activity are removed, and entries from other activities stay
     * on the stack. If the activity is unusable, the stack is left as is.
     */
    void resetStack(FragmentActivity activity) {
        // remove all fragments of the activity
        if (isActivityUsable(activity)) {
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            for(Iterator<Fragment> it = fragmentStack.iterator(); it.hasNext(); ) {
                Fragment fragment = it.next();
                // Only do those fragments which belong to the activity
                if (activity.equals(fragment.getActivity())) {
                    fragmentTransaction.remove(fragment);
                    try {
                        // Removing through the iterator keeps the loop from failing with
                        // ConcurrentModificationException.
                        it.remove();
                    } catch(Exception e) {
                        Logger.w(TAG, e.getLocalizedMessage());
                    }
                }
            }
            fragmentTransaction.commitAllowingStateLoss();
        }
        logStack("Reset stack");
    }

    /**
     * removes the current screen and replaces it with the lower one from the stack
     */
    void popFragment() {
        if (fragmentStack.size() > 0) {
            // The pop comes before the peek, so fragBelow is the new top. The pop happens even
            // when the activity is unusable, and in that case fragBelow stays hidden.
            Fragment frag = fragmentStack.pop();

            Fragment fragBelow = peekFragment();

            FragmentActivity activity = frag.getActivity();
            if (isActivityUsable(activity)) {
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction()
                        .remove(frag);

                setFragmentVisibility(fragBelow, View.VISIBLE);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
        logStack("popFragment");
    }

    public int size() {
        return fragmentStack.size();
    }
}
