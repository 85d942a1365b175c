package unnamed;

/**
 * Supported color spaces.
 */
public enum ColorSpace {
    /** The default sRGB color space. */
    SRGB,
    /** The display P3 color space which has a wider gamut.*/
    DISPLAY_P3
}
