/*
 * A file output stream that turns on setFlushBehind(true) for each new stream, where the
 * platform's FileOutputStream has that public method. The method is looked up once when the class
 * loads, and each constructor invokes it on the stream it has just opened. Where the method is
 * absent, the stream behaves as a plain FileOutputStream.
 */
package com.amazon.avod.media.framework.storage;

import com.amazon.avod.util.PlayerDLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

/**
 * Performance-optimized version of the regular FileOutputStream.
 */
public class OptimizedFileOutputStream extends FileOutputStream {

    private static final Method FLUSH_BEHIND_METHOD;

    static {
        Method method = getFlushBehindMethod();
        FLUSH_BEHIND_METHOD = method;
    }
    
    /**
     * @see java.io.FileOutputStream#FileOutputStream(File)
     */
    public OptimizedFileOutputStream(final File file) throws FileNotFoundException {
        super(file);
        
        optionallyEnableOptimization();
    }
    
    private void optionallyEnableOptimization() {
        if (FLUSH_BEHIND_METHOD != null) {
            try {
                // A failed invocation is only logged, so the open stream stays usable without the
                // setting.
                FLUSH_BEHIND_METHOD.invoke(this, true);
            } catch (final Exception e) {
                PlayerDLog.exceptionf(e);
            }
        }
    }

    private static Method getFlushBehindMethod() {
        Method method = null;
        try {
            // Only a public setFlushBehind(boolean) is found. When it is missing, the exception is
            // swallowed and null is stored.
            method = FileOutputStream.class.getMethod("setFlushBehind", new Class[] {boolean.class});
        } catch (final Exception ex) {
            // do nothing
        }

        if (method != null) {
            PlayerDLog.logf("setFlushBehind available for FileOutputStream");
        } else {
            PlayerDLog.logf("setFlushBehind not available for FileOutputStream");
        }

        return method;
    }
}
