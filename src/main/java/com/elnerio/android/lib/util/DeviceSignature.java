/*
 * Builds a device fingerprint from the Wi-Fi MAC, the CPU serial, five build fields, two
 * /proc/meminfo figures and os.version. It also keeps small key/value files in app-private
 * storage. When the hardware gives no MAC or serial, a random substitute is generated once and
 * stored in the emulator file so later calls return the same value. The static file names are
 * shared state: useSandboxKeys has to run before reads and writes for them to use the sandbox
 * files.
 */
package com.elnerio.android.lib.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.CheckoutSession;
import com.elnerio.android.lib.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.UUID;

public class DeviceSignature 
{
	private static final String TAG = DeviceSignature.class.getName();
	/**
	 * Public and mutable, and read directly by PaymentTask, so its value depends on whether
	 * useSandboxKeys has already run.
	 */
	public static String symmetricKeyFileName = "SYMMETRIC_KEY";
	private static String emulatorFileName = "EMULATOR_FILENAME";
	/**
	 * Returns one key from a properties file, or null when the file is missing, the key is absent
	 * or any exception occurs while loading.
	 */
	public static String readProperty(Context context, 
			String fileName, String property)
	{
		FileInputStream inputStream = null;
		Properties properties = new Properties();
		String retVal = null;
		try
		{
			File file = context.getFileStreamPath(fileName);
			if (!file.exists())
			{
				return null;
			}
			
			inputStream = context.openFileInput(fileName);
			properties.load(inputStream);
			retVal = properties.getProperty(property);
		}
		catch (Exception e)
		{}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{}
			}
		}
		return retVal;
	}
	
	/**
	 * Always cats /proc/meminfo; the argument is only the line prefix searched for. For "MemTotal:
	 * 2048 kB" it returns "2048 kB", the trimmed text after the first colon. A line with no colon
	 * is returned whole, and no match gives null. The first line starting with the prefix wins, so
	 * the prefix of a longer key name can match that key instead.
	 */
	private static String readProcValue(String property)
	{
		Process process = null;
		InputStream iStream = null;
		String output = "";
		try 
		{
			String[] args = {"/system/bin/cat", "/proc/meminfo"};
			ProcessBuilder processBuilder = new ProcessBuilder(args);
			process = processBuilder.start();
			iStream = process.getInputStream();
    		byte[] buffer = new byte[1024];
    		int values = iStream.read(buffer);
    		while(values!=-1)
    		{
				// Output is gathered whole before splitting, so a line cut across two 1024-byte
				// reads is rejoined.
				output += new String(buffer, 0, values);
				values = iStream.read(buffer);
    		}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (iStream != null)
			{
				try
				{
					iStream.close();
				}
				catch (IOException e)
				{}
			}
			if (process != null)
			{
				process.destroy();
			}
		}
		// whatever was read so far is parsed, even after a read error
		String[] lines = output.split(System.getProperty("line.separator"));
		String value = null;
		for (String line : lines)
		{
			if (line.startsWith(property))
			{
				String[] split = line.split(":");
				if (split.length > 1)
				{
					value = split[1].trim();
				}
				else
				{
					value = split[0];
				}
				break;
			}
		}
		return value;
	}
	
	/**
	 * Switches both names to the sandbox files when the session flag IS_SANDBOX is set; this
	 * method never restores the defaults.
	 */
	public static void useSandboxKeys()
	{
		boolean isSandbox = CheckoutSession.getInstance().
				getBoolean("IS_SANDBOX");
		if (isSandbox)
		{
			symmetricKeyFileName = "SANDBOX_SYMMETRIC_KEY";
			emulatorFileName = "SANDBOX_EMULATOR_FILENAME";
		}
	}
	
	public static void deleteFile(Context context, 
			String fileName)
	{
		File file = context.getFileStreamPath(fileName);
		if (file.exists() && file.canWrite())
		{
			file.delete();
		}
		
	}
	
	/**
	 * Read-modify-write: the whole file is loaded, one key is set and every entry is stored back,
	 * so other keys survive. A value that StringUtils.isEmpty accepts leaves the key unchanged,
	 * but the file is still rewritten. Any failure is rethrown wrapped.
	 */
	public static void writeProperty(Context context, 
			String fileName, String property, String value)
					throws ZooZException
	{
		Properties properties = new Properties();
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		try
		{
			File file = context.getFileStreamPath(fileName);
			if (!file.exists())
			{
				file.createNewFile();
			}
			inputStream = context.openFileInput(fileName);
			properties.load(inputStream);
			if (!StringUtils.isEmpty(value))
			{
				properties.setProperty(property, value);
			}
			// Opened only after the load, because opening for output truncates the file and would
			// drop the existing entries.
			outputStream = context.openFileOutput(fileName, 
					Context.MODE_PRIVATE);
			properties.store(outputStream, null);
			
		}
		catch (Exception e)
		{
			throw new ZooZException(e);
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{}	
			}
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (IOException e)
				{}
				
			}
		}
		
	}
	
	/**
	 * Slot order is fixed: MAC, upper-cased serial, five build fields, MemTotal, Slab, os.version.
	 * Slot 0 is null when Wi-Fi info is unavailable, and either memory slot is null if its line is
	 * absent.
	 */
	public static String[] getDeviceInfo(Context context) 
	{
		String[] retVal = new String[10];
		retVal[0] = getWifiMacAddress(context);
		retVal[1] = getCpuSerial(context).toUpperCase();
		retVal[2] = Build.DISPLAY;
		retVal[3] = Build.DEVICE;
		retVal[4] = Build.FINGERPRINT;
		retVal[5] = Build.HARDWARE;
		retVal[6] = Build.ID;
		retVal[7] = readProcValue("MemTotal");
		retVal[8] = readProcValue("Slab");
		retVal[9] = System.getProperty("os.version");
		return retVal;
	}
	
	/**
	 * Collects decimal digits from random UUIDs until it has 15, drawing another UUID when one
	 * runs short. For example, 9 digits from the first UUID leave 6 to take from the next. A
	 * failed save is ignored, so a later call would make a new id.
	 */
	public static String getEmulatorUdid(Context context)
	{
		String udid = readProperty(context, emulatorFileName, "EMULATOR_UDID");
		if (udid == null)
		{
			StringBuilder builder = new StringBuilder();
			while (builder.length() < 15)
			{
				String id = UUID.randomUUID().toString();
				id = id.replaceAll("\\-", "");
				for (int i = 0; i < id.length(); i++)
				{
					char charAt = id.charAt(i);
					if (Character.isDigit(charAt))
					{
						builder.append(charAt);
						if (builder.length() == 15)
						{
							break;
						}
					}
				}
			}
			udid = builder.toString();
			try
			{
				writeProperty(context, emulatorFileName, "EMULATOR_UDID", udid);
			}
			catch(ZooZException e){}
		}
		return udid;
	}
	
	/**
	 * The serial is replaced by the getEmulatorCpuId substitute when it is empty or the all-zero
	 * value. The result is therefore never null, which getDeviceInfo relies on when it calls
	 * toUpperCase.
	 */
	private static String getCpuSerial(Context context)
	{
		Process process = null;
		InputStream iStream = null;
		String retVal = null;
		String output = "";
		try 
		{
			String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
			ProcessBuilder processBuilder = new ProcessBuilder(args);
			process = processBuilder.start();
			iStream = process.getInputStream();
    		byte[] buffer = new byte[1024];
    		int values = iStream.read(buffer);
    		while(values!=-1)
    		{
				output += new String(buffer, 0, values);
				values = iStream.read(buffer);
    		}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (iStream != null)
			{
				try
				{
					iStream.close();
				}
				catch (IOException e)
				{}
			}
			if (process != null)
			{
				process.destroy();
			}
		}
		// the last "Serial" line wins
		String[] lines = output.split(System.getProperty("line.separator"));
		for (String line : lines)
		{
			if (line.startsWith("Serial"))
			{
				String[] split = line.split(":");
				if (split.length > 1)
				{
					retVal = split[1].trim();
				}
				else
				{
					retVal = split[0];
				}
			}
		}
		if (StringUtils.isEmpty(retVal) || retVal.equals("0000000000000000"))
		{
			retVal = getEmulatorCpuId(context);
		}
		return retVal;
	}
	
	/**
	 * On a SecurityException the context must be a CheckoutActivity: FORCE_EXIT is set in the
	 * session, a permission error is shown and null is returned. A null MAC falls back to the
	 * stored substitute.
	 */
	private static String getWifiMacAddress(Context context)
	{
		WifiManager wifiManager = (WifiManager) context.getSystemService(
				Context.WIFI_SERVICE);
		WifiInfo wInfo = null;
		try
		{
			wInfo = wifiManager.getConnectionInfo();
		}
		catch (SecurityException e)
		{
			CheckoutSession.getInstance().putValue("FORCE_EXIT",
					true);
			((CheckoutActivity)context).
			showError(ResourceUtils.getString(R.string.missing_permission) +
					"ACCESS_WIFI_STATE"
					+ ResourceUtils.getString(R.string.missing_premission_instructions));
			return null;
		}
		if (wInfo == null) {
			Log.v(TAG, "Could not find first part of device signature");
		    return null;
		} else {
			String retVal = wInfo.getMacAddress();
			if (retVal == null)
			{
				retVal = getEmulatorMacAddress(context);
			}
			Log.v(TAG, "Got first part of device signature");
		    return retVal;
		}
		
	}
	
	/**
	 * Takes the first 12 upper-cased hex characters of a UUID and puts a colon after each odd
	 * index except 11, so "A1B2C3D4E5F6" becomes "A1:B2:C3:D4:E5:F6". The result is stored under
	 * EMULATOR_MAC.
	 */
	private static String getEmulatorMacAddress(Context context)
	{
		String retVal = readProperty(context, emulatorFileName, "EMULATOR_MAC");
		if (retVal == null)
		{
			StringBuilder builder = new StringBuilder();
			String id = UUID.randomUUID().toString();
			id = id.replaceAll("\\-", "");
			id = id.toUpperCase();
			for (int i = 0; i < 12; i++)
			{
				builder.append(id.charAt(i));
				if (i % 2 != 0 && i != 11)
				{
					builder.append(":");
				}
			}
			retVal = builder.toString();
			try
			{
				writeProperty(context, emulatorFileName, "EMULATOR_MAC", retVal);
			}
			catch(ZooZException e){}
		}
		return retVal;
	}
	
	/**
	 * Uses the first 16 lowercase hex characters of a dash-free UUID; it is upper-cased only in
	 * getDeviceInfo.
	 */
	private static String getEmulatorCpuId(Context context)
	{
		String retVal = readProperty(context, emulatorFileName, "EMULATOR_CPU");
		if (retVal == null)
		{
			String id = UUID.randomUUID().toString();
			id = id.replaceAll("\\-", "");
			retVal = id.substring(0, 16);
			try
			{
				writeProperty(context, emulatorFileName, "EMULATOR_CPU", retVal);
			}
			catch(ZooZException e){}
		}
		return retVal;
	}

}
