package tv.belsario.repackaged;

import java.util.List;

/**
 * The presenter holds one ScreenDevice item and hands device lists back through ResultListener.
 */
public interface DiagnosticsContract {

    interface PresenterProvider extends Card<Presenter> {
    }


    interface Presenter extends CardDismissListener {
        void setItem(ScreenDevice item);

        ScreenDevice getItem();

        void close();

        void setListener(ResultListener listener);

        public void refresh();
    }

    interface ResultListener {

        void onResult(List<ScreenDevice> shortList);
    }

}
