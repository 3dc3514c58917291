package tv.belsario.repackaged;

/**
 * ConnectionView exposes its session device and can be dismissed.
 */
public interface ConnectionContract {

    interface ConnectionView extends CardDismissListener {

        Device2 getSession();

        void dismiss();
    }

    interface ConnectionHandler extends ResultCallback2<ConnectionView> {}

}
