package im.actor.sdk.util.images.common;

/**
 * Data or a file that could not be decoded as an image.
 */
public class ImageLoadException extends Exception {

    public ImageLoadException(String message) {
        super(message);
    }
}
