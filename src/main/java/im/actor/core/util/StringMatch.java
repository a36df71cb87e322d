package im.actor.core.util;

/**
 * A matched range of a text: its start index and length.
 */
public class StringMatch {

    private final int start;
    private final int length;

    public StringMatch(int start, int length) {
        this.start = start;
        this.length = length;
    }

    public int getStart() {
        return start;
    }

    public int getLength() {
        return length;
    }
}
