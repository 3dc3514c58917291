package tv.belsario.repackaged;

/**
 * A clean-up step run once after the SDK was updated to a new version.
 */
public interface UpdateSanitizer2 {
    void sanitize();
}
