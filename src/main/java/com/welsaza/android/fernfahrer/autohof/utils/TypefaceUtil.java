package com.welsaza.android.fernfahrer.autohof.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public class TypefaceUtil {
    /**
     * Using reflection to override default typeface
     *
     * @param context                    to work with assets
     * @param defaultTypefaceNameToOverride name of the static Typeface field to replace, for example "SANS_SERIF"
     * @param customFontFileNameInAssets file name of the font from assets
     */
    public static void overrideFont(Context context, String defaultTypefaceNameToOverride, String customFontFileNameInAssets) {
        // Any failure, such as a missing asset or an unknown field name, is only logged, and the
        // default typeface stays in place.
        try {
            final Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);

            // The name must match a static field declared on Typeface itself; getDeclaredField
            // does not search superclasses.
            final Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultTypefaceNameToOverride);
            defaultFontTypefaceField.setAccessible(true);
            // A null target works because the field is static; the change affects every later
            // lookup of that typeface in the process.
            defaultFontTypefaceField.set(null, customFontTypeface);
        } catch (Exception e) {
            Log.e("XXX", "Can not set custom font " + customFontFileNameInAssets + " instead of " + defaultTypefaceNameToOverride);
        }
    }
}
