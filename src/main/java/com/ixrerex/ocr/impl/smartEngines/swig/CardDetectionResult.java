/*
 * Gives a read-only view of one card-detection result held in native memory. Each query forwards
 * the stored pointer to a JNI call and reports which card edges were found, whether to shoot,
 * refocus or turn on the flash, and the best-shot indices. A result built by the engine's
 * feedNextImageData does not own its native object, while one made with the public constructor
 * allocates and owns it. release frees owned memory once, and finalize calls it.
 */
package com.ixrerex.ocr.impl.smartEngines.swig;

public class CardDetectionResult {
    protected boolean swigCMemOwn;
    private long swigCPtr;

    public CardDetectionResult() {
        this(ocrEngineModuleJNI.new_OcrCardDetectionResult__SWIG_0(), true);
    }

    protected CardDetectionResult(long obj, boolean ownMem ) {
        swigCMemOwn = ownMem;
        swigCPtr = obj;}

    /**
     * Clearing swigCMemOwn before the delete and zeroing the pointer afterwards turns repeat calls
     * into no-ops, including the call from finalize.
     */
    public synchronized void release() {
        if(swigCPtr != 0) {
            if(swigCMemOwn) {
                swigCMemOwn = false;
                ocrEngineModuleJNI.delete_OcrCardDetectionResult(swigCPtr);
            }
            swigCPtr = 0L;
        }
    }

    /**
     * Each border is queried separately, so any mix of the four sides can be reported present or
     * absent.
     */
    public boolean hasLeftLine() {
        return ocrEngineModuleJNI.OcrCardDetectionResult_hasLeftLine(this.swigCPtr, this);
    }

    public boolean hasTopLine() {
        return ocrEngineModuleJNI.OcrCardDetectionResult_hasTopLine(this.swigCPtr, this);
    }

    public boolean hasRightLine() {
        return ocrEngineModuleJNI.OcrCardDetectionResult_hasRightLine(this.swigCPtr, this);
    }

    public boolean hasBottomLine() {
        return ocrEngineModuleJNI.OcrCardDetectionResult_hasBottomLine(this.swigCPtr, this);
    }

    public boolean isRecommendedToShoot() {
        return ocrEngineModuleJNI.OcrCardDetectionResult_isRecommendedToShoot(this.swigCPtr, this);
    }

    @Override
    protected void finalize() {
        release();
    }

    public boolean needRefocus() {
        return ocrEngineModuleJNI.OcrCardDetectionResult_needRefocus(this.swigCPtr, this);
    }

    public boolean needToTurnOnFlash() {
        return ocrEngineModuleJNI.OcrCardDetectionResult_needToTurnOnFlash(this.swigCPtr, this);
    }

    public boolean getSaveBestShotImage() {
        return ocrEngineModuleJNI.OcrCardDetectionResult_getSaveBestShotImage(this.swigCPtr, this);
    }

    /**
     * This value and getBestShotImageIndex are two separate native calls; neither is derived from
     * the other here.
     */
    public int getSaveBestShotImageIndex() {
        return ocrEngineModuleJNI.OcrCardDetectionResult_getSaveBestShotImageIndex(this.swigCPtr, this);
    }

    public int getBestShotImageIndex() {
        return ocrEngineModuleJNI.OcrCardDetectionResult_getBestShotImageIndex(this.swigCPtr, this);
    }
}
