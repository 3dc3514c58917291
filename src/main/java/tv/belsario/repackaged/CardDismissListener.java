package tv.belsario.repackaged;

import androidx.fragment.app.Fragment;

/**
 * Listen for card dismissals.
 */
public interface CardDismissListener {

    /**
     * Notifies listener that the provided card has been dismissed from view.
     *
     * @param f
     */
    void cardWasDismissed(Fragment f);

}
