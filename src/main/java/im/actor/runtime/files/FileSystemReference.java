/*
 * Holds only the path string and asks the file system again on each call, so results follow the
 * current state of the file.
 */
package im.actor.runtime.files;

import java.io.File;

/**
 * A file on this device, named by its path.
 */
public class FileSystemReference {

    private final String descriptor;

    public FileSystemReference(String descriptor) {
        this.descriptor = descriptor;
    }

    public String getDescriptor() {
        return descriptor;
    }

    public boolean isExist() {
        return new File(descriptor).exists();
    }

    public long getSize() {
        // File.length gives 0 when the file is missing.
        return new File(descriptor).length();
    }
}
