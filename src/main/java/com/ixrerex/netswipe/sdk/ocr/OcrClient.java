/*
 * Wraps a native card-detection engine and prepares camera frames for it. The constructor loads
 * the JNI library, configures the engine from fixed settings and begins a session, so construction
 * must come before any feeding. For each preview frame, feedNextImageData clamps the requested
 * size to the preview height, has cropYuvFrame center-crop and scale the YUV data natively, and
 * passes the result to the engine. When the engine marks a best shot, a copy of the whole
 * uncropped frame is kept in frameBuffers under the engine's index, where getFrame reads it and
 * clearFrames wipes it. createFrameImage separately turns a Bitmap into a center-cropped, rotated
 * JPEG wrapped in FrameData.
 */
package com.ixrerex.netswipe.sdk.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.util.SparseArray;
import android.view.View;

import com.ixrerex.netswipe.sdk.device.CameraUtils;
import com.ixrerex.netswipe.sdk.log.Logger;
import com.ixrerex.netswipe.sdk.device.RotationManager;
import com.ixrerex.netswipe.sdk.enums.ScannerMode;
import com.ixrerex.ocr.impl.smartEngines.swig.CardDetectionEngine;
import com.ixrerex.ocr.impl.smartEngines.swig.CardDetectionResult;
import com.ixrerex.ocr.impl.smartEngines.swig.NativeUtils;
import com.ixrerex.ocr.impl.smartEngines.swig.OcrException;
import com.ixrerex.ocr.impl.smartEngines.swig.PixelFormat;
import com.ixrerex.ocr.impl.smartEngines.swig.SettingDict;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * OcrClient handles the access to the OCR card detection engine.
 */
public class OcrClient {
    public static int instanceCount = 0;

    /**
     * Cap on stored best-shot frames; when a sixth arrives, the entry with the smallest key is
     * dropped, because SparseArray keeps its keys sorted ascending.
     */
    private static final int PREVIEW_FRAME_BUFFER_SIZE = 5;

    /**
     * Only read in the constructor, for the files directory and the library load.
     */
    private Context context = null; //global app context

    /**
     * Created once in the constructor and not reassigned anywhere in this class.
     */
    private CardDetectionEngine cardDetectionEngine; //ocr engine

    /**
     * Untyped SparseArray from the engine's best-shot index to a cloned preview frame; readers
     * cast each value to byte[].
     */
    private SparseArray frameBuffers = null; //array of buffers for full quality frames

    /**
     * Setup order matters: the native library is loaded before the engine object is created, then
     * the engine is configured, then a session is begun. A failure in configure or beginSession is
     * only logged, and construction still completes.
     */
    public OcrClient(Context context) {
        this.context = context;

        frameBuffers = new SparseArray();

        // Resolves to a "data" folder inside the app's internal files directory, which is handed
        // to the engine as its data_path setting.
        final String dataPath = new File(this.context.getFilesDir(), "data").getPath();

        final String TAG = "OcrClient";

        Logger.debug(TAG, "Start Load JNIINTERFACE");
        // The engine and settings classes come from a SWIG binding package, so the native library
        // is loaded before any of them is constructed.
        LibLoader.loadJniInterfaceLib(context);
        Logger.debug(TAG, "End Load JNIINTERFACE");

        cardDetectionEngine = new CardDetectionEngine();

        SettingDict ocrCardDetectionEngineConfig = new SettingDict();
        // If any setter throws, the settings after it and the configure call are skipped; the
        // OcrException is only logged.
        try {
            ocrCardDetectionEngineConfig.setStringSetting("data_path", dataPath);
            ocrCardDetectionEngineConfig.setDoubleSetting("roi_left_margin", 0.0675);
            ocrCardDetectionEngineConfig.setDoubleSetting("roi_right_margin", 0.0675);
            ocrCardDetectionEngineConfig.setDoubleSetting("roi_top_margin", 0.138);
            ocrCardDetectionEngineConfig.setDoubleSetting("roi_bottom_margin", 0.138);
            ocrCardDetectionEngineConfig.setDoubleSetting("roi_horizontal_deviation", 0.06);
            ocrCardDetectionEngineConfig.setDoubleSetting("roi_vertical_deviation", 0.08);
            ocrCardDetectionEngineConfig.setDoubleSetting("ldp_top_line_weight_threshold", 90.0);
            ocrCardDetectionEngineConfig.setDoubleSetting("ldp_bottom_line_weight_threshold", 90.0);
            ocrCardDetectionEngineConfig.setDoubleSetting("ldp_left_line_weight_threshold", 54.0);
            ocrCardDetectionEngineConfig.setDoubleSetting("ldp_right_line_weight_threshold", 54.0);
            ocrCardDetectionEngineConfig.setDoubleSetting("lines_hard_threshold", 3.25);
            ocrCardDetectionEngineConfig.setDoubleSetting("lines_soft_threshold", 3.25);
            ocrCardDetectionEngineConfig.setDoubleSetting("lines_alpha", 0.85);
            ocrCardDetectionEngineConfig.setDoubleSetting("corners_hard_threshold", 1.5);
            ocrCardDetectionEngineConfig.setDoubleSetting("corners_soft_threshold", 1.5);
            ocrCardDetectionEngineConfig.setDoubleSetting("corners_alpha", 0.2);
            ocrCardDetectionEngineConfig.setDoubleSetting("frame_time_base_distance", 0.04);
            ocrCardDetectionEngineConfig.setIntSetting("focus_score_hard_threshold", 150);
            ocrCardDetectionEngineConfig.setIntSetting("run_logo_detection", 0);
            ocrCardDetectionEngineConfig.setIntSetting("run_corner_detection", 0);
            // Set to 5, the same number as PREVIEW_FRAME_BUFFER_SIZE.
            ocrCardDetectionEngineConfig.setIntSetting("number_of_best_shot_images", 5);
            ocrCardDetectionEngineConfig.setIntSetting("number_of_lines_for_best_shot", 0);
            ocrCardDetectionEngineConfig.setDoubleSetting("edge_mag_low_threshold", 50.0);
            ocrCardDetectionEngineConfig.setDoubleSetting("edge_mag_high_threshold", 90.0);
            ocrCardDetectionEngineConfig.setDoubleSetting("variance_low_threshold", 500.0);
            ocrCardDetectionEngineConfig.setDoubleSetting("variance_high_threshold", 600.0);
            ocrCardDetectionEngineConfig.setIntSetting("bad_state_run_length", 2);
            ocrCardDetectionEngineConfig.setIntSetting("good_sate_run_length", 3);
            ocrCardDetectionEngineConfig.setDoubleSetting("E1_running_avg_threshold", 0.2);
            ocrCardDetectionEngineConfig.setDoubleSetting("E2_running_avg_threshold", 0.05);
            ocrCardDetectionEngineConfig.setIntSetting("logo_nologo_switch_threshold", 2);
            ocrCardDetectionEngineConfig.setIntSetting("min_num_line_to_start_ocr", 4);
            ocrCardDetectionEngineConfig.setDoubleSetting("running_avg_weight", 0.5);
            ocrCardDetectionEngineConfig.setDoubleSetting("running_avg_changing_range", 0.05);
            ocrCardDetectionEngineConfig.setIntSetting("mode", 1);
            ocrCardDetectionEngineConfig.setDoubleSetting("adaptation_factor", 0.5);
            ocrCardDetectionEngineConfig.setDoubleSetting("flash_turnon_level", 20.0);

            // Configure the card detection engine
            cardDetectionEngine.configure(ocrCardDetectionEngineConfig);
        } catch (OcrException e) {
            Logger.debug(TAG, "OcrClient mOcrCardDetectionEngine.configure failed!");
            e.printStackTrace();
        }

        // begin a new card detection engine session
        try {
            // Runs even when configure failed above, since each step has its own try block.
            cardDetectionEngine.beginSession();
        } catch (OcrException e) {
            Logger.debug(TAG, "OcrClient mOcrCardDetectionEngine.beginSession failed!");
            e.printStackTrace();
        }
    }

    /**
     * Crops the camera frame according to the current view and returns the result as Jpeg.
     *
     * @param cameraSize              the camera preview size
     * @param surfaceView             the view that presents the camera
     * @param scanConfig              the scan configuration
     * @param desiredIdImage          the source image
     * @param currentDesiredOcrWidth  the desired width of the result
     * @param currentDesiredOcrHeight the desired height of the result
     *
     * @return the new frame
     */
    public FrameData createFrameImage(Camera.Size cameraSize, View surfaceView, RotationManager scanConfig, Bitmap desiredIdImage, int currentDesiredOcrWidth, int currentDesiredOcrHeight) {
        // These preview sizes feed the canvas scale factors below, not the pixel crop.
        int previewWidth = cameraSize.width;
        int previewHeight = cameraSize.height;
        // Output height divided by width; a width of 640 gives a height of 480.
        final float desiredIdImageAspectRatio = 0.75F;
        // Number of source columns cut away, half from each side, so that the kept part matches
        // the output's aspect ratio.
        int pseudoStretch = 0;

        int desiredOCRWidth = currentDesiredOcrWidth;
        int desiredOCRHeight = currentDesiredOcrHeight;

        // Limit the OCR frame to the preview height
        if (scanConfig.isLandscape()) {
            if (cameraSize.height < desiredOCRWidth) {
                desiredOCRWidth = cameraSize.height;
                desiredOCRHeight = (int) (desiredOCRWidth * desiredIdImageAspectRatio);
            }
        } else if (cameraSize.height < desiredOCRHeight) {
            desiredOCRHeight = cameraSize.height;
            desiredOCRWidth = (int) (desiredOCRHeight / desiredIdImageAspectRatio);
        }

        // Horizontal part of the image that is cut off
        if (scanConfig.isLandscape()) {
            // In landscape the image is later turned by 90 or 270 degrees, so the kept width is
            // the source height divided by the output's width-to-height ratio. A 640x480 source
            // with an 800x400 output keeps 480 / 2.0 = 240 columns and cuts 400.
            pseudoStretch = desiredIdImage.getWidth() - (int) (desiredIdImage.getHeight() / (desiredOCRWidth / (float) desiredOCRHeight));
        } else if (scanConfig.isMode(ScannerMode.PSEUDO)) {
            // Pseudo mode keeps every column.
            pseudoStretch = 0;
        } else {
            // Portrait keeps the output ratio times the source height in columns. A 640x480 source
            // with a 320x240 output keeps 1.3333334 * 480, truncated to 640, so nothing is cut.
            pseudoStretch = desiredIdImage.getWidth() - (int) ((desiredOCRWidth / (float) desiredOCRHeight) * desiredIdImage.getHeight());
        }

        // Get the pixels
        int[] pixels = new int[(desiredIdImage.getWidth() - pseudoStretch) * desiredIdImage.getHeight()];
        // Copies only the kept columns into a tightly packed array whose stride equals the kept
        // width. Copying starts at half the cut width, truncated, so the crop is centered: with
        // 400 columns cut, columns 200 through 439 are copied.
        desiredIdImage.getPixels(pixels, 0, desiredIdImage.getWidth() - pseudoStretch, (int) (pseudoStretch * 0.5), 0, desiredIdImage.getWidth() - pseudoStretch, desiredIdImage.getHeight());

        // Create OCR frame
        Bitmap desiredOcrImage = Bitmap.createBitmap(desiredOCRWidth, desiredOCRHeight, Bitmap.Config.ARGB_8888);
        // All drawing goes through this canvas's transform, so the order of the scale, translate
        // and rotate calls below decides where the pixels land.
        Canvas desiredOcrImageCanvas = new Canvas(desiredOcrImage);
        if (scanConfig.isLandscape()) {
            // The scale factors come from the preview size in the source's unrotated axes, so the
            // drawn image exactly fills the output only when its size equals the preview size.
            desiredOcrImageCanvas.scale((float) desiredOCRHeight / ((float) previewWidth - pseudoStretch), (float) desiredOCRWidth / previewHeight);
            // The back camera turns by 90 degrees and the front camera by 270, and a flipped
            // orientation swaps the two.
            int rotation = 0;
            if (CameraUtils.frontFacing)// front facing camera
            {
                rotation = scanConfig.isFlipped() ? 90 : 270;
            } else {
                rotation = scanConfig.isFlipped() ? 270 : 90;
            }
            // Canvas rotation by 90 maps (x, y) to (-y, x), and rotation by 270 maps it to (y,
            // -x), which would put the image at negative coordinates. Translating by the source
            // height or by the kept width brings it back into the bitmap. The translation comes
            // after the scale call, so it is given in source pixels.
            desiredOcrImageCanvas.translate(rotation == 90 ? desiredIdImage.getHeight() : 0, rotation == 270 ? desiredIdImage.getWidth() - pseudoStretch : 0);
            desiredOcrImageCanvas.rotate(rotation);
        } else {
            desiredOcrImageCanvas.scale((float) desiredOCRWidth / ((float) previewWidth - pseudoStretch), (float) desiredOCRHeight / previewHeight);
            // In portrait, a flipped orientation turns the image by 180 degrees around the center
            // of the kept region; otherwise the angle is zero.
            desiredOcrImageCanvas.rotate(scanConfig.isFlipped() ? 180 : 0, (desiredIdImage.getWidth() - pseudoStretch) / 2.f, desiredIdImage.getHeight() / 2.f);
        }
        // Draws the int array directly, with its stride equal to the kept width; hasAlpha is
        // false, so the alpha channel of the pixels is ignored.
        desiredOcrImageCanvas.drawBitmap(pixels, 0, (desiredIdImage.getWidth() - pseudoStretch), 0, 0, (desiredIdImage.getWidth() - pseudoStretch), desiredIdImage.getHeight(), false, null);
        // Zeroes the copied pixels once they are drawn, so the card image no longer sits in this
        // array.
        Arrays.fill(pixels, 0);

        //compress the jpeg
        byte[] desiredOcrImageBytes = null;
        try {
            ByteArrayOutputStream desiredOcrImageStream = new ByteArrayOutputStream();
            // Quality 90 on the 0 to 100 JPEG scale.
            desiredOcrImage.compress(Bitmap.CompressFormat.JPEG, 90, desiredOcrImageStream);
            desiredOcrImageBytes = desiredOcrImageStream.toByteArray();
            // If an IOException is caught here, desiredOcrImageBytes stays null, and the returned
            // FrameData carries null jpegData.
            desiredOcrImageStream.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // clear the frame bitmap
        if (desiredOcrImage.isMutable()) {
            // A bitmap made by createBitmap(width, height, config) is mutable, so this overwrites
            // the image with black before its memory is released.
            desiredOcrImage.eraseColor(android.graphics.Color.BLACK);
        }
        // The bitmap must not be touched after recycle; only the compressed bytes leave this
        // method.
        desiredOcrImage.recycle();

        //create the external frame image
        return new FrameData(this, desiredOcrImageBytes, desiredOCRWidth, desiredOCRHeight);
    }

    /**
     * Feeds the ocr engine with the next camera frame.
     *
     * @param cameraSize              the camera preview size
     * @param surfaceView             the view that presents the camera
     * @param scanConfig              the scan configuration
     * @param desiredFrame            the YUV camera frame
     * @param currentDesiredOcrWidth  the desired OCR width
     * @param currentDesiredOcrHeight the desired OCR height
     * @return the engine result, or null if feeding failed
     */
    public CardDetectionResult feedNextImageData(Camera.Size cameraSize, View surfaceView, RotationManager scanConfig, byte[] desiredFrame, int currentDesiredOcrWidth, int currentDesiredOcrHeight) {
        // feed frame to ocr engine
        CardDetectionResult lastOcrResult = null;

        // When the engine is null, the method returns null without touching the frame.
        if (cardDetectionEngine != null)
        {
            // Inside this block the size is clamped, the frame is cropped, and it is handed to the
            // engine. The engine call also gets System.currentTimeMillis() cast to int, which
            // keeps only the low 32 bits, so that timestamp wraps around.
            try {
                if (scanConfig.isLandscape())// landscape
                {
                    // Same clamp as in createFrameImage, with the 0.75 ratio written out, so for
                    // equal inputs both methods produce the same output width and height.
                    if (cameraSize.height < currentDesiredOcrWidth) {
                        currentDesiredOcrWidth = cameraSize.height;
                        currentDesiredOcrHeight = (int) (currentDesiredOcrWidth * 0.75F);
                    }
                } else if (cameraSize.height < currentDesiredOcrHeight)// portrait
                {
                    currentDesiredOcrHeight = cameraSize.height;
                    currentDesiredOcrWidth = (int) (currentDesiredOcrHeight / 0.75F);
                }

                //Crop the preview frame at the center
                //and resize to fit the desired aspect ratio
                byte[] ocrFrame = cropYuvFrame(cameraSize, surfaceView, scanConfig, desiredFrame, currentDesiredOcrWidth, currentDesiredOcrHeight);

                // Feed the card detection engine with the cropped and resized preview frame
                lastOcrResult = cardDetectionEngine.feedNextImageData(ocrFrame, (int) System.currentTimeMillis(), currentDesiredOcrWidth, currentDesiredOcrHeight, 0, 3, 1, PixelFormat.pixelYuv);

                // The engine decides which frames are best shots. The stored copy is the full
                // preview frame as passed in, not the cropped one sent to the engine.
                if (lastOcrResult.getSaveBestShotImage()) {
                    // Cloning keeps the stored frame independent of later writes to the caller's
                    // array. SparseArray.append falls back to put for a key that is not the
                    // largest, so a repeated index replaces the earlier frame.
                    frameBuffers.append(lastOcrResult.getSaveBestShotImageIndex(), desiredFrame.clone());

                    // Keeps at most five entries: with keys 1 to 6 stored, key 1 is deleted.
                    if (frameBuffers.size() > PREVIEW_FRAME_BUFFER_SIZE) {
                        frameBuffers.delete(frameBuffers.keyAt(0));
                    }
                }
            } catch (OcrException e) {
                // The exception is logged, and the method returns whatever lastOcrResult holds,
                // which is null if the engine call did not complete.
                e.printStackTrace();
                Logger.error("OcrClient", "OcrClient.feedNextImageData failed");
            }
        }
        return lastOcrResult;
    }

    /**
     * Releases the buffered frames from memory.
     */
    public void clearFrames() {
        // Each stored frame is overwritten with zeros before removal, so callers still holding an
        // array from getFrame will see zeros afterwards; null and empty entries are skipped.
        for (int i = 0; i < frameBuffers.size(); i++) {
            byte[] ds = (byte[]) frameBuffers.valueAt(i);
            if (ds != null && ds.length != 0) {
                Arrays.fill(ds, (byte) 0);
            }
        }
        // After this, getFrame returns null for every id until feedNextImageData stores new
        // frames.
        frameBuffers.clear();

        // Run the gc to free the released buffers
        System.gc();
    }

    /**
     * Returns the stored array itself, not a copy. It returns null when no frame is kept under
     * that best-shot index, including after eviction or clearFrames.
     */
    public byte[] getFrame(int id) {
        byte[] result = null;
        // indexOfKey is negative when the key is absent.
        int indexOfKey = frameBuffers.indexOfKey(id);
        if (indexOfKey < 0) {
            result = null;
        } else {
            result = (byte[]) frameBuffers.get(id);
        }
        return result;
    }

    /**
     * Crops the given YUV camera frame.
     *
     * @param cameraSize                 The camera preview size.
     * @param surfaceView                The view where the frame is displayed on.
     * @param scanConfig                 The scan configuration.
     * @param data                       The frame.
     * @param desiredWidth,desiredHeight desired size of the result
     * @return The cropped frame.
     */
    public byte[] cropYuvFrame(Camera.Size cameraSize, View surfaceView, RotationManager scanConfig, byte[] data, int desiredWidth, int desiredHeight) {
        // The preview size describes the input YUV buffer; the view's measured size only enters
        // the landscape and pseudo formulas.
        int previewWidth = cameraSize.width;
        int previewHeight = cameraSize.height;
        int measuredWidth = surfaceView.getWidth();
        int measuredHeight = surfaceView.getHeight();

        int newWidth = previewWidth;
        int newHeight = previewHeight;

        // Landscape: measuredWidth cancels out, leaving about the preview height, and float
        // truncation can lose one. The width follows the swapped output ratio because the crop is
        // rotated later: a 640x480 preview with a 480x360 output gives a 360x480 crop.
        if (scanConfig.isLandscape()) {
            newHeight = (int) (measuredWidth * (previewHeight / (float) measuredWidth));
            newWidth = (int) ((float) newHeight * desiredHeight / desiredWidth);
        } else if (scanConfig.isMode(ScannerMode.PSEUDO)) {
            newWidth = (int) ((float) previewWidth / measuredHeight * measuredHeight);
            newHeight = (int) ((float) newWidth * desiredHeight / desiredWidth);
        } else {
            // Portrait: the crop takes the full preview height, and its width follows the output
            // ratio: a 640x480 preview with a 640x480 output gives 640.
            newWidth = (int) ((float) previewHeight * desiredWidth / desiredHeight);
            newHeight = previewHeight;
        }

        // Keep the cropped area within the preview frame
        if (newHeight > previewHeight) {
            newHeight = previewHeight;
        }
        if (newWidth > previewWidth) {
            newWidth = previewWidth;
        }
        // These offsets center the crop, each losing at most one pixel to integer division: a
        // 360x480 crop of a 640x480 preview starts at column 140, row 0.
        int dh = (previewHeight - newHeight) / 2;
        int dw = (previewWidth - newWidth) / 2;

        // Sized for a 4:2:0 YUV frame, which is a full luma plane plus chroma totaling half its
        // size: 480x360 needs 259200 bytes.
        byte[] resizedData = new byte[desiredWidth * desiredHeight * 3 / 2];

        if (scanConfig.isLandscape()) {
            // Landscape output is rotated as well as cut and scaled, which is why the crop above
            // uses the swapped ratio.
            NativeUtils.yuvCutRotateScale(data, previewWidth, previewHeight, dw, dh, newWidth, newHeight, resizedData, desiredWidth, desiredHeight);
        } else {
            NativeUtils.yuvCutScale(data, previewWidth, previewHeight, dw, dh, newWidth, newHeight, resizedData, desiredWidth, desiredHeight);
        }

        // A new array on each call, owned by the caller.
        return resizedData;
    }
}
