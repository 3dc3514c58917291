package tv.belsario.repackaged;

import java.util.List;

/**
 * The presenter holds one Device2 item and hands device lists back through ResultListener.
 */
public interface DiagnosticsContract {

    interface PresenterProvider extends ResultCallback2<Presenter> {
    }


    interface Presenter extends CardDismissListener {
        void setItem(Device2 item);

        Device2 getItem();

        void close();

        void setListener(ResultListener listener);

        public void refresh();
    }

    interface ResultListener {

        void onResult(List<Device2> shortList);
    }

}
