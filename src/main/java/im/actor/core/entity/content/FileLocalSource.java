/*
 * A FileSource whose name and size are held directly. A descriptor string is kept alongside them
 * unchanged.
 */
package im.actor.core.entity.content;

public class FileLocalSource extends FileSource {

    private final String fileName;
    private final int size;
    private final String fileDescriptor;

    public FileLocalSource(String fileName, int size, String fileDescriptor) {
        this.fileName = fileName;
        this.size = size;
        this.fileDescriptor = fileDescriptor;
    }

    public String getFileDescriptor() {
        return fileDescriptor;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public int getSize() {
        return size;
    }
}
