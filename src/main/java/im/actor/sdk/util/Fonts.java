/*
 * Loads typefaces from the app's assets and caches them in a static map. The asset path is a font
 * family prefix, then a weight name such as "Bold", then ".ttf". load takes the family from the
 * "default_font" preference, or the default type if that is unset. It returns a cached face
 * whenever one exists for the weight. loadCustomFont always loads afresh and overwrites that
 * weight's entry, so later load calls for the weight get the custom family.
 */
package im.actor.sdk.util;

import android.content.Context;
import android.graphics.Typeface;

import im.actor.core.utils.FontType;
import im.actor.core.utils.FontTypesKt;
import im.actor.runtime.Log;
import im.actor.runtime.Storage;
import im.actor.runtime.android.AndroidContext;

import java.util.HashMap;

public class Fonts {

    /**
     * Keyed by weight name only, not by family, so one entry per weight is shared by load and
     * loadCustomFont.
     */
    private static HashMap<String, Typeface> typefaces = new HashMap<>();


    public static Typeface load(Context context, String name) {
        FontType defaultFont = FontTypesKt.getDefaultFontType();
        // The preference is read on every call, even when the cache will answer, because it is
        // read before the lookup.
        String fontString = Storage.createPreferencesStorage().getString("default_font");
        if (fontString != null) defaultFont = FontTypesKt.getFontType(fontString);
        // A hit returns the stored face even if the preferred family has changed since it was
        // cached.
        if (typefaces.containsKey(name)) {
            return typefaces.get(name);
        } else {
            // The path joins the FontType's string form with the weight, so for weight "Bold" it
            // is that string followed by "Bold.ttf".
            Typeface font = Typeface.createFromAsset(context.getAssets(), defaultFont + name + ".ttf");
            // Only non-null faces are cached, so a failed load is retried on the next call.
            if (font != null) {
                typefaces.put(name, font);
                Log.d("defaultFont", defaultFont + "Regular.ttf");
            }
            return font;
        }
    }

    public static Typeface loadCustomFont(Context context, FontType defaultFont, String name) {
            // No cache lookup here: each call reloads the asset.
            Typeface font = Typeface.createFromAsset(context.getAssets(), defaultFont.toString() + name + ".ttf");
            if (font != null) {
                typefaces.put(name, font);
            }
            return font;
    }

    public static Typeface extraBold() {
        return load(AndroidContext.getContext(), "ExtraBold");
    }

    public static Typeface extraBlack() {
        return load(AndroidContext.getContext(), "ExtraBlack");
    }

    public static Typeface bold() {
        return load(AndroidContext.getContext(), "Bold");
    }

    public static Typeface black() {
        return load(AndroidContext.getContext(), "Black");
    }

    public static Typeface medium() {
        return load(AndroidContext.getContext(), "Medium");
    }

    public static Typeface regular() {
        return load(AndroidContext.getContext(), "Regular");
    }

    public static Typeface customRegular(FontType fontType) {
        return  loadCustomFont(AndroidContext.getContext(), fontType,"Regular");
    }
    public static Typeface light() {
        return load(AndroidContext.getContext(), "Light");
    }

    public static Typeface thin() {
        return load(AndroidContext.getContext(), "Thin");
    }
}
