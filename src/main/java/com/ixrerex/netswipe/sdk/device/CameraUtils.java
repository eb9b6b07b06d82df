/*
 * Static camera helpers that choose, by API level, between the multi-camera path in CameraOpener
 * and the single-camera legacy path. They also pick preview sizes, throttle frame handling and
 * check flash support. cameraId, frontFacing and cameraOrientation are written by CameraOpener
 * when a camera opens and are read from here.
 */
package com.ixrerex.netswipe.sdk.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Build;

import com.ixrerex.netswipe.sdk.ocr.LibLoader;

import java.util.List;

public class CameraUtils {	
	
	/**
	 * Stays -1 until a camera is opened by id or by openNextCamera. Because openNextCamera
	 * increments it first, its first pick is 0.
	 */
	static int cameraId = -1;
	public static boolean frontFacing = false;
	public static int cameraOrientation = 0;
	
	/**
	 * @return the id of the camera opened last
	 */
	public static int getCurrentCameraId() {
		return cameraId;
	}
	
	public static int getCameraCount(Context context) {
		if(LibLoader.requiredAPI(Build.VERSION_CODES.GINGERBREAD)) {
			return CameraOpener.getCameraCount();
		} else {
			PackageManager pm = context.getPackageManager();
			// Before Gingerbread only one camera can be reached, so either camera feature counts
			// as one.
			return (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) ? 1 : 0;
		}
	}
	
	/**
	 * The desired size is first normalized so that its longer side is compared against width. A
	 * candidate replaces the current pick only if it is at least as wide and as tall. For example,
	 * with desired 720x1280 normalized to 1280x720, the size 1184x666 qualifies because it is
	 * within 96 and 54 pixels, while 1920x1080 does not.
	 */
	public static Size chooseBestPreviewSize(Camera camera, Size desiredSize, boolean findSpecificFormat) {
        Size result = null;
        Parameters p = camera.getParameters();
        int biggestDesiredSize = 0;
        int smallestDesiredSize = 0;
        if(desiredSize.width>desiredSize.height){
        	biggestDesiredSize = desiredSize.width;
        	smallestDesiredSize = desiredSize.height;
        }
        else{
        	
        	biggestDesiredSize = desiredSize.height;
        	smallestDesiredSize = desiredSize.width;
        	
        }
        List<Size> sizes=p.getSupportedPreviewSizes();
        for (int i=0;i<sizes.size();i++){
        	// An exact 4:3 check: 640x480 passes because 640*3 equals 480*4.
        	if(findSpecificFormat && sizes.get(i).width*3==sizes.get(i).height*4){ //take the highest possible 4:3 size
        		if (result==null|| (sizes.get(i).width>=result.width && sizes.get(i).height>=result.height)) 
        			result=sizes.get(i);
        	}
            else if (!findSpecificFormat && sizes.get(i).width-200<=biggestDesiredSize &&
            		sizes.get(i).width+200>=biggestDesiredSize &&
            		sizes.get(i).height-200<=smallestDesiredSize &&
            		sizes.get(i).height+200>=smallestDesiredSize) {
        		if ( (result==null || (sizes.get(i).width>=result.width && sizes.get(i).height>=result.height)))
        			result = sizes.get(i);
        	}
        }
        
        // When nothing matches, the first size the camera lists is returned.
        if (result==null)
        	result=sizes.get(0);

        return result;
    }
	
	public static Camera openCamera(int id) {
		if(LibLoader.requiredAPI(Build.VERSION_CODES.GINGERBREAD)) {
			return CameraOpener.openCameraById(id);
		} else {
			return LegacyCameraOpener.openCamera();	
		}
	}
	
	public static Camera openDefaultCamera() {
		if(LibLoader.requiredAPI(Build.VERSION_CODES.GINGERBREAD)) {
			return CameraOpener.openNextCamera();
		} else {
			return LegacyCameraOpener.openCamera();
		}
	}
	
	public static boolean isWithinFrameInterval(int desiredInterval, long lastTimestamp) {
		// desiredInterval is frames per second and must be nonzero. With 10, the limit is 1000/10
		// = 100 ms, so a call 60 ms after lastTimestamp returns true. A lastTimestamp of 0 means
		// no earlier frame and gives false.
		if(lastTimestamp != 0 && System.currentTimeMillis() - lastTimestamp < ( 1000 / desiredInterval )) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean hasFlashFeature(Context mContext) {
		return (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH));
	}
	
	public static boolean hasFlashMode(Camera camera) {
		if(camera != null) {
            List<String> flashModes = camera.getParameters().getSupportedFlashModes();
            // Either torch or on counts as a usable flash. Cameras that report no flash modes
            // return null, which is handled here as false.
            if(flashModes != null && (flashModes.contains(Parameters.FLASH_MODE_TORCH) || flashModes.contains(Parameters.FLASH_MODE_ON))) {
                return true;
            }
		}
		return false;
	}

}
