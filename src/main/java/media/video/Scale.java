package media.video;

import android.graphics.Rect;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration for Scaling.
 *
 */
public enum Scale {

    /**
     * Preview keeps the same contents as the frame with preserved aspect ratio.
     */
    Contain(1),

    /**
     * Preview covers all available space with preserved aspect ratio. There will be zoom &amp; cropping when
     * frame an preview sizes don't match.
     */
    Cover(2),

    /**
     * Preview covers entire space. Aspect ratio is not preserved.
     */
    Stretch(3);

    private final int assignedValue;
    /**
     * Maps each assigned value back to its constant; unknown values give null.
     */
    private static final Map<Integer, Scale> valueLookup = new HashMap<Integer, Scale>();

    static {
        for (Scale e : EnumSet.allOf(Scale.class)) {
            valueLookup.put(e.getAssignedValue(), e);
        }
    }

    public static Scale getByAssignedValue(int assignedValue) {
        return valueLookup.get(assignedValue);
    }

    public int getAssignedValue() {
        return assignedValue;
    }

    Scale(final int assignedValue) {
        this.assignedValue = assignedValue;
    }

    /**
     * Gets the scaled frame rectangle with reference to target size.
     *
     * @param scale  The scale mode.
     * @param fw     The width of the preview frame.
     * @param fh     The height of the preview frame.
     * @param width  The width of the host surface.
     * @param height The height of the host surface.
     * @return Returns the scaled frame rectangle.
     */
    public static Rect getScaledFrame(final Scale scale,
                                           final int fw,
                                           final int fh,
                                           int width,
                                           int height) {

        int l = 0;
        int t = 0;
        int r = 0;
        int b = 0;
        double fa;
        double ha;
        r = fw;
        b = fh;

        // Any zero size yields an empty rectangle instead of dividing by zero in the aspect ratios
        // below.
        if (fw == 0 || fh == 0 || width == 0 || height == 0) {
            if (fw == 0 || width == 0) {
                // Collapse to zero width, centered on the frame width.
                l = fw / 2;
                r = 0;
            }

            if (fh == 0 || height == 0) {
                // Collapse to zero height, centered on the frame height.
                t = fh / 2;
                b = 0;
            }

        } else {
            // Contain crops the frame to the host aspect ratio. For a 640x480 frame on a 100x100
            // host, r = 480*1.0 = 480 and l = 80, giving the rectangle (80, 0, 560, 480).
            if (scale == Contain) {
                fa = (float) fw / (float) fh;
                ha = (float) width / (float) height;

                // Equal ratios, and Stretch, keep the whole frame at (0, 0, fw, fh).
                if (fa > ha) {

                    r = (int) ((float) fh * ((float) width / (float) height));
                    l = (fw - r) / 2;
                    t = 0;

                } else if (fa < ha) {

                    b = (int) ((float) fw / ((float) width / (float) height));
                    l = 0;
                    t = (fh - b) / 2;
                }
            } else if (scale == Cover) {
                fa = (float) fw / (float) fh;
                ha = (float) width / (float) height;

                if (fa < ha) {

                    r = (int) ((float) fh * ((float) width / (float) height));
                    l = (fw - r) / 2;
                    t = 0;

                } else if (fa > ha) {

                    b = (int) ((float) fw / ((float) width / (float) height));
                    l = 0;
                    t = (fh - b) / 2;
                }
            }
        }

        // r and b hold width and height here, so they are offset by l and t.
        return new Rect(l, t, l + r, t + b);
    }
}
