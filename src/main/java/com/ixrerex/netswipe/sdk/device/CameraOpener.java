/*
 * Opens cameras by index through the multi-camera Camera API and records the chosen id, facing and
 * sensor orientation in CameraUtils' static fields before the camera is opened. openNextCamera
 * moves that shared id forward in a cycle, so repeated calls rotate through the device's cameras.
 */
package com.ixrerex.netswipe.sdk.device;

import android.hardware.Camera;

class CameraOpener {
	
	public static int getCameraCount() {
		return android.hardware.Camera.getNumberOfCameras();
	}
	
	static Camera openCameraById(int id) {
		int numberOfCameras = android.hardware.Camera.getNumberOfCameras();
				
		//check if parameter is valid
		id = numberOfCameras > 0 ? id : 0;
		// Ids at or above the camera count fall back to 0. For example, with 3 cameras an id of 5
		// becomes 0, and with no cameras both checks give 0.
		id = id < numberOfCameras ? id : 0;
		
		CameraUtils.cameraId = id;
		
		//try to open camera just like the supplied id
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(id, info);
		// Facing and orientation are stored before open is called, so they are already set even if
		// opening then throws.
		CameraUtils.frontFacing = (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT);
		CameraUtils.cameraOrientation = info.orientation;
		
		return android.hardware.Camera.open(CameraUtils.cameraId);
	}
	
	static Camera openNextCamera() {
		Camera cameraToReturn = null;
		// Any exception while querying or opening is swallowed, so the caller receives null
		// instead.
		try {
			int numberOfCameras = android.hardware.Camera.getNumberOfCameras();
			
			if(numberOfCameras > 0) {
				// Starting from the initial -1, the first call opens camera 0. With 2 cameras,
				// later calls then give 1, 0, 1 and so on.
				CameraUtils.cameraId++;
				
				if(CameraUtils.cameraId >= numberOfCameras) {
					CameraUtils.cameraId = 0;
				}
				
				cameraToReturn = CameraOpener.openCameraById(CameraUtils.cameraId);
			}
		} catch (Exception e) {
			//nothing to do
		}
		
		return cameraToReturn;
	}
	
}
