// Stand-in for AwesomeQRCode's AwesomeQrRenderer (not served here): encodes the option's content
// with zxing and draws its modules over the background in the option's colours, on a worker thread.
package com.github.sumimakito.awesomeqr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.github.sumimakito.awesomeqr.option.RenderOption;
import com.github.sumimakito.awesomeqr.option.background.StillBackground;
import com.github.sumimakito.awesomeqr.option.color.Color;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.util.Collections;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AwesomeQrRenderer {

    public static final class RenderResult {
        private final Bitmap bitmap;

        RenderResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private AwesomeQrRenderer() {
    }

    public static void renderAsync(RenderOption option, Function1<? super RenderResult, Unit> onSuccess,
                                   Function1<? super Exception, Unit> onError) {
        new Thread(() -> {
            Bitmap bitmap;
            try {
                bitmap = render(option);
            } catch (Exception e) {
                onError.invoke(e);
                return;
            }
            onSuccess.invoke(new RenderResult(bitmap));
        }).start();
    }

    private static Bitmap render(RenderOption option) throws Exception {
        ByteMatrix modules = Encoder.encode(option.getContent(), option.getEcl(),
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8")).getMatrix();
        int size = option.getSize(), border = option.getBorderWidth();
        Color color = option.getColor();
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawColor(option.getClearBorder() ? color.getLight() : color.getBackground());
        int dark = color.getDark();
        StillBackground background = option.getBackground();
        if (background != null && background.getBitmap() != null) {
            Rect area = option.getClearBorder() ? new Rect(border, border, size - border, size - border) : new Rect(0, 0, size, size);
            paint.setAlpha(Math.round(255 * background.getAlpha()));
            canvas.drawBitmap(background.getBitmap(), null, area, paint);
            paint.setAlpha(255);
            if (color.getAuto()) {
                int average = Bitmap.createScaledBitmap(background.getBitmap(), 1, 1, true).getPixel(0, 0);
                dark = android.graphics.Color.rgb(android.graphics.Color.red(average) / 3,
                        android.graphics.Color.green(average) / 3, android.graphics.Color.blue(average) / 3);
            }
        }
        float cell = (size - 2f * border) / modules.getWidth();
        float inset = cell * (1 - option.getPatternScale()) / 2;
        paint.setAntiAlias(option.isRoundedPatterns());
        for (int y = 0; y < modules.getHeight(); y++) {
            for (int x = 0; x < modules.getWidth(); x++) {
                paint.setColor(modules.get(x, y) == 1 ? dark : color.getLight());
                float left = border + x * cell, top = border + y * cell;
                if (option.isRoundedPatterns()) {
                    canvas.drawCircle(left + cell / 2, top + cell / 2, cell / 2 - inset, paint);
                } else {
                    canvas.drawRect(left + inset, top + inset, left + cell - inset, top + cell - inset, paint);
                }
            }
        }
        return out;
    }
}
