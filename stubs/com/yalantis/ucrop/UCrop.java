// Stand-in for uCrop's UCrop (2.2.0 is on the old support library and lacks members the app calls):
// starts UCropActivity on a source image; the chosen area is written to the destination.
package com.yalantis.ucrop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.yalantis.ucrop.model.AspectRatio;

public final class UCrop {

    public static final int REQUEST_CROP = 609;

    private final Uri source;
    private final Uri destination;
    private Options options = new Options();

    private UCrop(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        this.options = options;
        return this;
    }

    public Intent getIntent(Context context) {
        return new Intent(context, UCropActivity.class)
                .putExtra(UCropActivity.SOURCE, source)
                .putExtra(UCropActivity.DESTINATION, destination)
                .putExtras(options.bundle);
    }

    public void start(Context context, Fragment fragment) {
        fragment.startActivityForResult(getIntent(context), REQUEST_CROP);
    }

    /** What the crop screen looks like and gives back; read by UCropActivity from the intent. */
    public static class Options {

        final Bundle bundle = new Bundle();

        public void setToolbarTitle(String title) {
            bundle.putString(UCropActivity.TITLE, title);
        }

        public void setToolbarColor(int color) {
            bundle.putInt(UCropActivity.TOOLBAR_COLOR, color);
        }

        public void setToolbarWidgetColor(int color) {
            bundle.putInt(UCropActivity.WIDGET_COLOR, color);
        }

        public void setStatusBarColor(int color) {
            bundle.putInt(UCropActivity.STATUS_BAR_COLOR, color);
        }

        public void setActiveControlsWidgetColor(int color) {
            bundle.putInt(UCropActivity.ACTIVE_COLOR, color);
        }

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            bundle.putString(UCropActivity.FORMAT, format.name());
        }

        public void withAspectRatio(float x, float y) {
            bundle.putFloat(UCropActivity.RATIO, x / y);
        }

        /** The crop starts with, and keeps, the ratio at selectedByDefault. */
        public void setAspectRatioOptions(int selectedByDefault, AspectRatio... aspectRatios) {
            withAspectRatio(aspectRatios[selectedByDefault].getX(), aspectRatios[selectedByDefault].getY());
        }

        /** Lets the crop frame take any shape. */
        public void setFreeStyleCropEnabled(boolean enabled) {
            bundle.putBoolean(UCropActivity.FREE_STYLE, enabled);
        }
    }
}
