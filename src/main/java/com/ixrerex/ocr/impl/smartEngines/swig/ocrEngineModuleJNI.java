/*
 * Declares the native entry points used by the engine, result, settings and exception wrappers.
 * Instance operations take the raw pointer together with the owning Java object. The new_
 * functions return a fresh native address, and the delete_ functions free one given only its
 * address.
 */
package com.ixrerex.ocr.impl.smartEngines.swig;

public class ocrEngineModuleJNI {
    /**
     * The wrapper is passed alongside its pointer, which in SWIG bindings keeps the Java object
     * reachable during the call so finalize cannot free the native object mid-call.
     */
    public final static native void OcrCardDetectionEngine_beginSession(long jarg1, CardDetectionEngine jarg1_);
    public final static native int OcrCardDetectionResult_getBestShotImageIndex(long jarg1, CardDetectionResult jarg1_);
    public final static native long new_OcrCardDetectionEngine();
    public final static native boolean OcrCardDetectionResult_hasLeftLine(long jarg1, CardDetectionResult jarg1_);
    public final static native boolean OcrCardDetectionResult_hasTopLine(long jarg1, CardDetectionResult jarg1_);
    public final static native boolean OcrCardDetectionResult_hasRightLine(long jarg1, CardDetectionResult jarg1_);
    public final static native boolean OcrCardDetectionResult_hasBottomLine(long jarg1, CardDetectionResult jarg1_);
    public final static native void SettingDict_setIntSetting(long jarg1, SettingDict jarg1_, String jarg2, int jarg3);
    public final static native int OcrCardDetectionResult_getSaveBestShotImageIndex(long jarg1, CardDetectionResult jarg1_);
    /**
     * The dictionary arrives both as a raw pointer in jarg2, zero when it is null, and as the Java
     * object in jarg2_.
     */
    public final static native void OcrCardDetectionEngine_configure(long jarg1, CardDetectionEngine jarg1_, long jarg2, SettingDict jarg2_);
    public final static native long new_OcrCardDetectionResult__SWIG_0();
    public final static native void SettingDict_setStringSetting(long jarg1, SettingDict jarg1_, String jarg2, String jarg3);
    public final static native boolean OcrCardDetectionResult_needToTurnOnFlash(long jarg1, CardDetectionResult jarg1_);
    public final static native void SettingDict_setDoubleSetting(long jarg1, SettingDict jarg1_, String jarg2, double jarg3);
    public final static native boolean OcrCardDetectionResult_isRecommendedToShoot(long jarg1, CardDetectionResult jarg1_);
    /**
     * Only the address is passed here. Callers zero their own pointer afterwards so the same
     * address is not deleted twice.
     */
    public final static native void delete_OcrCardDetectionResult(long jarg1);
    public final static native boolean OcrCardDetectionResult_getSaveBestShotImage(long jarg1, CardDetectionResult jarg1_);
    public final static native boolean OcrCardDetectionResult_needRefocus(long jarg1, CardDetectionResult jarg1_);
    public final static native void delete_SettingDict(long jarg1);
    public final static native void delete_OcrCardDetectionEngine(long jarg1);
    public final static native String OcrException_what(long jarg1, OcrException jarg1_);
    public final static native long new_SettingDict();
    public final static native void delete_OcrException(long jarg1);
    /**
     * Returns a native result address, or zero when there is none. jarg9 carries the PixelFormat
     * ordinal, while jarg4 is a separate int format argument passed through as given.
     */
    public final static native long OcrCardDetectionEngine_feedNextImageDataRaw(long jarg1, CardDetectionEngine jarg1_, byte[] jarg2, int jarg3, int jarg4, int jarg5, int jarg6, int jarg7, int jarg8, int jarg9);}
