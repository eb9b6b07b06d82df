/*
 * Defines a fixed set of pixel layouts that are passed to native code by ordinal.
 */
package com.ixrerex.ocr.impl.smartEngines.swig;

public final class PixelFormat {
    public static final PixelFormat pixelUnknown = new PixelFormat("Pixel_Unknown");
    public static final PixelFormat pixelRgb8 = new PixelFormat("Pixel_RGB_8");
    public static final PixelFormat pixelRgba8 = new PixelFormat("Pixel_RGBA_8");
    public static final PixelFormat pixelArgb8 = new PixelFormat("Pixel_ARGB_8");
    public static final PixelFormat pixelYuv = new PixelFormat("Pixel_YUV");
    private static PixelFormat[] VALUES = { pixelUnknown, pixelRgb8, pixelRgba8, pixelArgb8, pixelYuv };
    /**
     * The constants above are built before this initializer runs, raising nextOrdinal from its
     * default 0 to 5. This line then resets it to 0, which leaves the ordinals already assigned
     * untouched (Unknown 0 through Yuv 4).
     */
    private static int nextOrdinal = 0;
    private final String name;
    private final int ordinal;
    private PixelFormat(String name) {
        this.name = name;
        // Ordinals follow declaration order, and feedNextImageData sends getOrdinal to native
        // code, so reordering the constants changes the values native code receives.
        ordinal = nextOrdinal++;}
    public final int getOrdinal() { return ordinal; }
    @Override
    public final String toString() { return name; }}
