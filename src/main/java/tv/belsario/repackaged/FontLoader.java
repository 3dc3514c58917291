/*
 * Resolves a Typeface by name from up to four places, in this order: assets reached through the
 * given context, then assets of the app context from BelsarioContext. After that come font
 * resources of the given context and then of the app context. The first non-null result ends the
 * search, and each failure is logged and swallowed. null comes back when the name is null or no
 * source yields a font.
 */
package tv.belsario.repackaged;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Logger;

public class FontLoader {

    private static final String logTag = "FontUtil";

    public static Typeface loadFont(Context context, String fontName) {
        Typeface tf = null;
        if (fontName == null) {
            return null;
        }

        //Look in assets of SDK
        try {
            if (context != null) {
                // Here fontName is used as an asset path, while the resource lookups below treat
                // it as a resource name of type font.
                tf = Typeface.createFromAsset(context.getResources().getAssets(), fontName);
            }
        } catch (Exception e) {
            Logger.v(logTag, "Exception occurred while creating a typeface from SDK assets");
        }

        // Look in assets folder of the app
        if (tf == null) {
            try {
                Context appContext = BelsarioContext.getInstance().getContext();
                if (appContext != null) {
                    tf = Typeface.createFromAsset(appContext.getAssets(), fontName);
                }
            } catch (Exception e) {
                Logger.v(logTag, "Exception occurred while creating a typeface from app assets");
            }
        }

        // Look in resources of SDK
        if (tf == null) {
            try {
                if (context != null) {
                    // A name with no matching resource gives identifier 0 from getIdentifier. The
                    // getFont failure that follows is caught, so the last source is still tried.
                    tf = ResourcesCompat.getFont(context, context.getResources().getIdentifier(fontName, "font", context.getPackageName()));
                }
            } catch (Exception e) {
                Logger.v(logTag, "Exception occurred while creating a typeface from SDK resources");
            }
        }

        // Look in resources of the app
        if (tf == null) {
            try {
                Context appContext = BelsarioContext.getInstance().getContext();
                if (appContext != null) {
                    tf = ResourcesCompat.getFont(appContext, appContext.getResources().getIdentifier(fontName, "font", appContext.getPackageName()));
                }
            } catch (Exception e) {
                Logger.v(logTag, "Exception occurred while creating a typeface from app resources");
            }
        }

        return tf;
    }
}
