/*
 * Defines the player card's listener, for install and skip, and its refreshable presenter.
 */
package tv.belsario.repackaged;

public interface PlayerCardContract {

    public interface Listener extends CardDismissListener {
        void onInstall();
        void onSkip();
    }

    public interface Presenter extends Card<Listener> {
        void refresh();
    }

}
