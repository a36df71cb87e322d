/*
 * Eases an animation with the curve 6t²−8t³+3t⁴, which maps 0 to 0 and 1 to 1 (0.5 gives 0.6875),
 * shared through one static instance.
 */
package im.actor.sdk.controllers.pickers.file.view;

import android.view.animation.Interpolator;

public class MaterialInterpolator implements Interpolator {

    private static final MaterialInterpolator INSTANCE = new MaterialInterpolator();

    @Override
    public float getInterpolation(float input) {
        return (float) (Math.pow(input, 2) * 6f - Math.pow(input, 3) * 8f + Math.pow(input, 4) * 3f);
    }

    public static MaterialInterpolator getInstance() {
        return INSTANCE;
    }
}
