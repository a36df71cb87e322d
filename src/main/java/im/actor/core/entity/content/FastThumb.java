/*
 * Holds a document's preview width, height and image bytes, and converts them to and from
 * ApiFastThumb field by field.
 */
package im.actor.core.entity.content;

import im.actor.core.api.ApiFastThumb;

/**
 * A small preview image sent with a document.
 */
public class FastThumb {

    private final int w;
    private final int h;
    private final byte[] image;

    /**
     * Width and height are stored as given, without any range check.
     */
    public FastThumb(int w, int h, byte[] image) {
        this.w = w;
        this.h = h;
        this.image = image;
    }

    public FastThumb(ApiFastThumb fastThumb) {
        this(fastThumb.getW(), fastThumb.getH(), fastThumb.getThumb());
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    public byte[] getImage() {
        return image;
    }

    public ApiFastThumb toApi() {
        return new ApiFastThumb(w, h, image);
    }
}
