package im.actor.sdk.view.adapters;

/**
 * One entry of a bottom-sheet menu: its title, icon (0 for none), an optional tag that callers
 * match on, and whether it is shown.
 */
public class ContextMenuItem {

    private String title;
    private final int drawable;
    private final String tag;
    private boolean isVisible = true;

    public ContextMenuItem(String title, int drawable, String tag) {
        this.title = title;
        this.drawable = drawable;
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDrawable() {
        return drawable;
    }

    public String getTag() {
        return tag;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }
}
