// Stand-in for AwesomeQRCode's option Color (not served here): the QR code's colours. With auto on,
// the dark modules take a darkened average of the background image.
package com.github.sumimakito.awesomeqr.option.color;

public class Color {

    private final boolean auto;
    private final int background;
    private final int light;
    private final int dark;

    public Color(boolean auto, int background, int light, int dark) {
        this.auto = auto;
        this.background = background;
        this.light = light;
        this.dark = dark;
    }

    public boolean getAuto() {
        return auto;
    }

    public int getBackground() {
        return background;
    }

    public int getLight() {
        return light;
    }

    public int getDark() {
        return dark;
    }
}
