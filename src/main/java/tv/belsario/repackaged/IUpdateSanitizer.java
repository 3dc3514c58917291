/*
 * Declares one no-argument hook that implementers fill with their clean-up work.
 */
package tv.belsario.repackaged;

/**
 * A clean-up step run once after the SDK was updated to a new version.
 */
public interface IUpdateSanitizer {
    void sanitize();
}
