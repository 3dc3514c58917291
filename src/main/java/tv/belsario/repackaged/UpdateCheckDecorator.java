/*
 * Runs the wrapped sanitizer only when BelsarioStorage reports no performed update check for the
 * version string, then records that check.
 */
package tv.belsario.repackaged;

public class UpdateCheckDecorator extends UpdateSanitizer {

    public static final String TAG = "UpdateCheckDecorator";
    private IUpdateSanitizer wrapped;

    public UpdateCheckDecorator(IUpdateSanitizer wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public void sanitize() {

        if (!BelsarioStorage.isUpdateCheckPerformed("6.9.1")) {
            logTruncated(TAG, String.format("Sanitizing update for new version: %s", "6.9.1"));
            wrapped.sanitize();
            // Recorded after sanitize() returns, so a throw leaves no mark and the wrapped call
            // repeats next time.
            BelsarioStorage.markUpdateCheckPerformed("6.9.1");
        }

    }
}
