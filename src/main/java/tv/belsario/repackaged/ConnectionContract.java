/*
 * Groups the view and handler interfaces of the connection card; ConnectionHandler is a Card typed
 * on ConnectionView.
 */
package tv.belsario.repackaged;

public interface ConnectionContract {

    interface ConnectionView extends CardDismissListener {

        ScreenDevice getSession();

        void dismiss();
    }

    interface ConnectionHandler extends Card<ConnectionView> {}

}
