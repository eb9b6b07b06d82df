/*
 * Declares the native entry points behind NativeUtils, taking and returning only primitives and
 * byte arrays. As with any JNI method, a library providing them must be loaded before the first
 * call, or the call throws UnsatisfiedLinkError.
 */
package com.ixrerex.ocr.impl.smartEngines.swig;

public class ixrerexModuleJNI {
    public final static native int getCpuFamily();
    public final static native int yuvCutRotateScale(byte[] jarg1, int jarg2, int jarg3, int jarg4, int jarg5, int jarg6, int jarg7, byte[] jarg8, int jarg9, int jarg10);
    public final static native int getCpuFeatures();
    public final static native int yuvCutScale(byte[] jarg1, int jarg2, int jarg3, int jarg4, int jarg5, int jarg6, int jarg7, byte[] jarg8, int jarg9, int jarg10);
    public final static native int getCpuCount();}
