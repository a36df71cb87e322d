/*
 * Centralizes the SDK's visual styling. It resolves theme color attributes to ARGB ints, builds
 * recolored drawables from resources, and converts between Theme constants, integer codes and
 * color names. It also reads font sizes from the current font-scale style. Most members are static
 * and take a Context whose theme supplies the values; instance state is only the background and
 * avatar placeholder arrays. The color arithmetic helpers getDarkenArgb and manipulateColor feed
 * the pressed-state colors and the bubble stroke colors.
 */
package im.actor.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.ColorInt;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.color.MaterialColors;

public class ActorStyle {

    /**
     * Drawable resource ids for default backgrounds. The setter replaces this array only with a
     * non-empty one, so it never becomes empty through this class.
     */
    private int[] defaultBackgrouds = {
            R.drawable.bg_default_pattern,
    };
    /**
     * Fully opaque (alpha 0xff) ARGB colors for avatar placeholders. The getter hands out this
     * array itself, so writing into the returned array changes it for every caller.
     */
    private final int[] defaultAvatarPlaceholders = {
            0xff509DBB,
            0xff52B3CD,
            0xff7E6EEB,
            0xffDE5447,
            0xffEE7E37,
            0xffED608B,
            0xff6AC53C
    };

    /**
     * Each constant carries a fixed integer code from 1 to 13. NOT_SET is 9, so codes do not
     * follow declaration order past ORANGE and ordinal() must not be used in place of getValue().
     */
    public enum Theme {
        RED(1), PINK(2), PURPLE(3), BLUE_GREY(4), BLUE(5),
        GREEN(6), TEAL(7), ORANGE(8), NOT_SET(9), DEEP_PURPLE(10), INDIGO(11), CYAN(12), BROWN(13);

        final int value;

        Theme(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Maps a stored code back to its constant. Any code outside 1..13, such as 0 or 14, yields
         * NOT_SET instead of throwing.
         */
        public static Theme fromValue(int v) {
            switch (v) {
                case 1:
                    return Theme.RED;
                case 2:
                    return Theme.PINK;
                case 3:
                    return Theme.PURPLE;
                case 4:
                    return Theme.BLUE_GREY;
                case 5:
                    return Theme.BLUE;
                case 6:
                    return Theme.GREEN;
                case 7:
                    return Theme.TEAL;
                case 8:
                    return Theme.ORANGE;
                case 9:
                    return Theme.NOT_SET;
                case 10:
                    return Theme.DEEP_PURPLE;
                case 11:
                    return Theme.INDIGO;
                case 12:
                    return Theme.CYAN;
                case 13:
                    return Theme.BROWN;
                default:
                    return Theme.NOT_SET;
            }
        }

        /**
         * Accepts the same lowercase names that getColorName produces, so a name round-trips to a
         * Theme. Matching is case-sensitive ("Red" gives NOT_SET), and a null argument throws
         * NullPointerException from the string switch.
         */
        public static Theme fromValue(String v) {
            switch (v) {
                case "red":
                    return Theme.RED;
                case "pink":
                    return Theme.PINK;
                case "purple":
                    return Theme.PURPLE;
                case "blue_grey":
                    return Theme.BLUE_GREY;
                case "blue":
                    return Theme.BLUE;
                case "green":
                    return Theme.GREEN;
                case "teal":
                    return Theme.TEAL;
                case "orange":
                    return Theme.ORANGE;
                case "not_set":
                    return Theme.NOT_SET;
                case "deep_purple":
                    return Theme.DEEP_PURPLE;
                case "indigo":
                    return Theme.INDIGO;
                case "cyan":
                    return Theme.CYAN;
                case "brown":
                    return Theme.BROWN;
                default:
                    return Theme.NOT_SET;
            }
        }

    }

    // Deprecated
    @Deprecated
    public int getConvLikeColor() {
        // A fixed opaque color that does not depend on the theme.
        return 0xFFE2264D;
    }

    public int[] getDefaultAvatarPlaceholders() {
        return defaultAvatarPlaceholders;
    }

    public int[] getDefaultBackgrouds() {
        return this.defaultBackgrouds;
    }

    /**
     * An empty array is ignored and the previous backgrounds are kept. A null argument throws on
     * the length check.
     */
    public void setDefaultBackgrouds(int[] backgrounds) {
        if (backgrounds.length > 0) {
            this.defaultBackgrouds = backgrounds;
        }
    }

    /**
     * Compares the exact ARGB value against each primary color resource in order and returns the
     * first match. Any color that differs in even one bit, including a darkened or translucent
     * variant, falls through to "not_set". Each call may resolve up to twelve resources.
     */
    public static String getColorName(Context context, int color) {
        if (ContextCompat.getColor(context, R.color.material_red_primary) == (color)) {
            return "red";
        } else if (ContextCompat.getColor(context, R.color.material_pink_primary) == (color)) {
            return "pink";
        } else if (ContextCompat.getColor(context, R.color.material_purple_primary) == (color)) {
            return "purple";
        } else if (ContextCompat.getColor(context, R.color.material_deep_purple_primary) == (color)) {
            return "deep_purple";
        } else if (ContextCompat.getColor(context, R.color.material_indigo_primary) == (color)) {
            return "indigo";
        } else if (ContextCompat.getColor(context, R.color.material_blue_primary) == (color)) {
            return "blue";
        } else if (ContextCompat.getColor(context, R.color.material_green_primary) == (color)) {
            return "green";
        } else if (ContextCompat.getColor(context, R.color.material_cyan_primary) == (color)) {
            return "cyan";
        } else if (ContextCompat.getColor(context, R.color.material_teal_primary) == (color)) {
            return "teal";
        } else if (ContextCompat.getColor(context, R.color.material_orange_primary) == (color)) {
            return "orange";
        } else if (ContextCompat.getColor(context, R.color.material_blue_grey_primary) == (color)) {
            return "blue_grey";
        } else if (ContextCompat.getColor(context, R.color.material_brown_primary) == (color)) {
            return "brown";
        } else { //not_set
            return "not_set";
        }
    }

    /**
     * MaterialColors looks up the attribute in the context's theme and returns Color.TRANSPARENT
     * (0) when the theme does not define it, instead of throwing. The same fallback applies to
     * every theme getter below, so a 0 result means the attribute is missing.
     */
    public static int getMessageColorMine(Context context) {
        return MaterialColors.getColor(context, R.attr.colorMessageMine, Color.TRANSPARENT);
    }

    public static int getMessageColorOthers(Context context) {
        return MaterialColors.getColor(context, R.attr.colorMessageOthers, Color.TRANSPARENT);
    }

    public static int getBackgroundColor(Context context) {
        return (MaterialColors.getColor(context, android.R.attr.colorBackground, Color.TRANSPARENT));
    }

    public static int getPrimaryColor(Context context) {
        return (MaterialColors.getColor(context, androidx.appcompat.R.attr.colorPrimary, Color.TRANSPARENT));
    }

    public static int getPrimaryVariantColor(Context context) {
        return (MaterialColors.getColor(context, com.google.android.material.R.attr.colorPrimaryVariant, Color.TRANSPARENT));
    }

    public static int getOnPrimaryColor(Context context) {
        return (MaterialColors.getColor(context, com.google.android.material.R.attr.colorOnPrimary, Color.TRANSPARENT));
    }

    public static int getErrorColor(Context context) {
        return (MaterialColors.getColor(context, androidx.appcompat.R.attr.colorError, Color.TRANSPARENT));
    }

    public static int getOnErrorColor(Context context) {
        return (MaterialColors.getColor(context, com.google.android.material.R.attr.colorOnError, Color.TRANSPARENT));
    }

    public static int getTextPrimaryColor(Context context) {
        return (MaterialColors.getColor(context, android.R.attr.textColor, Color.TRANSPARENT));
    }

    public static int getTextSecondaryColor(Context context) {
        return (MaterialColors.getColor(context, android.R.attr.textColorSecondary, Color.TRANSPARENT));
    }

    public static int getIconColor(Context context) {
        return (MaterialColors.getColor(context, R.attr.iconColor, Color.TRANSPARENT));
    }

    public static int getDarkGreyColor(Context context) {
        return (MaterialColors.getColor(context, R.attr.darkGreyColor, Color.TRANSPARENT));
    }

    public static int getLightGreyColor(Context context) {
        return (MaterialColors.getColor(context, R.attr.lightGreyColor, Color.TRANSPARENT));
    }

    public static int getBlueGreyColor(Context context) {
        return (MaterialColors.getColor(context, R.attr.blueGreyColor, Color.TRANSPARENT));
    }

    public static int getBackgroundVariantColor(Context context) {
        return (MaterialColors.getColor(context, com.google.android.material.R.attr.colorSurfaceVariant, Color.TRANSPARENT));
    }

    /**
     * Darkens each RGB channel by 5% and keeps alpha. For example, 0xFF2196F3 becomes r
     * 33×0.95=31.35→31, g 150×0.95=142.5→143, b 243×0.95=230.85→231, giving 0xFF1F8FE7.
     */
    public int getPressedPrimaryColor(Context context) {
        int primary = getPrimaryColor(context);
        return getDarkenArgb(primary, 0.95);
    }

    public static int getDividerColor(Context context) {
        return (MaterialColors.getColor(context, android.R.attr.listDivider, Color.TRANSPARENT));
    }

    public static int getOutlineColor(Context context) {
        return (MaterialColors.getColor(context, com.google.android.material.R.attr.colorOutline, Color.TRANSPARENT));
    }

    /**
     * Returns null when the resource cannot be resolved. Wrapping and then mutating gives this
     * drawable its own state, so the tint does not spread to other drawables loaded from the same
     * resource.
     */
    public static Drawable tintDrawable(int drawableResId, int color, Context context) {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableResId);
        if (drawable == null) {
            return null;
        }
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable.mutate(), color);
        return drawable;
    }

    /**
     * Takes a color resource id, not a theme attribute, and resolves it before tinting.
     */
    public static Drawable tintDrawableColorRes(int drawableResId, int colorResId, Context context) {
        int color = ContextCompat.getColor(context, colorResId);
        return tintDrawable(drawableResId, color, context);
    }

    /**
     * Tints with the theme's primary text color. Like tintDrawable, it returns null for an
     * unresolvable resource.
     */
    public Drawable tintTabIcon(int drawableResId, Context context) {
        return tintDrawable(drawableResId, getTextPrimaryColor(context), context);
    }

    public Drawable tintIconGrey(int drawableResId, Context context) {
        return tintDrawable(drawableResId, getDarkGreyColor(context), context);
    }

    public int getPressedColor(int color) {
        return getColorWithFallback(color, getDarkenArgb(color, 0.95));
    }

    @SuppressLint("ResourceType")
    public static Drawable getPrimaryCircle8dp(Context context) {
        // The cast requires the resource to inflate to a GradientDrawable; any other drawable type
        // throws ClassCastException.
        GradientDrawable background = (GradientDrawable) AppCompatResources.getDrawable(context, R.drawable.ic_circle_8dp);
        background.setColor(getPrimaryColor(context));
        return background;
    }

    @SuppressLint("ResourceType")
    public static Drawable getPrimaryCircle12dp(Context context) {
        GradientDrawable background = (GradientDrawable) AppCompatResources.getDrawable(context, R.drawable.ic_circle_12dp);
        background.setColor(getPrimaryColor(context));
        return background;
    }

    @SuppressLint("ResourceType")
    public static Drawable getRectangle2dp(Context context, int color) {
        // The fill is the caller's color, not a theme color; the cast has the same
        // GradientDrawable requirement as above.
        GradientDrawable background = (GradientDrawable) AppCompatResources.getDrawable(context, R.drawable.btn_bg);
        background.setColor(color);
        return background;
    }

    @SuppressLint("ResourceType")
    public static Drawable getPrimaryRectangle18dp(Context context) {
        GradientDrawable background = (GradientDrawable) AppCompatResources.getDrawable(context, R.drawable.ic_rectangle_18dp);
        background.setColor(getPrimaryColor(context));
        return background;
    }

    /**
     * Multiplies each RGB channel by factor and rounds, keeping alpha; with 0.95, a channel of 200
     * becomes 190. Unlike manipulateColor, the results are not clamped, so factor must stay within
     * 0..1 to keep channels in the 0..255 range.
     */
    public static int getDarkenArgb(int color, double factor) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        return Color.argb(a, (int)Math.round(r * factor), (int)Math.round(g * factor), (int)Math.round(b * factor));
    }

    /**
     * Keeps the RGB channels and replaces alpha, which must be 0..255. For example, 0xFF112233
     * with alpha 128 gives 0x80112233.
     */
    public static int getChangedAlphaColor(int color, int alpha){
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        return Color.argb(alpha, r, g, b);
    }

    /**
     * Builds the same 12dp circle in the primary color as getPrimaryCircle12dp.
     */
    public static Drawable getBubbleForDarkMode(Context context) {
        GradientDrawable updateDrawable = (GradientDrawable) AppCompatResources.getDrawable(
                context,
                R.drawable.ic_circle_12dp);

        updateDrawable.setColor(ActorStyle.getPrimaryColor(context));
        return updateDrawable;
    }

    /**
     * Fills the drawer header shape with the primary color; the resource must inflate to a
     * GradientDrawable.
     */
    public static Drawable getNavigationShape(Context context) {
        GradientDrawable updateDrawable = (GradientDrawable) AppCompatResources.getDrawable(
                context,
                R.drawable.round_corner_drawer_header_bg);

        updateDrawable.setColor(ActorStyle.getPrimaryColor(context));
        return updateDrawable;
    }

    /**
     * Loads with a null theme, so only theme-independent values in the shape resource apply. The
     * 1px stroke is the fill darkened by 5%: a white fill 0xFFFFFFFF gives 255×0.95=242.25→242 per
     * channel, so the stroke is 0xFFF2F2F2.
     */
    public static Drawable getOutboundCustomBubble(Context context, int backgroundColor) {
        Drawable drawable =
                ResourcesCompat.getDrawable(
                        context.getResources(), R.drawable.bubble_shape_outbound, null);
        GradientDrawable product = (GradientDrawable) drawable;
        product.setColor(backgroundColor);
        product.setStroke(1, manipulateColor(backgroundColor, 0.95F));
        return product;
    }

    /**
     * Builds the mirror of the outbound bubble, with the same fill and the same 5%-darker 1px
     * stroke.
     */
    public static Drawable getInboundCustomBubble(Context context, int backgroundColor){
        Drawable drawable =
                ResourcesCompat.getDrawable(
                        context.getResources(), R.drawable.bubble_shape_inbound, null);
        GradientDrawable product = (GradientDrawable) drawable;
        product.setColor(backgroundColor);
        product.setStroke(1, manipulateColor(backgroundColor, 0.95F));
        return product;
    }

    /**
     * Sets only the fill, so unlike the inbound and outbound bubbles this shape has no stroke.
     */
    public static Drawable getCustomBubbleForNoCaption(Context context, int backgroundColor) {
        Drawable drawable =
                ResourcesCompat.getDrawable(
                        context.getResources(), R.drawable.bubble_shape_round, null);
        GradientDrawable product = (GradientDrawable) drawable;
        product.setColor(backgroundColor);
        return product;
    }

    /**
     * ColorUtils returns relative luminance in 0..1, and anything under 0.5 counts as dark; pure
     * white is 1.0 and pure black is 0.0.
     */
    public static boolean isColorDark(int color) {
        return ColorUtils.calculateLuminance(color) < 0.5;
    }

    public static float getTextSizeNano(Context context) {
        // Reads the size as a string from the style stored in
        // ActorSDKApplication.currentFontScaleStyle.
        TypedArray theme = context.obtainStyledAttributes(ActorSDKApplication.currentFontScaleStyle, R.styleable.FontStyle);
        String size = theme.getString(R.styleable.FontStyle_text_size_nano);
        // Recycling is safe here because the string has already been extracted.
        theme.recycle();
        // Strips the "sp" unit and parses the number, so "12sp" gives 12.0 in sp, not in pixels. A
        // missing attribute throws NullPointerException, and a value with another unit such as
        // "12dp" throws NumberFormatException.
        return Float.parseFloat(size.replace("sp", ""));
    }

    public static float getTextSizeUltralight(Context context) {
        // Uses the same parsing as getTextSizeNano with the ultralight attribute, so the same null
        // and unit rules apply.
        TypedArray theme = context.obtainStyledAttributes(ActorSDKApplication.currentFontScaleStyle, R.styleable.FontStyle);
        String size = theme.getString(R.styleable.FontStyle_text_size_ultralight);
        theme.recycle();
        return Float.parseFloat(size.replace("sp", ""));
    }

    public static float getTextSizeLight(Context context) {
        TypedArray theme = context.obtainStyledAttributes(ActorSDKApplication.currentFontScaleStyle, R.styleable.FontStyle);
        String size = theme.getString(R.styleable.FontStyle_text_size_light);
        theme.recycle();
        return Float.parseFloat(size.replace("sp", ""));
    }

    public static float getTextSizeRegular(Context context) {
        // Uses the same parsing as getTextSizeNano with the regular attribute.
        TypedArray theme = context.obtainStyledAttributes(ActorSDKApplication.currentFontScaleStyle, R.styleable.FontStyle);
        String size = theme.getString(R.styleable.FontStyle_text_size_regular);
        theme.recycle();
        return Float.parseFloat(size.replace("sp", ""));
    }

    public static float getTextSizeMedium(Context context) {
        TypedArray theme = context.obtainStyledAttributes(ActorSDKApplication.currentFontScaleStyle, R.styleable.FontStyle);
        String size = theme.getString(R.styleable.FontStyle_text_size_medium);
        theme.recycle();
        return Float.parseFloat(size.replace("sp", ""));
    }

    public static float getTextSizeBold(Context context) {
        // Uses the same parsing as getTextSizeNano with the bold attribute; the style must define
        // each size as a number followed by "sp".
        TypedArray theme = context.obtainStyledAttributes(ActorSDKApplication.currentFontScaleStyle, R.styleable.FontStyle);
        String size = theme.getString(R.styleable.FontStyle_text_size_bold);
        theme.recycle();
        return Float.parseFloat(size.replace("sp", ""));
    }

    /**
     * Scales the RGB channels with float rounding and caps each at 255, keeping alpha, so factors
     * above 1 lighten safely. For example, with factor 1.2, 200 becomes 240 and 230 becomes 276,
     * which is capped to 255. Negative results are not clamped, so factor must not be negative.
     */
    public static int manipulateColor(@ColorInt int color, float factor) {
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);
        return Color.argb(a,
                Math.min(r,255),
                Math.min(g,255),
                Math.min(b,255)
        );
    }

    /**
     * A color of 0, which is fully transparent black and also the fallback the theme getters
     * return, counts as absent and is replaced by fallbackColor.
     */
    private int getColorWithFallback(int color, int fallbackColor) {
        if (color != 0) {
            return color;
        }

        return fallbackColor;
    }
}
