package rs.webrest.com.custom;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

import rs.webrest.com.global.StatMethod;

/**
 * Loads each font of the assets once (e.g. "fonts/rlight.ttf") and hands out the same Typeface
 * after that. A font that cannot be loaded gives null, which setTypeface takes as the default.
 */
public class FontCache {

    private static final HashMap<String, Typeface> fonts = new HashMap<>();

    public static synchronized Typeface getFont(Context context, String assetPath) {
        Typeface typeface = fonts.get(assetPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                fonts.put(assetPath, typeface);
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
        }
        return typeface;
    }
}
