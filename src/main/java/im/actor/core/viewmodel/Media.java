package im.actor.core.viewmodel;

/**
 * A photo or video of the device's gallery.
 */
public class Media {

    private final String absolutePath;

    public Media(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }
}
