/*
 * Card interface through which a controller of type T is attached to a UI card and errors are sent
 * to it.
 */
package tv.belsario.repackaged;

/**
 * A card (fragment) of the SDK's UI as the card stack sees it: it is handed the controller that
 * receives the user's actions on it (and its dismissal), and shows errors to the user.
 */
public interface Card<T> {
    void setController(T controller);
    void onError(String error);
}
