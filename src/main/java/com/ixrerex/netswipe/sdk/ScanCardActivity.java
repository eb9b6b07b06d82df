/*
 * Runs the camera-based card scanning screen. onCreate builds the layout and reads intent extras
 * for icons, vibration, sound and glow colour. It then fills the info panel with flash, key-in and
 * camera-switch entries and registers a local broadcast receiver. Once the preview surface exists,
 * an OCR init thread is started, and startCamera opens the camera stored in preferences, sets
 * preview size, format and focus mode, and sends frames through one reused NV21 buffer. State is
 * shared through the static camera and flashOn fields and package-visible flags that the helper
 * listeners and threads read through the activity reference. onPause releases the camera,
 * onDestroy frees bitmaps, buffers and threads, and any configuration change restarts the
 * activity.
 */
package com.ixrerex.netswipe.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixrerex.netswipe.sdk.device.CameraUtils;
import com.ixrerex.netswipe.sdk.device.DisplayUtils;
import com.ixrerex.netswipe.sdk.device.LocalBroadcastHelper;
import com.ixrerex.netswipe.sdk.device.MovementDetector;
import com.ixrerex.netswipe.sdk.device.ViewRotationUtils;
import com.ixrerex.netswipe.sdk.enums.CreditCardType;
import com.ixrerex.netswipe.sdk.enums.Orientation;
import com.ixrerex.netswipe.sdk.enums.ScannerMode;
import com.ixrerex.netswipe.sdk.ocr.OcrClient;
import com.ixrerex.netswipe.sdk.overlay.BitmapSurfaceView;
import com.ixrerex.netswipe.sdk.overlay.CardFormViews;
import com.ixrerex.netswipe.sdk.overlay.CardInfoPanel;
import com.ixrerex.netswipe.sdk.overlay.CardLogoResources;
import com.ixrerex.netswipe.sdk.overlay.DimOverlayView;
import com.ixrerex.netswipe.sdk.overlay.ErrorView;
import com.ixrerex.netswipe.sdk.overlay.OverlayButtonConfig;
import com.ixrerex.netswipe.sdk.overlay.RotatableImageView;
import com.ixrerex.netswipe.sdk.overlay.RotatableLinearLayout;
import com.ixrerex.netswipe.sdk.overlay.RotatedTextView;
import com.ixrerex.netswipe.sdk.overlay.ScanFrameLayout;
import com.ixrerex.netswipe.sdk.overlay.StringResolver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements the credit card scan view.
 */
public class ScanCardActivity extends BaseActivity implements SurfaceHolder.Callback {

  /**
   * Intent extra keys read in onCreate: vibrate as a boolean (default false), play-sound as an int
   * (default -1), glow colour as an int (default 0), and the icon keys as parcelable Bitmaps that
   * replace the built-in icons when present.
   */
  public static final String EXTRA_CUSTOM_VIBRATE ="com.ixrerex.sdk.EXTRA_CUSTOM_VIBRATE";
  public static final String EXTRA_CUSTOM_PLAY_SOUND = "com.ixrerex.sdk.EXTRA_CUSTOM_PLAY_SOUND";
  public static final String EXTRA_CUSTOM_GLOWING_FLASH_COLOR = "com.ixrerex.sdk.EXTRA_CUSTOM_GLOWING_FLASH_COLOR";
  public static final String EXTRA_CUSTOM_CAMERA_CHOOSER_ICON = "com.ixrerex.sdk.EXTRA_CUSTOM_CAMERA_CHOOSER_ICON";
  public static final String EXTRA_CUSTOM_KEY_IN_ICON = "com.ixrerex.sdk.EXTRA_CUSTOM_KEY_IN_ICON";
  public static final String EXTRA_CUSTOM_FLASH_ON_ICON = "com.ixrerex.sdk.EXTRA_CUSTOM_FLASH_ON_ICON";
  public static final String EXTRA_CUSTOM_FLASH_OFF_ICON = "com.ixrerex.sdk.EXTRA_CUSTOM_FLASH_OFF_ICON";
  public static final String EXTRA_CUSTOM_OVERFLOW_ICON = "com.ixrerex.sdk.EXTRA_CUSTOM_OVERFLOW_ICON";

  // devices on which the continuous focus modes are not used
  private static String[] problematicDeviceModels = {"GT-I9100", "SPH-D710", "SGH-T989", "SCH-I605",
    "SAMSUNG-SGH-I727", "GT-I9100G", "SAMSUNG-SGH-I777", "SPH-D710BST", "GT-I9100P",
    "GT-I9100T", "SGH-S959G", "SGH-T989D", "SGH-I727R", "GT-I9100M", "SPH-D710VMUB",
    "SAMSUNG-SGH-T989", "SGH-I757M", "SGH-I777", "SAMSUNG-SGH-I717", "SGH-T879",
    "SGH-I717M", "SGH-I717R", "GT-N7000", "GT-N7005",};

  /**
   * ori is the orientation being left and is used as the start angle of each icon's 500 ms
   * rotation; the target angle is always the rotation manager's current orientation. Nothing
   * happens until startCamera has set previewSize.
   */
  void updateLayoutForOrientation(final Orientation ori) {
    if (this.previewSize == null)
      return;
    ViewRotationUtils.rotateViews(this.rotatableLayout, this.rotatableImage, this.rotatedText, this.scanFrame,
      this.previewSurface, mRotationManager.getOrientation());
    dimOverlay.attachTarget(scanFrame, CardFormViews.getDensity());
    for (int i = 0; i < this.cardIcons.size(); i++) {
      ViewRotationUtils.animateRotation((View) cardIcons.get(i), ori.getDegrees(), mRotationManager.getOrientation().getDegrees(),
        500);
    }
    if (secondaryIcon != null) {
      secondaryIcon.setAngle(mRotationManager.getOrientation().getDegrees());
    }
    // Rotate info container
    ViewRotationUtils.rotateView(mRotationManager.getOrientation().getDegrees(), infoContainer);
    // placeScanLine may return null, in which case the previous scan line view and animation are
    // kept.
    Pair<ImageView, TranslateAnimation> scanLineData =
      ViewRotationUtils.placeScanLine(this, mRotationManager.getOrientation(), this.scanLineAnimation);
    if (scanLineData != null) {
      this.scanLine = scanLineData.first;
      this.scanLineAnimation = scanLineData.second;
    }
  }

  // GUI element references
  View rootView;
  RotatableLinearLayout rotatableLayout;
  private RotatableImageView rotatableImage; // icon
  private RotatedTextView rotatedText; // text
  ImageView cardImage;
  ScanFrameLayout scanFrame; // camera mask
  BitmapSurfaceView previewSurface; // camera stream
  ImageView scanLine; // animated "scanning..." icon

  DimOverlayView dimOverlay;

  CardInfoPanel cardInfoPanel; 
  /**
   * Raw list of every view that rotates with the device: the brand icons found in onCreate, plus
   * the info panel's main image and container children added after rebuildEntries.
   */
  private ArrayList cardIcons;
  /**
   * Set only when the info panel's left container holds exactly two children; otherwise it stays
   * null, which updateLayoutForOrientation checks.
   */
  private RotatableImageView secondaryIcon;
  RotatableLinearLayout infoContainer;
 
  /**
   * Created in onCreate on the UI thread, so runnables posted to it run on that thread.
   */
  Handler handler;

  // Auto capture
  private SurfaceHolder surfaceHolder;
  /**
   * Stays null until startCamera picks a size, and updateLayoutForOrientation uses that null as
   * its guard.
   */
  Camera.Size previewSize = null; // camera preview size
  /**
   * True only when plain FOCUS_MODE_AUTO was chosen; the continuous modes set it false, and
   * stopScanning cancels autofocus only when it is true.
   */
  boolean autoFocusSupported = false; // auto focus by camera?
  boolean scanRunning = false; // scan in progress?
  boolean flashRequested = false;
  private boolean surfaceReady = false; // camera surface available?
  boolean startPending = false;
  long lastFrameTime = 0;
  long lastFrameCheck = 0;
  boolean orientationEnabled = false; // is orientation sensor enabled?
  private ErrorView errorBox = null; // error box
  boolean activityVisible = false; // is activity on screen?
  Context activityContext = this;
  boolean firstStart = true;
  boolean cardDetected = false; // card in front of the camera?
  boolean cardFound = false; // card recognized?
  boolean successShown = false;
  boolean autoFocusPending = false;
  long lastAutoFocusTime = 0;
  /**
   * onCreate gives it a 500 ms duration and fillAfter, so a faded view stays transparent after the
   * animation ends.
   */
  Animation fadeAnimation = new AlphaAnimation(1f, 0f); // fades the scanning line out

  boolean vibrate;
  int playSound;
  private boolean keyInEnabled;
  private int glowingFlashColor;

  // Video preview
  static Camera camera = null;
  /**
   * Static, so these values are shared by every instance, including one relaunched through
   * restartActivity.
   */
  static int previewWidth = 640, previewHeight = 480;
  /**
   * Volatile so that a thread other than the one calling setFlashParams sees the latest torch
   * state.
   */
  static volatile boolean flashOn = false;
  OverlayButtonConfig flashOnButton;
  private OverlayButtonConfig flashOffButton;
  CardDetectionPollThread detectionThread;
  private OcrInitThread ocrInitThread;
  OcrClient ocrClient;
  TranslateAnimation scanLineAnimation;

  // buffers
  Bitmap frameBitmap;
  /**
   * NV21 frame buffer queued with the camera through ensureCallbackBuffer; onDestroy drops it.
   */
  byte[] callbackBuffer;
  OrientationEventListener orientationListener;
  MovementDetector movementDetector;

  /**
   * Expects NV21 data: width*height luma bytes followed by interleaved V,U pairs, each pair shared
   * by a 2x2 pixel block, so data needs at least width*height*3/2 bytes and height should be even.
   * i walks the upper row of each block and k the chroma offset. Example with width 4 and height 2
   * (size 8): i=0 fills pixels 0,1,4,5 from chroma bytes 8,9, and i=2 fills 2,3,6,7 from bytes
   * 10,11. Because (2+2)%4 is 0, i jumps by width to 6, then the loop step makes it 8 and the loop
   * ends.
   */
  public static int[] convertYUV420_NV21toRGB8888(byte[] data, int width, int height) {
    int size = width * height;
    int u, v, y1, y2, y3, y4;

    int[] pixels = new int[size];

    for (int i = 0, k = 0; i < size; i += 2, k += 2) {
      y1 = data[i] & 0xff;
      y2 = data[i + 1] & 0xff;
      y3 = data[width + i] & 0xff;
      y4 = data[width + i + 1] & 0xff;

      // V comes before U in each NV21 pair; both are shifted from 0..255 to -128..127.
      v = data[size + k] & 0xff;
      u = data[size + k + 1] & 0xff;
      u = u - 128;
      v = v - 128;

      pixels[i] = yuvToArgb(y1, v, u);
      pixels[i + 1] = yuvToArgb(y2, v, u);
      pixels[width + i] = yuvToArgb(y3, v, u);
      pixels[width + i + 1] = yuvToArgb(y4, v, u);

      // skip the second row of the pair, it was already handled
      if (i != 0 && (i + 2) % width == 0)
        i += width;
    }

    return pixels;
  }

  /**
   * Applies unit coefficients for red and blue and weighted ones for green, clamps each channel to
   * 0..255 and packs them with full alpha. Example y=100, v=50, u=-20: r=150,
   * g=100-(int)(17.2-14.28)=98, b=80.
   */
  private static int yuvToArgb(int y, int v, int u) {
    int r, g, b;

    r = y + v;
    g = y - (int) (0.344f * v + 0.714f * u);
    b = y + u;

    r = r > 255 ? 255 : r < 0 ? 0 : r;
    g = g > 255 ? 255 : g < 0 ? 0 : g;
    b = b > 255 ? 255 : b < 0 ? 0 : b;

    return 0xff000000 | (r << 16) | (g << 8) | b;
  }

  // Restart activity
  final void restartActivity() {
    // Relaunches the same intent without animation and finishes this instance.
    // activityStopIntended is set before the launch, and overridePendingTransition(0, 0) also
    // suppresses the closing animation.
    Intent i = getIntent();
    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    activityStopIntended = true;
    startActivity(i);
    finish();
    overridePendingTransition(0, 0);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The menu key is consumed after asking the info panel to refresh its visibility; every other
    // key gets default handling.
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      cardInfoPanel.refreshVisibility();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Registered in onCreate for the finish and show-success actions, and unregistered in onDestroy.
   */
  private BroadcastReceiver finishReceiver = new ScanResultReceiver(this);
  Camera.AutoFocusCallback autoFocusCallback = new ScanCardAutoFocusListener(this);

  private static void setFlashOn(final boolean flash) {
    ScanCardActivity.flashOn = flash;
  }

	/* Camera state */

  byte[] ensureCallbackBuffer(byte[] buffer, final Camera.Size previewSize, final Camera camera) {
    // A new buffer is allocated only when none is passed in, sized for NV21 at 12 bits per pixel:
    // 640x480 gives 640*480*12/8 = 460800 bytes. The camera delivers frames to
    // setPreviewCallbackWithBuffer only into buffers queued with addCallbackBuffer, so each call
    // queues the buffer again.
    if (buffer == null)
      buffer =
        new byte[previewSize.width * previewSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8];
    if (camera != null) {
      camera.addCallbackBuffer(buffer);
    }
    return buffer;
  }

  private Camera.PreviewCallback previewCallback = new CardPreviewCallback(this);

  private Camera.Parameters cameraParams;

  /**
   * Stop scanning
   */
  final void stopScanning(final boolean successFlash) {
    // Clearing activityVisible sends later handleError calls to the pending fields instead of
    // showing them.
    scanRunning = false;
    activityVisible = false;
    if (camera != null) {
      camera.stopPreview();
      if (autoFocusSupported)
        camera.cancelAutoFocus();
      orientationListener.disable();
      // Also turns the flash off, which shows the flash-on button again and unpauses the detection
      // thread.
      updateFlash(false);
    }
    scanLineAnimation.cancel();
    // update the GUI accordingly
    scanFrame.setCornerVisibility(false);
    scanFrame.setLayerVisibility(false, false, false, false);
    scanFrame.setSuccessLineVisibility(successFlash);
  }

  @Override
  public void onBackPressed() {
    // Releases the camera before broadcasting the cancel action, then flags inherited state so
    // images are cleaned and the stop is treated as intended.
    releaseCamera();
    LocalBroadcastHelper.getInstance(this).sendBroadcast(new Intent("com.ixrerex.sdk.ACTION_SDK_CANCELED"));
    cleanImages = true;
    activityStopIntended = true;
    finish();
  }

	/*
	 * UI functions
	 */

  /**
   * Click listener for the key-in button.
   */
  private View.OnClickListener keyInListener = new KeyInClickListener(this);

  @Override
  protected void onDestroy() {
    // The receiver is unregistered first so no broadcast reaches views being torn down. A mutable
    // frame bitmap is painted black before it is recycled.
    LocalBroadcastHelper.getInstance(this).unregisterReceiver(finishReceiver);
    scanLineAnimation.cancel();
    if (movementDetector != null) {
      movementDetector.stop();
      movementDetector = null;
    }
    previewSurface.clearImage();
    if (frameBitmap != null && !frameBitmap.isRecycled()) {
      if (frameBitmap.isMutable())
        frameBitmap.eraseColor(Color.BLACK);
      frameBitmap.recycle();
      frameBitmap = null;
    }
    if (detectionThread != null) {
      detectionThread.interrupt();
    }
    if (ocrClient != null) {
      ocrClient.clearFrames();
    }
    callbackBuffer = null;
    super.onDestroy();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Every configuration change rebuilds the screen through a relaunch instead of adjusting the
    // current layout.
    super.onConfigurationChanged(newConfig);
    activityStopIntended = true;
    restartActivity();
  }

  private final View.OnClickListener cameraSwitchListener = new CameraSwitchListener(this);

  private final View.OnClickListener flashOnListener = new FlashOnClickListener(this);

  private final View.OnClickListener flashOffListener = new FlashOffClickListener(this);

  final void startCamera() {
    // The camera index comes from the "data" preferences key "camera" (default 0). Because the
    // field is static, a camera that is still open is reused rather than opened again.
    if (camera == null) {
      camera = CameraUtils.openCamera(getSharedPreferences("data", Context.MODE_PRIVATE).getInt("camera", 0));
    }

		// make sure the camera was successfully opened
    if (camera == null) {
      // If opening failed, scanning is stopped and a toast is shown, and none of the setup below
      // runs.
      stopScanning(false);
      // notify user that no camera is available
      Toast.makeText(this, StringResolver.getLocalizedString(this, "no_camera"), Toast.LENGTH_LONG).show();
      return;
    }
    int rotation = getDisplayRotation();
    camera.setDisplayOrientation(rotation);
    cameraParams = camera.getParameters();
    // The size is chosen against rootView's current dimensions, so the view must already be laid
    // out. The last argument is true on tablets and in PSEUDO mode.
    Camera.Size previewSize =
      CameraUtils.chooseBestPreviewSize(camera, camera.new Size(rootView.getWidth(), rootView
        .getHeight()), DisplayUtils.isTablet(this) || mRotationManager.isMode(ScannerMode.PSEUDO));
    this.previewSize = previewSize;
    cameraParams.setPreviewSize(previewSize.width, previewSize.height);
    previewSurface.requestLayout();
    List<Integer> previewFormats = cameraParams.getSupportedPreviewFormats();
    // NV21 is requested only if listed. The buffer size and the converter above both assume NV21.
    if (previewFormats != null && previewFormats.contains(ImageFormat.NV21)) {
      cameraParams.setPreviewFormat(ImageFormat.NV21);
    }
    // Focus preference is continuous picture, then continuous video, then auto; listed device
    // models skip both continuous modes. If no mode matches, the focus mode and autoFocusSupported
    // keep their previous values.
    boolean isProblematic = Arrays.asList(problematicDeviceModels).contains(Build.MODEL);
    List<String> modes = cameraParams.getSupportedFocusModes();
    if (modes != null) {
      if (!isProblematic && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
        cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        autoFocusSupported = false;
      } else if (!isProblematic && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
        cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        autoFocusSupported = false;
      } else if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
        cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        autoFocusSupported = true;
      }
    }
    camera.setParameters(cameraParams);
    // scanRunning becomes true only after startPreview succeeds. On IOException the method returns
    // before the frame callback is installed.
    try {
      camera.setPreviewDisplay(surfaceHolder);
      camera.startPreview();
      scanRunning = true;
    } catch (IOException e) {
      stopScanning(false);
      Toast.makeText(this, StringResolver.getLocalizedString(this, "no_camera"), Toast.LENGTH_LONG).show();
      return;
    }
    // The callback is installed before the first buffer is queued, and frames go only into queued
    // buffers.
    camera.setPreviewCallbackWithBuffer(previewCallback);
    callbackBuffer = ensureCallbackBuffer(callbackBuffer, this.previewSize, ScanCardActivity.camera);
    if (orientationEnabled) {
      orientationListener.enable();
    }

    // update flash button state
    if (CameraUtils.hasFlashFeature(this)) {

		// only show flash button if flash mode is enabled
      if (CameraUtils.hasFlashMode(camera)) {

        // With no flash on, the flash-on button is shown and the panel rebuilt, and a rotation
        // update is posted. Otherwise the flash was on (for example across a restart, since
        // flashOn is static), and updateFlash(true) applies it to the newly opened camera.
        if (!flashOffButton.isVisible() && !flashOn) {
          flashOnButton.setVisible(true);
          flashOffButton.setVisible(false);
					// rotate if necessary
          if (mRotationManager.isMode(ScannerMode.PSEUDO)) {
            ViewRotationUtils.rotateView(0, infoContainer);
          }
          cardInfoPanel.rebuildEntries();
          handler.post(new RotationUpdateRunnable(this));
        } else {
          updateFlash(true);
        }
        detectionThread.setPaused(false);
      } else {
        // The device reports a flash feature but this camera has no usable flash mode, so both
        // buttons are hidden.
        flashOnButton.setVisible(false);
        flashOffButton.setVisible(false);
        cardInfoPanel.rebuildEntries();
      }
    }
  }

  /**
   * Combines the UI orientation with the sensor mounting angle. Devices whose natural orientation
   * is landscape are offset by -90 first. Front cameras use a mirrored formula. Examples: back
   * camera at 90 with rotation 0 gives (90-0+360)%360 = 90; front camera at 270 with rotation 0
   * gives (360-270%360)%360 = 90.
   */
  private int getDisplayRotation() {
    int rotation = mRotationManager.getOrientation().getDegrees();
    if (mRotationManager.getNaturalOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
      rotation -= 90;
    }
    return CameraUtils.frontFacing ? (360 - (rotation + CameraUtils.cameraOrientation) % 360) % 360
      : (CameraUtils.cameraOrientation - rotation + 360) % 360;
  }

  /**
   * The order is listener, preview, callback, release. Nulling the static field makes the next
   * startCamera open a fresh camera, and a second call with no camera does nothing.
   */
  final void releaseCamera() {
    if (camera != null) {
      orientationListener.disable();
      camera.stopPreview();
      camera.setPreviewCallback(null);
      camera.release();
      camera = null;
    }
  }

  private View.OnTouchListener autoFocusTouchListener = new AutoFocusTouchListener(this);

  protected void closeErrorView() {
    // Hides the error box only when it is showing; otherwise nothing changes.
    if (errorBox.getVisibility() == View.VISIBLE) {
      errorBox.setVisibility(View.GONE);
    }
  }

  private View.OnClickListener rescanListener = new RetryClickListener(this);

  /**
   * Everything is skipped on devices without the flash feature. state true means the flash is on:
   * the off button is shown and the detection thread is paused. Exceptions from setFlashParams are
   * ignored, so the buttons toggle even if the camera rejects the setting.
   */
  final void updateFlash(final boolean state) {
    if (CameraUtils.hasFlashFeature(this)) {
      cardInfoPanel.setDropdownVisible(false);
      try {
        setFlashParams(state);
      } catch (Exception e) {
      }
      flashOnButton.setVisible(!state);
      flashOffButton.setVisible(state);
      cardInfoPanel.rebuildEntries();
      // rotate if necessary
      if (mRotationManager.isMode(ScannerMode.PSEUDO)) {
        // In PSEUDO mode the entry list and the first child of each side container are turned to
        // the current orientation, because rebuildEntries just recreated them.
        ViewRotationUtils.rotateView(mRotationManager.getOrientation().getDegrees(), infoContainer);
        // We also need to rotate the children
        if (cardInfoPanel.getLeftContainer() != null && cardInfoPanel.getLeftContainer().getChildCount() != 0) {
          ViewRotationUtils.rotateView(cardInfoPanel.getLeftContainer().getChildAt(0), mRotationManager.getOrientation()
            .getDegrees(), mRotationManager.getOrientation().getDegrees());
        }
        if (cardInfoPanel.getRightContainer() != null && cardInfoPanel.getRightContainer().getChildCount() != 0) {
          ViewRotationUtils.rotateView(cardInfoPanel.getRightContainer().getChildAt(0), mRotationManager.getOrientation()
            .getDegrees(), mRotationManager.getOrientation().getDegrees());
        }
      }
      if (detectionThread != null) {
        detectionThread.setPaused(state);
      }
    }
  }

  /** Called when the activity is first created. */
  @Override
  public void onCreate(final Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    handler = new Handler();

    activityVisible = false;

    // Read in intent extras
    keyInEnabled = getIntent().getBooleanExtra("com.ixrerex.sdk.EXTRA_KEY_IN_ENABLED", false);

    RelativeLayout wrappedLayout = CardFormViews.createCardScanView(this, supportedCreditCardTypes, keyInEnabled);
    // Tablets get the layout in a centered box of maximum width; portrait makes it 4/3 as tall.
    // For example, a maximum width of 600 gives a 600x800 box.
    if (DisplayUtils.isTablet(this)) {
      int h = CardFormViews.getMaxWidth();
      if (mRotationManager.isPortrait())
        h = CardFormViews.getMaxWidth() * 4 / 3;
      wrappedLayout = CardFormViews.wrapCentered(wrappedLayout, CardFormViews.getMaxWidth(), h);
    }
    this.setContentView(wrappedLayout);

    // Create member views
    cardIcons = new ArrayList();
    // Card types without a case here leave iconView null and are skipped.
    for (CreditCardType ct : (ArrayList<CreditCardType>) supportedCreditCardTypes) {
      ImageView iconView = null;
      switch (ct) {
        case VISA:
          iconView = (ImageView) findViewById(CardFormViews.visaIconId);
          break;
        case MASTER_CARD:
          iconView = (ImageView) findViewById(CardFormViews.mastercardIconId);
          break;
        case AMERICAN_EXPRESS:
          iconView = (ImageView) findViewById(CardFormViews.amexIconId);
          break;
        case DINERS_CLUB:
          iconView = (ImageView) findViewById(CardFormViews.dinersIconId);
          break;
        case DISCOVER:
          iconView = (ImageView) findViewById(CardFormViews.discoverIconId);
          break;
        case JCB:
          iconView = (ImageView) findViewById(CardFormViews.jcbIconId);
          break;
        case CHINA_UNIONPAY:
          iconView = (ImageView) findViewById(CardFormViews.unionpayIconId);
          break;
      }
      if (iconView != null) {
        cardIcons.add(iconView);
      }
    }
    Bitmap entryIcon;
    // For each of the five icons below, a Bitmap passed in the intent replaces the built-in
    // resource.
    Bitmap customKeyInIcon = getIntent().getParcelableExtra(EXTRA_CUSTOM_KEY_IN_ICON);
    if (customKeyInIcon == null) {
      entryIcon = CardLogoResources.getBitmap(CardLogoResources.keyInIconId);
    } else {
      entryIcon = customKeyInIcon;
    }
    Bitmap flashOnIcon;
    Bitmap customFlashOnIcon = getIntent().getParcelableExtra(EXTRA_CUSTOM_FLASH_ON_ICON);
    if (customFlashOnIcon == null) {
      flashOnIcon = CardLogoResources.getBitmap(CardLogoResources.flashOnIconId);
    } else {
      flashOnIcon = customFlashOnIcon;
    }
    Bitmap flashOffIcon;
    Bitmap customFlashOffIcon = getIntent().getParcelableExtra(EXTRA_CUSTOM_FLASH_OFF_ICON);
    if (customFlashOffIcon == null) {
      flashOffIcon = CardLogoResources.getBitmap(CardLogoResources.flashOffIconId);
    } else {
      flashOffIcon = customFlashOffIcon;
    }
    Bitmap switchIcon;
    Bitmap switchIconCustom = getIntent().getParcelableExtra(EXTRA_CUSTOM_CAMERA_CHOOSER_ICON);
    if (switchIconCustom == null) {
      switchIcon = CardLogoResources.getBitmap(CardLogoResources.cameraIconId);
    } else {
      switchIcon = switchIconCustom;
    }
    Bitmap placeHolderIcon;
    Bitmap placeHolderIconCustom = getIntent().getParcelableExtra(EXTRA_CUSTOM_OVERFLOW_ICON);
    if (placeHolderIconCustom == null) {
      placeHolderIcon = CardLogoResources.getBitmap(CardLogoResources.overflowIconId);
    } else {
      placeHolderIcon = placeHolderIconCustom;
    }
		// getting extra stuff
    vibrate = getIntent().getBooleanExtra(EXTRA_CUSTOM_VIBRATE, false);
    playSound = getIntent().getIntExtra(EXTRA_CUSTOM_PLAY_SOUND, -1);
    glowingFlashColor = getIntent().getIntExtra(EXTRA_CUSTOM_GLOWING_FLASH_COLOR, 0);
    fadeAnimation.setDuration(500);
    fadeAnimation.setFillAfter(true);
    cardInfoPanel = new CardInfoPanel((RelativeLayout) findViewById(CardFormViews.frameId), CardFormViews.getDensity());
		// Do custom stuff
    cardInfoPanel.setGradient(customActionBarGradientColors, GradientDrawable.Orientation.TOP_BOTTOM);
    cardInfoPanel.setBaseColor(customActionBarBorderColor);
    cardInfoPanel.setPanelColor(customActionBarOverflowColor);
    cardInfoPanel.setMainImage(customActionBarIcon);
    cardInfoPanel.setTextColor(customActionBarTextColor);
    cardInfoPanel.setTitle(StringResolver.getLocalizedString(this, "app_title"));
    cardInfoPanel.setPlaceholderImage(placeHolderIcon);
    cardInfoPanel.setGlowColor(glowingFlashColor);

    // Flash entries and the detection thread exist only here, which is why other methods check
    // CameraUtils.hasFlashFeature or null before using them.
    if (CameraUtils.hasFlashFeature(this)) {
      this.flashOnButton =
        cardInfoPanel.putEntry(StringResolver.getLocalizedString(this, "flash_on_description"),
          new OverlayButtonConfig(CardFormViews.flashOnEntryId, flashOnIcon, flashOnListener, true, true));
      this.flashOffButton =
        cardInfoPanel.putEntry(StringResolver.getLocalizedString(this, "flash_off_description"),
          new OverlayButtonConfig(CardFormViews.flashOffEntryId, flashOffIcon, flashOffListener, false, false));

      this.detectionThread = new CardDetectionPollThread(this);
      this.detectionThread.start();
    }
    if (keyInEnabled) {
      cardInfoPanel.putEntry(StringResolver.getLocalizedString(this, "enter_card_details_manual_entry"),
        new OverlayButtonConfig(CardFormViews.keyInEntryId, entryIcon, keyInListener, true, false));
    }
    // The camera switch entry is added only when the device has more than one camera.
    if (CameraUtils.getCameraCount(this) > 1) { // more than one camera
      cardInfoPanel.putEntry(StringResolver.getLocalizedString(this, "camera"),
        new OverlayButtonConfig(CardFormViews.cameraSwitchEntryId, switchIcon, cameraSwitchListener, true, false));
    }

		// do the house keeping after all adjustments of the extras

    cardInfoPanel.rebuildEntries();
    // The views created by rebuildEntries are collected for rotation. Taken from the left
    // container are its first child, plus its second as secondaryIcon only when there are exactly
    // two; the right container's child is taken only when it is the sole child.
    if (cardInfoPanel.getMainImage() != null) {
      this.cardIcons.add(cardInfoPanel.getMainImage());
    }
    if (cardInfoPanel.getLeftContainer() != null) {
      RelativeLayout leftContainer = cardInfoPanel.getLeftContainer();
      if (leftContainer.getChildCount() > 0) {
        this.cardIcons.add(leftContainer.getChildAt(0));
      }
      if (leftContainer.getChildCount() == 2) {
        this.secondaryIcon = (RotatableImageView) leftContainer.getChildAt(1);
      }
    }
    if (cardInfoPanel.getRightContainer() != null) {
      RelativeLayout rightContainer = cardInfoPanel.getRightContainer();
      if (rightContainer.getChildCount() == 1) {
        cardIcons.add(rightContainer.getChildAt(0));
      }
    }
    if (cardInfoPanel.getEntryList() != null) {
      this.infoContainer = cardInfoPanel.getEntryList();
    }

    rootView = findViewById(CardFormViews.frameId);
    cardImage = (ImageView) findViewById(CardFormViews.previewImageId);
    scanFrame = (ScanFrameLayout) findViewById(CardFormViews.cardFrameId);
    scanFrame.setOnTouchListener(autoFocusTouchListener);

    rotatableLayout = (RotatableLinearLayout) findViewById(CardFormViews.hintContainerId);
    rotatableImage = (RotatableImageView) findViewById(CardFormViews.hintIconId);
    rotatedText = (RotatedTextView) findViewById(CardFormViews.hintTextId);
    errorBox = (ErrorView) findViewById(CardFormViews.bottomBarId);
    // The scan-again button always gets a listener, while the key-in button gets one only when
    // key-in is enabled.
    errorBox.setScanAgainButtonOnClickListener(rescanListener);
    if (keyInEnabled) {
      errorBox.setKeyInButtonOnClickListener(keyInListener);
    }
    dimOverlay = (DimOverlayView) findViewById(CardFormViews.overlayId);
    dimOverlay.attachTarget(scanFrame, CardFormViews.getDensity());

    // Listen for the finish and success broadcasts of the scan
    IntentFilter flt = new IntentFilter();
    // ScanResultReceiver handles both actions for this activity.
    flt.addAction("com.ixrerex.sdk.ACTION_SCANNING_FINISH_ACTIVITY");
    flt.addAction("com.ixrerex.sdk.ACTION_SCANNING_SHOW_SUCCESS_START");
    LocalBroadcastHelper.getInstance(this).registerReceiver(finishReceiver, flt);
    

    // passed known error, forward now
    Intent preError = getIntent().getParcelableExtra("com.ixrerex.sdk.DATA_PRE_VIEW_ERROR_INTENT");
    // An error passed in by the caller is rebroadcast locally right away, so it follows the same
    // path as errors raised during scanning.
    if (preError != null) {
      LocalBroadcastHelper.getInstance(this).sendBroadcast(preError);
    }

    /*
     * Camera surface initialization
     */
    previewSurface = (BitmapSurfaceView) findViewById(CardFormViews.cardViewId); // camera preview
    surfaceHolder = previewSurface.getHolder();
    // Surface callbacks drive scanning: surfaceCreated starts OCR initialisation. The push-buffers
    // type is needed for camera preview on older platform versions and ignored on newer ones.
    surfaceHolder.addCallback(this);
    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    previewSurface.setBackgroundColor(Color.BLACK);
    scanFrame.setVisibility(View.INVISIBLE);

    // Hiding the bars is posted so it runs after onCreate returns.
    if (mRotationManager.isMode(ScannerMode.NATIVE) && mRotationManager.isSwapped() && !DisplayUtils.isTablet(this))
      handler.post(new HideBarsRunnable(this));

    previewSurface.getViewTreeObserver().addOnPreDrawListener(preDrawListener);

    previewSurface.requestFocus();
    previewSurface.setFocusableInTouchMode(true);
    previewSurface.setFocusable(true);

    /*
     * Sundry stuff
     */

    orientationListener = new ScreenOrientationListener(this, this, SensorManager.SENSOR_DELAY_NORMAL);

    // The scan line is first placed for portrait; updateLayoutForOrientation places it again after
    // rotations.
    final Pair<ImageView, TranslateAnimation> scanLineData =
      ViewRotationUtils.placeScanLine(this, Orientation.PORTRAIT, this.scanLineAnimation);
    if (scanLineData != null) {
      scanLine = scanLineData.first;
      scanLineAnimation = scanLineData.second;
    }

    // On phones, touching the root view toggles the top and bottom bars.
    if (!DisplayUtils.isTablet(this))
      this.rootView.setOnTouchListener(new BarsToggleTouchListener(this));

    // Initialize movement detector
    movementDetector = new MovementDetector((SensorManager) getSystemService(SENSOR_SERVICE));
  }

  ViewTreeObserver.OnPreDrawListener preDrawListener = new PreviewLayoutListener(this);

  /**
   * Pause / hide.
   */
  @Override
  protected void onPause() {
    // Releasing the camera here means every resume needs the camera started again.
    orientationListener.disable();
    if (this.ocrInitThread != null) {
      this.ocrInitThread.interrupt();
    }
    // if camera is still active, stop it
    releaseCamera();
    super.onPause();
  }

  /**
   * Resume / show.
   */
  @Override
  protected void onResume() {
    activityVisible = true;
    if (orientationEnabled) {
      orientationListener.enable();
    }
    // If the surface still exists, surfaceCreated will not fire again, so OCR initialisation
    // restarts here; otherwise surfaceCreated starts it.
    if (surfaceReady) {
      this.ocrInitThread = new OcrInitThread(this);
      this.ocrInitThread.start();
    }
    super.onResume();
  }

  /**
   * Torch mode is preferred, then FLASH_MODE_ON. If neither is supported, flashOn is left
   * unchanged but the parameters are still written back. Without a camera this does nothing.
   */
  public void setFlashParams(final boolean flashOn) {
    if (camera != null) {
      Camera.Parameters params = camera.getParameters();
      List<String> supportedModes = params.getSupportedFlashModes();
		// modi one by one in order of preference
      if (supportedModes != null && supportedModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
        params.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        setFlashOn(flashOn);
      } else if (supportedModes != null && supportedModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
        params.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
        setFlashOn(flashOn);
      }
      camera.setParameters(params);
    }
  }

  public void showBars(boolean show) {
    // On show, the top bar slides down into place and the brand row slides up into place; on hide,
    // they leave upward and downward.
    View statusBar    = findViewById(CardFormViews.topBarLayoutId);
    View creditCards  = findViewById(CardFormViews.brandRowId);
    if (show) {
      slide(statusBar,    true,   false,  View.VISIBLE);
      slide(creditCards,  false,  true,   View.VISIBLE);
    }
    else {

      slide(statusBar,    true,   true,   View.INVISIBLE);
      slide(creditCards,  false,  false,  View.INVISIBLE);

    }
  }

  /**
   * Offsets are fractions of the view's own height. For top views, out moves from 0 to -1 and
   * not-out moves from -1 to 0. For bottom views, out moves from 1 to 0 and not-out from 0 to 1,
   * so showBars passes opposite flags to the two bars. endVisibility is handed to the listener.
   */
  public void slide(View v, boolean top, boolean out, int endVisibility) {
    Animation anim;
    if (top) {
      anim = new TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, out ? 0.0f : -1.0f,
        Animation.RELATIVE_TO_SELF, out ? -1.0f : 0.0f
      );
    }
    else {
      anim = new TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, out ? 1.0f : 0.0f,
        Animation.RELATIVE_TO_SELF, out ? 0.0f : 1.0f
      );
    }
    anim.setDuration(500);
    anim.setAnimationListener(new VisibilityAnimationListener(this, v, endVisibility));
    v.startAnimation(anim);
  }

	/** Called when the surface size changes */
  @Override
  public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
  }

  /** Called when the surface is created. */
  @Override
  public void surfaceCreated(final SurfaceHolder holder) {
		// surface available
    this.surfaceReady = true;
    this.ocrInitThread = new OcrInitThread(this);
    this.ocrInitThread.start();
    LocalBroadcastHelper.getInstance(this).sendBroadcast(new Intent("com.ixrerex.sdk.ACTION_SCANNING_STARTED"));
  }

  /** Called when the surface is destroyed. */
  @Override
  public void surfaceDestroyed(final SurfaceHolder holder) {
    // Only the flag is cleared; the camera itself is released in onPause.
    this.surfaceReady = false;
  }

  final void showError(String text, boolean scanAgainButtonVisible) {
    // Only the first error is shown: while the box is visible, later texts are dropped. Exactly
    // one of the two buttons is shown, chosen by scanAgainButtonVisible.
    scanLine.clearAnimation(); // kill animation
    if (errorBox.getVisibility() == View.GONE) {
      errorBox.getErrorTextView().setText(text);
      errorBox.setButtonsVisible(scanAgainButtonVisible, !scanAgainButtonVisible);
      errorBox.setVisibility(View.VISIBLE);
    }

  }

  /**
   * Shows the error now if the activity is visible, otherwise keeps it pending.
   */
  @Override
  protected void handleError(String text, boolean scanAgainButtonVisible) {
    // While the activity is not visible, only the latest error is kept in the inherited pending
    // fields, replacing any earlier one.
    if (activityVisible) {
      showError(text, scanAgainButtonVisible);
    } else {
      this.pendingErrorText = text;
      this.pendingErrorAllowRetry = scanAgainButtonVisible;
    }
  }

}
