/*
 * Base for update sanitizers: sanitize does nothing, and subclasses get a helper that logs a label
 * and value.
 */
package tv.belsario.repackaged;

import tv.belsario.utils.Logger;
import tv.belsario.utils.StringUtils;

public abstract class UpdateSanitizer implements IUpdateSanitizer {

    @Override
    public void sanitize() {
        // Does nothing by default; subclasses may override.
    }
    
    protected void logTruncated(String label, String value) {
        // %30s right-aligns the label in a 30-character column.
        Logger.i("IUpdateSanitizer",
            String.format("%30s: %s", StringUtils.subString(label, 30), value));
    }

}
