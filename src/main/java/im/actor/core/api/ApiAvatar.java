/*
 * Converts an avatar record to and from the bser wire format. parse fills the two image slots from
 * fields 1 and 2 and keeps every other field it finds. serialize writes the images that are set,
 * then the kept fields, so a parse-then-serialize round trip carries fields this class doesn't
 * model.
 */
package im.actor.core.api;

import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.collections.SparseArray;

import java.io.IOException;

/**
 * An avatar in two sizes. Either image may be absent.
 */
public class ApiAvatar extends BserObject {

    private ApiAvatarImage smallImage;
    private ApiAvatarImage largeImage;

    public ApiAvatar(ApiAvatarImage smallImage, ApiAvatarImage largeImage) {
        this.smallImage = smallImage;
        this.largeImage = largeImage;
    }

    public ApiAvatar() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Each field gets its own fresh ApiAvatarImage to parse into, so the small and large
        // images never share an instance.
        this.smallImage = values.optObj(1, new ApiAvatarImage());
        this.largeImage = values.optObj(2, new ApiAvatarImage());
        // Fields other than 1 and 2 are stored as unmapped objects instead of being dropped, and
        // serialize writes them back.
        if (values.hasRemaining()) {
            setUnmappedObjects(values.buildRemaining());
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // A missing image is simply omitted, so an avatar holding only a large image writes just
        // field 2.
        if (this.smallImage != null) {
            writer.writeObject(1, this.smallImage);
        }
        if (this.largeImage != null) {
            writer.writeObject(2, this.largeImage);
        }
        // Sync unmapped objects
        if (getUnmappedObjects() != null) {
            SparseArray<Object> values = getUnmappedObjects();
            for (int i = 0; i < values.size(); i++) {
                int key = values.keyAt(i);
                writer.writeUnmapped(key, values.get(key));
            }
        }
    }

    @Override
    public String toString() {
        String res = "struct Avatar{";
        res += "smallImage=" + this.smallImage;
        res += ", largeImage=" + this.largeImage;
        res += "}";
        return res;
    }

    public ApiAvatarImage getLargeImage() {
        return this.largeImage;
    }

    public ApiAvatarImage getSmallImage() {
        return this.smallImage;
    }
}
