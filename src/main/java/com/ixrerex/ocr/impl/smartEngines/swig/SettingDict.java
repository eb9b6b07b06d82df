/*
 * Wraps a native key/value settings dictionary. Callers create one, set typed entries by string
 * key, and pass it to the card engine's configure, which reads its raw pointer through getCPtr.
 * release frees the native dictionary once when it is owned, and finalize calls release.
 */
package com.ixrerex.ocr.impl.smartEngines.swig;

public class SettingDict {
    protected boolean swigCMemOwn;
    private long swigCPtr;

    public SettingDict() {
        this(ocrEngineModuleJNI.new_SettingDict(), true);
    }

    protected SettingDict(long obj, boolean ownMem ) {
        swigCMemOwn = ownMem;
        swigCPtr = obj;
    }

    /**
     * Returns 0 for null, so configure called with a null dictionary passes a zero pointer to
     * native code.
     */
    protected static long getCPtr(SettingDict obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }
    /**
     * Clearing the ownership flag before the delete and zeroing the pointer afterwards make
     * repeated calls do nothing.
     */
    public synchronized void release() {
        if(swigCPtr != 0) {
            if(swigCMemOwn) {
                swigCMemOwn = false;
                ocrEngineModuleJNI.delete_SettingDict(swigCPtr);
            }
            swigCPtr = 0L;
        }
    }

    public void setDoubleSetting(String key, double val) {
        ocrEngineModuleJNI.SettingDict_setDoubleSetting(this.swigCPtr, this, key, val);
    }

    public void setIntSetting(String key, int val) {
        ocrEngineModuleJNI.SettingDict_setIntSetting(this.swigCPtr, this, key, val);
    }

    public void setStringSetting(String key, String val) {
        ocrEngineModuleJNI.SettingDict_setStringSetting(this.swigCPtr, this, key, val);
    }

    @Override
    protected void finalize() {
        release();
    }
}
