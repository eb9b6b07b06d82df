/*
 * Receives location fixes for the scan controller and keeps the most accurate one in the
 * controller's lastLocation, which the scan state receiver later sends along with the OCR request.
 * Once a fix is accurate to 50 metres or better, it unregisters the controller's listener so no
 * more updates arrive.
 */
package com.ixrerex.netswipe.sdk.core;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.ixrerex.netswipe.sdk.log.Logger;

class CardLocationListener implements LocationListener
{
	final NetswipeScanController controller;

	CardLocationListener(final NetswipeScanController controller)
	{
		this.controller = controller;
	}

	public void onLocationChanged(Location location)
	{
		if (controller.lastLocation == null)
			Logger.debug("NetswipeScanSDKController", "new location: " + location.getProvider() + ", accuracy: " + location.getAccuracy());
		else
			Logger.debug("NetswipeScanSDKController",
					"new location: " + location.getProvider() + ", accuracy: " + location.getAccuracy() + ", best accuracy so far: " + controller.lastLocation.getAccuracy());

		// A fix replaces the stored one when none is stored yet or its accuracy radius is equal or
		// smaller; for example, a stored 120 followed by a new 80 is replaced, while a new 150 is
		// ignored.
		if (controller.lastLocation == null || location.getAccuracy() <= controller.lastLocation.getAccuracy())
		{
			controller.lastLocation = location;

			if (location.getAccuracy() <= 50)
				controller.locationManager.removeUpdates(controller.locationListener);
		}

	}

	public void onProviderDisabled(String provider)
	{}

	public void onProviderEnabled(String provider)
	{}

	public void onStatusChanged(String provider, int status, Bundle extras)
	{}
}
