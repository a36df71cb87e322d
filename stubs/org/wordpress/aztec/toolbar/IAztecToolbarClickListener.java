// Stand-in for aztec's IAztecToolbarClickListener (not served here): what the formatting toolbar
// that Aztec.with builds tells its owner.
package org.wordpress.aztec.toolbar;

import org.wordpress.aztec.ITextFormat;

public interface IAztecToolbarClickListener {

    void onToolbarHtmlButtonClicked();

    void onToolbarCollapseButtonClicked();

    void onToolbarExpandButtonClicked();

    void onToolbarFormatButtonClicked(ITextFormat format, boolean isKeyboardShortcut);

    void onToolbarHeadingButtonClicked();

    void onToolbarListButtonClicked();

    /** Returns true when the owner handled the click. */
    boolean onToolbarMediaButtonClicked();
}
