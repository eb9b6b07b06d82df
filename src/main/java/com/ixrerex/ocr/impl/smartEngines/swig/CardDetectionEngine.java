/*
 * Wraps a card-detection engine that lives in native memory and is reached through a raw pointer.
 * It exposes configure with a SettingDict, beginSession, and feedNextImageData, which turns each
 * camera frame into a native-backed result or null. release frees the native engine once, and only
 * if this object owns it; finalize calls release as a fallback.
 */
package com.ixrerex.ocr.impl.smartEngines.swig;

public class CardDetectionEngine {
    protected boolean swigCMemOwn;
    /**
     * Holds the native address, which is zero after release; later calls then pass zero to the
     * native side.
     */
    private long swigCPtr;

    public CardDetectionEngine() {
        this(ocrEngineModuleJNI.new_OcrCardDetectionEngine(), true);
    }

    /**
     * ownMem decides whether release deletes the native object or only forgets its address.
     */
    protected CardDetectionEngine(long obj, boolean ownMem ) {
        swigCMemOwn = ownMem;
        swigCPtr = obj;
    }

    public CardDetectionResult feedNextImageData(byte[] buffer, int bufferSize, int pixelFormat, int width, int height, int rowStride, int pixelStride, PixelFormat format) throws OcrException {
        long r = ocrEngineModuleJNI.OcrCardDetectionEngine_feedNextImageDataRaw(this.swigCPtr, this,
                buffer, bufferSize, pixelFormat, width, height, rowStride, pixelStride, format.getOrdinal());
        // A zero address becomes null. Otherwise the result wrapper is built with ownMem false, so
        // its release only clears the pointer and never deletes the native result.
        return (r == 0) ? null : new CardDetectionResult(r, false);}

    /**
     * The ownership flag is cleared before the delete and the pointer is zeroed after it, so a
     * second call, or the one from finalize, does nothing.
     */
    public synchronized void release() {
        if(swigCPtr != 0) {
            if(swigCMemOwn) {
                swigCMemOwn = false;
                ocrEngineModuleJNI.delete_OcrCardDetectionEngine(swigCPtr);
            }
            swigCPtr = 0L;}}

    public void configure(SettingDict opts) throws OcrException {
        ocrEngineModuleJNI.OcrCardDetectionEngine_configure(this.swigCPtr, this, SettingDict.getCPtr(opts), opts);}

    public void beginSession() throws OcrException {
        ocrEngineModuleJNI.OcrCardDetectionEngine_beginSession(this.swigCPtr, this);}

    @Override
    protected void finalize() {
        release();}}
