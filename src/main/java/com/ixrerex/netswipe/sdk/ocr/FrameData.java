package com.ixrerex.netswipe.sdk.ocr;

/**
 * Class holds the information of a Jpeg
 * containing the data of a defined aspect ratio.
 *
 */
public class FrameData {
    final OcrClient owner; //the creating client
    public byte[] jpegData; //jpeg image
    public int width;
    public int height;

    public FrameData(OcrClient owner, byte[] jpeg, int width, int height) {
        this.owner = owner;
        this.jpegData = jpeg;
        this.width = width;
        this.height = height;
    }
}
