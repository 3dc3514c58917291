/*
 * Ties a dismissible card to the lifecycle transitions of BroadcastListenerBase: whenever the base
 * class accepts a stop, fail or finish transition, the card is hidden. showCard, hideCard and
 * cardWasDismissed share the card, shouldRestore and state fields. A user dismissal of the current
 * card marks it DISMISSED and reaches onFailure through handleCardDismissed.
 */
package tv.belsario.repackaged;

import androidx.fragment.app.Fragment;

import tv.belsario.utils.Logger;

public abstract class DismissibleCardFragment extends BroadcastListenerBase implements CardDismissListener {

    protected Card card;
    protected boolean shouldRestore;
    protected CardState state;

    @Override
    protected boolean doStop() {
        if (super.doStop()) {
            hideCard();
            return true;
        }
        return false;
    }

    /**
     * With a card present, marks HIDDEN, removes it through the UiConfigRegistry defaults only if
     * shouldRestore is set, clears it and resets shouldRestore to true; returns false when no card
     * is held.
     */
    protected boolean hideCard() {
        if (card != null) {
            setListener(CardState.HIDDEN);
            if (shouldRestore) {
                UiConfigRegistry.getDefaults().dismissCard(card);
            }
            card = null;
            shouldRestore = true;
            return true;
        }
        return false;
    }

    protected void handleCardDismissed() {
        onFailure();
    }

    /**
     * Marks SHOWING and returns true only when no card is held; it does not assign card itself.
     */
    protected boolean showCard() {
        shouldRestore = true;
        if (card == null) {
            setListener(CardState.SHOWING);
            return true;
        }
        return false;
    }

    protected void setListener(final CardState s) {
        state = s;
        Logger.d(LifecycleState.BASE_LOG_TAG, String.format("%s %s", s, getStateNameString()));
    }

    @Override
    public void cardWasDismissed(Fragment f) {
        Logger.d(logTag, "cardWasDismissed(): User pressed the back button");
        // Reacts only when the dismissed fragment is the current card and the state is SHOWING.
        // The card is cleared and marked DISMISSED only while started or resumed, but
        // handleCardDismissed runs in both cases.
        if (card != null && state == CardState.SHOWING && card == f) {
            if (card != null && isStateStartedOrResumed()) {
                Logger.d(logTag, "Dismissing card...");
                setListener(CardState.DISMISSED);
                card = null;
            }
            handleCardDismissed();
        } else {
            Logger.d(logTag, "Got onDismissed when not showing -- perhaps my own hide command");
        }
    }

    @Override
    protected boolean doFail() {
        if (super.doFail()) {
            hideCard();
            return true;
        }
        return false;
    }

    @Override
    protected boolean doFinish() {
        if (super.doFinish()) {
            hideCard();
            return true;
        }
        return false;
    }


    enum CardState {
        SHOWING,
        HIDDEN,
        DISMISSED;

        @Override
        public String toString() {
            // Names are right-aligned to 16 characters and cut at 16, so HIDDEN prints as ten
            // spaces followed by HIDDEN, keeping log columns aligned.
            int width = 16;
            return String.format("%" + width + "s", name().substring(0, Math.min(name().length(), width)));
        }
    }
}
