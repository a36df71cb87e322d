// Stand-in for aztec's Html (not served here): the image getter that AztecText asks for the picture
// of each <img>, and the callbacks (the image span itself) that the getter answers to.
package org.wordpress.aztec;

import android.graphics.drawable.Drawable;

public final class Html {

    private Html() {
    }

    public interface ImageGetter {

        void loadImage(String source, Callbacks callbacks, int maxWidth);

        void loadImage(String source, Callbacks callbacks, int maxWidth, int minWidth);

        interface Callbacks {

            void onImageLoading(Drawable drawable);

            void onImageLoaded(Drawable drawable);

            void showDownloadButton(boolean show);

            void setOnClickListener(AztecText.OnImageTappedListener listener);
        }
    }
}
