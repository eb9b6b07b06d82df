/*
 * Carries a message that comes from a native exception object. getMessage returns what(), which
 * queries the native side through the stored pointer. release frees an owned native object once,
 * and finalize calls it.
 */
package com.ixrerex.ocr.impl.smartEngines.swig;

public class OcrException extends Exception {
    protected boolean swigCMemOwn;
    private long swigCPtr;

    public synchronized void release() {
        if(swigCPtr != 0) {
            if(swigCMemOwn) {
                swigCMemOwn = false;
                ocrEngineModuleJNI.delete_OcrException(swigCPtr);
            }
            swigCPtr = 0L;
        }
    }

    public String what() {
        return ocrEngineModuleJNI.OcrException_what(this.swigCPtr, this);
    }

    @Override
    protected void finalize() {
        release();
    }

    @Override
    public String getMessage() {
        return what();
    }
}
