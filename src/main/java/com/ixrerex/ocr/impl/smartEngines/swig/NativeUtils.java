/*
 * Provides static pass-throughs to native helpers. The two yuv methods each take a source buffer
 * with its width and height, a cut rectangle, and a destination buffer with its size, and return
 * the native int unchanged. The three CPU queries return native integers as given.
 */
package com.ixrerex.ocr.impl.smartEngines.swig;

public class NativeUtils {
    public static int getCpuFamily() {
        return ixrerexModuleJNI.getCpuFamily();}

    /**
     * Every argument goes to native code unchanged and in the same order.
     */
    public static int yuvCutRotateScale(byte[] src, int src_width, int src_height, int cut_x, int cut_y, int cut_width, int cut_height, byte[] dst, int dst_width, int dst_height) {
        return ixrerexModuleJNI.yuvCutRotateScale(src, src_width, src_height, cut_x, cut_y, cut_width, cut_height, dst, dst_width, dst_height);}

    public static int getCpuFeatures() {
        return ixrerexModuleJNI.getCpuFeatures();}

    public static int yuvCutScale(byte[] src, int src_width, int src_height, int cut_x, int cut_y, int cut_width, int cut_height, byte[] dst, int dst_width, int dst_height) {
        return ixrerexModuleJNI.yuvCutScale(src, src_width, src_height, cut_x, cut_y, cut_width, cut_height, dst, dst_width, dst_height);}

    public static int getCpuCount() {
        return ixrerexModuleJNI.getCpuCount();}}
