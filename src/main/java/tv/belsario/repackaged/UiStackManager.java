/*
 * Builds flow cards and keeps them on a fragment stack hosted by RemoteActivity, tracking the
 * current activities through weak references. Each create method makes a card through the config
 * manager, hands it its controller callback, usually records its FlowStage in the tracker, and
 * pushes it through showCardAt. When RemoteActivity is not alive but some activity is presented,
 * the card is queued and RemoteActivity is started with a pending-transaction extra.
 * runPendingTransactions later shows the queue in order. Dismissal pops single cards or finishes
 * RemoteActivity, which ends the whole stack.
 */
package tv.belsario.repackaged;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import tv.belsario.R;
import tv.belsario.api.RemoteActivity;
import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Logger;

public final class UiStackManager {

    /**
     * Cards waiting for RemoteActivity, each paired with its configured-animation flag; filled by
     * showCardAt and drained in FIFO order by runPendingTransactions.
     */
    private final Queue<Pair<Card, Boolean>> pendingTransactions = new LinkedList<>();
    /**
     * Cards marked by addPendingDismissal and dismissed together by pruneDismissedCards.
     */
    private final List<Card> pendingDismissals;
    public final String logTag = "de";
    private final FragmentStackManager cardStack;
    /**
     * Records a FlowStage for most create methods; the device listener and player install cards
     * are not recorded.
     */
    private final PromptTimestamps transactionTracker;
    /**
     * All three references are set by setActivity. The presented one always points at the latest
     * activity, and the other two at the latest activity of their own kind, so each can outlive
     * the other.
     */
    private WeakReference<FragmentActivity> remoteActivityRef;
    private WeakReference<Activity> presentedActivityRef;
    private WeakReference<Activity> nonRemoteActivityRef;

    public UiStackManager() {
        // Runs before the fields below are set; toString copes with a null presentedActivityRef
        // and prints NULL.
        logState("Initializing UiStackManager");
        pendingDismissals = new ArrayList<>(6);
        cardStack = new FragmentStackManager();
        transactionTracker = new PromptTimestamps();
    }

    /**
     * Instantiates the card by class name through the config manager; a null result skips
     * setController and makes the push that follows return false.
     */
    private Card createCard(Class clazz, CardDismissListener callback) {
        Card cardView = UiConfigRegistry.getConfigManager().createInstance(clazz.getName());
        if (cardView != null) {
            cardView.setController(callback);
        }

        return cardView;
    }

    private void logState(String message) {
        Logger.d(logTag, "\n-----------------------------\n" + message + toString());
    }

    /**
     * Returns true when the card is shown or queued, and false when there is no card or no live
     * activity at all. Example: with only a non-remote activity alive, the card is queued and
     * RemoteActivity is started. true is then returned before anything is visible.
     */
    private boolean showCardAt(Card fragment, int animation, boolean useConfiguredAnimation) {
        if (fragment == null) {
            return false;
        }

        FragmentActivity remoteActivity = getRemoteActivity();
        if (remoteActivity != null) {
            Logger.d(logTag, "Pushing view: " + fragment.getClass().getSimpleName());
            cardStack.showFragment(remoteActivity, (Fragment) fragment, animation, useConfiguredAnimation);
            return true;
        }

        Activity presentedActivity = getPresentedActivity();
        if (presentedActivity != null) {
            // Queued before the start intent is sent, so the entry is already in place when
            // RemoteActivity starts.
            queueTransaction(fragment, useConfiguredAnimation);
            Logger.d(logTag, "Remote Activity is not running. Sending start intent.");
            Context appContext = BelsarioContext.getInstance().getContext();
            Intent startIntent = new Intent(appContext, RemoteActivity.class)
                .putExtra("tv.belsario.api.RemoteActivity.EXTRA_SOURCE", "de")
                .putExtra("tv.belsario.api.RemoteActivity.EXTRA_PENDING_TRANSACTION", true);
            presentedActivity.startActivity(startIntent);
            return true;
        }

        return false;
    }

    private boolean pushCard(Card card, boolean animated) {
        // Animation resource 0 here; the flag alone chooses whether the configured animation is
        // used.
        return showCardAt(card, 0, animated);
    }

    private void queueTransaction(Card fragment, boolean useConfiguredAnimation) {
        Logger.d(logTag, "Queuing view transaction");
        pendingTransactions.add(new Pair<>(fragment, useConfiguredAnimation));
    }

    private boolean pushCardDefault(Card fragment) {
        // The default push uses no configured animation.
        return pushCard(fragment, false);
    }

    private void popCard(Card fragment) {
        Logger.d(logTag, "Popping view: " + fragment.getClass().getSimpleName());
        cardStack.dismissFragment((Fragment) fragment);
    }

    private void popTopCard() {
        Logger.d(logTag, "Popping top view");
        cardStack.popFragment();
    }

    private void resetStack() {
        FragmentActivity remoteActivity = getRemoteActivity();
        if (remoteActivity != null) {
            Logger.d(logTag, "Resetting Stack");
            cardStack.resetStack(remoteActivity);
        }
    }

    /**
     * Unlike most create methods, this one records no FlowStage.
     */
    public ListenerContracts.DeviceListenerRegistry createDeviceListenerCard(ListenerContracts.DeviceListener callback) {
        ListenerContracts.DeviceListenerRegistry card = (ListenerContracts.DeviceListenerRegistry) createCard(
            ListenerContracts.DeviceListenerRegistry.class, callback);
        pushCardDefault(card);
        return card;
    }

    public ManualAppInstallContract.DeviceEventListenerRegistry createManualAppInstallCard(
        ManualAppInstallContract.DeviceEventListener callback) {
        transactionTracker.recordShown(FlowStage.MANUAL_APP_INSTALL);
        ManualAppInstallContract.DeviceEventListenerRegistry card = (ManualAppInstallContract.DeviceEventListenerRegistry) createCard(
            ManualAppInstallContract.DeviceEventListenerRegistry.class, callback);
        pushCardDefault(card);
        return card;
    }

    public SessionListeners.SessionEventListener createDeviceStatusCard(SessionListeners.SessionStateListener2 callback) {
        transactionTracker.recordShown(FlowStage.DEVICE_STATUS);
        SessionListeners.SessionEventListener card = (SessionListeners.SessionEventListener) createCard(
            SessionListeners.SessionEventListener.class, callback);
        pushCard(card, true);
        return card;
    }

    public PlaybackControl.PlaybackController createPairingCard(PlaybackControl.PlaybackEventListener callback) {
        transactionTracker.recordShown(FlowStage.PAIRING);
        PlaybackControl.PlaybackController card = (PlaybackControl.PlaybackController) createCard(
            PlaybackControl.PlaybackController.class, callback);
        pushCardDefault(card);
        return card;
    }

    public CastIntroductionContract.DeviceCacheListener createCastIntroductionCard(
        CastIntroductionContract.DeviceCacheCallback callback) {
        // Returns null, recording nothing, when the same kind of card is already on top, so
        // repeated requests do not stack duplicates.
        if (cardStack.peekFragment() instanceof CastIntroductionContract.DeviceCacheListener) {
            return null;
        }

        transactionTracker.recordShown(FlowStage.CAST_INTRODUCTION);
        CastIntroductionContract.DeviceCacheListener card = (CastIntroductionContract.DeviceCacheListener) createCard(
            CastIntroductionContract.DeviceCacheListener.class, callback);
        pushCardDefault(card);
        return card;
    }

    public PairingContract.PairingCardView createUnextendedPlayerCard(PairingContract.PairingCardCallbacks callback) {
        transactionTracker.recordShown(FlowStage.UNEXTENDED_PLAYER);
        PairingContract.PairingCardView card = (PairingContract.PairingCardView) createCard(
            PairingContract.PairingCardView.class, callback);
        pushCard(card, true);
        return card;
    }

    public PlayerContracts.PlayerController createDeviceSelectionCard(PlayerContracts.PlayerCallback callback) {
        transactionTracker.recordShown(FlowStage.DEVICE_SELECTION);
        PlayerContracts.PlayerController card = (PlayerContracts.PlayerController) createCard(
            PlayerContracts.PlayerController.class, callback);
        pushCardDefault(card);
        return card;
    }

    public VideoPlayerTypes.PlayerHolder createAppInstallCard(VideoPlayerTypes.VideoPlayer callback) {
        transactionTracker.recordShown(FlowStage.APP_INSTALL);
        VideoPlayerTypes.PlayerHolder card = (VideoPlayerTypes.PlayerHolder) createCard(
            VideoPlayerTypes.PlayerHolder.class, callback);
        pushCardDefault(card);
        return card;
    }

    public DiagnosticsContract.PresenterProvider createSmartInstallCard(DiagnosticsContract.Presenter callback) {
        // Same duplicate guard as for the cast introduction card, with an explicit size check
        // before peeking.
        if (cardStack != null && cardStack.size() > 0 && cardStack.peekFragment() instanceof DiagnosticsContract.PresenterProvider) {
            return null;
        }

        transactionTracker.recordShown(FlowStage.SMART_INSTALL);
        DiagnosticsContract.PresenterProvider card = (DiagnosticsContract.PresenterProvider) createCard(
            DiagnosticsContract.PresenterProvider.class, callback);
        pushCardDefault(card);
        return card;
    }

    public VideoTrackContract.VideoTrackHost createVideoTrackCard(VideoTrackContract.VideoTrackView callback) {
        transactionTracker.recordShown(FlowStage.VIDEO_TRACK_SELECTION);
        VideoTrackContract.VideoTrackHost card = (VideoTrackContract.VideoTrackHost) createCard(
            VideoTrackContract.VideoTrackHost.class, callback);
        pushCard(card, true);
        return card;
    }

    public VideoPlaybackContract.PlaybackPresenter createPlayerCard(VideoPlaybackContract.PlaybackView callback) {
        transactionTracker.recordShown(FlowStage.PLAYER);
        VideoPlaybackContract.PlaybackPresenter card = (VideoPlaybackContract.PlaybackPresenter) createCard(
            VideoPlaybackContract.PlaybackPresenter.class, callback);
        // Only this create method returns null when the push fails; the others return the card
        // whether or not it was shown or queued.
        if (pushCard(card, true)) {
            return card;
        }

        return null;
    }

    public PlayerCardContract.Presenter createPlayerInstallCard(PlayerCardContract.Listener callback) {
        PlayerCardContract.Presenter card = (PlayerCardContract.Presenter) createCard(
            PlayerCardContract.Presenter.class, callback);
        pushCardDefault(card);
        return card;
    }

    public ScreenContract.Presenter createFindingDeviceCard(ScreenContract.Listener callback) {
        if (cardStack != null && cardStack.size() > 0 && cardStack.peekFragment() instanceof ScreenContract.Presenter) {
            return null;
        }

        transactionTracker.recordShown(FlowStage.FINDING_DEVICE);
        ScreenContract.Presenter card = (ScreenContract.Presenter) createCard(
            ScreenContract.Presenter.class, callback);
        pushCardDefault(card);
        return card;
    }

    public ConnectionContract.ConnectionHandler createGuidedAppInstallCard(ConnectionContract.ConnectionView callback) {
        if (cardStack != null && cardStack.size() > 0 && cardStack.peekFragment() instanceof ConnectionContract.ConnectionHandler) {
            return null;
        }

        transactionTracker.recordShown(FlowStage.GUIDED_APP_INSTALL);
        ConnectionContract.ConnectionHandler card = (ConnectionContract.ConnectionHandler) createCard(
            ConnectionContract.ConnectionHandler.class, callback);
        // Uses an explicit slide-in-left animation instead of the configured one. If the card is
        // queued instead, this animation is dropped and the replay uses slide-in-bottom.
        showCardAt(card, R.animator.vzb_slide_in_left, false);
        return card;
    }

    public void release() {
        // After release the getters return null, because the reference objects remain but hold
        // nothing; a later setActivity replaces them.
        cardStack.clear();
        if (remoteActivityRef != null) {
            remoteActivityRef.clear();
        }
        if (presentedActivityRef != null) {
            presentedActivityRef.clear();
        }
        if (nonRemoteActivityRef != null) {
            nonRemoteActivityRef.clear();
        }
    }

    /**
     * Example: after RemoteActivity and then another activity are set, getPresentedActivity
     * returns the second, while getRemoteActivity still returns the first as long as it is alive.
     */
    public void setActivity(Activity newActivity) {
        presentedActivityRef = new WeakReference<>(newActivity);
        if (newActivity instanceof RemoteActivity) {
            remoteActivityRef = new WeakReference<>((FragmentActivity) newActivity);
        } else {
            nonRemoteActivityRef = new WeakReference<>(newActivity);
        }

        logState("Setting activity");
    }

    public void dismissCard(Card card) {
        dismissCardMaybeFinish(card, true);
    }

    public void dismissCardMaybeFinish(Card card, boolean finishIfLast) {
        Logger.d(logTag, "dismissCard() stack size = " + cardStack.size());
        // Example: with one card on the stack and finishIfLast true, RemoteActivity is finished
        // rather than the card popped.
        if (finishIfLast && cardStack.size() <= 1) {
            dismissAllCards();
        } else {
            Fragment topCard = cardStack.peekFragment();
            // The top is popped when the given card is on top; otherwise that specific fragment is
            // dismissed from lower in the stack.
            if (topCard != null && topCard.equals(card)) {
                popTopCard();
            } else {
                popCard(card);
            }
        }
    }

    public void dismissAllCards() {
        // Finishing RemoteActivity takes all its cards with it. Nothing happens when it is not
        // alive, and the stack object itself is not cleared here.
        Activity remoteActivity = getRemoteActivity();
        if (remoteActivity != null) {
            Logger.d(logTag, "Dismissing all cards");
            remoteActivity.finish();
        }
    }

    public void addPendingDismissal(Card card) {
        pendingDismissals.add(card);
    }

    public void runPendingTransactions() {
        Logger.d(logTag, "Executing pending transactions: " + pendingTransactions.size());
        // Remove all items as they are processed.
        Iterator<Pair<Card, Boolean>> iterator = pendingTransactions.iterator();
        while (iterator.hasNext()) {
            Pair<Card, Boolean> pair = iterator.next();
            // Each queued card is shown with the slide-in-bottom animation and its stored flag,
            // then removed through the iterator.
            showCardAt(pair.first, R.animator.vzb_slide_in_bottom, pair.second);
            iterator.remove();
        }
    }

    public PromptTimestamps getTransactionTracker() {
        return transactionTracker;
    }

    public Activity getNonRemoteActivity() {
        if (nonRemoteActivityRef != null) {
            return nonRemoteActivityRef.get();
        }

        return null;
    }

    public Activity getPresentedActivity() {
        if (presentedActivityRef != null) {
            return presentedActivityRef.get();
        }

        return null;
    }

    public FragmentActivity getRemoteActivity() {
        if (remoteActivityRef != null) {
            Activity remoteActivity = remoteActivityRef.get();
            // The instanceof test also yields null for a reference whose activity has been
            // collected.
            if (remoteActivity instanceof FragmentActivity) {
                return (FragmentActivity) remoteActivity;
            }
        }

        return null;
    }

    public Fragment getTopCard() {
        return cardStack.peekFragment();
    }

    public void onBackPressed() {
        Logger.d(logTag, "onBackPressed() stack size = " + cardStack.size());
        // Example: with one card, the pop leaves zero and RemoteActivity is finished; with three,
        // two remain and the activity stays.
        popTopCard();

        if (cardStack.size() < 1) {
            dismissAllCards();
        }
    }

    public void pruneDismissedCards() {
        for (Card dismissed : pendingDismissals) {
            Logger.d(logTag, "Pruning cards marked for dismissal");
            // finishIfLast is false, so even the last card is popped without finishing
            // RemoteActivity.
            dismissCardMaybeFinish(dismissed, false);
        }

        // Cleared only after the loop, since removing from the list inside the for-each would
        // throw ConcurrentModificationException.
        pendingDismissals.clear();
    }

    @Override
    public String toString() {
        // Reports only the presented activity; logState appends this to its messages.
        return "\n-----------------------------" +
            "\nPresentedActivity Activity = " +
            ((presentedActivityRef != null && presentedActivityRef.get() != null) ? presentedActivityRef.get() : "NULL") +
            "\n-----------------------------";
    }
}
