package tv.belsario.repackaged;

/**
 * ScreenContract
 */
public interface ScreenContract {

    interface Listener extends CardDismissListener {
        public abstract void onCancel();

		void onStateChanged(boolean screenMirroringState);
	}

    /**
     * Adds no members beyond ResultCallback typed to Listener.
     */
    interface Presenter extends ResultCallback2<Listener> {
}

}
