/*
 * Copies two native libraries, bundled as class resources, into the app's private files directory
 * and loads them with System.load. Before loading, each copy's SHA-256 hash is checked against a
 * fixed expected value, and the file is written again when the hashes differ. Static flags record
 * a successful load for the rest of the process, so later calls skip the work. The CPU query
 * methods load the main library on demand, read family, feature and count codes from NativeUtils
 * and turn them into text. isSupportedPlatform combines camera presence, a heap check and the CPU
 * features, while getDeviceId derives a hashed identifier and caches it in shared preferences.
 */
package com.ixrerex.netswipe.sdk.ocr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.ixrerex.netswipe.sdk.device.CameraUtils;
import com.ixrerex.netswipe.sdk.log.Logger;
import com.ixrerex.ocr.impl.smartEngines.swig.NativeUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

public class LibLoader {
	private static final String TAG = "Platform";
    /**
     * Set only after System.load of the main library returns, so later callers neither copy nor
     * load it a second time.
     */
    private static boolean IXREREX_LIB_IS_LOADED = false;
    /**
     * Same role as the flag above, for the JNI interface library.
     */
    private static boolean JNI_INTERFACE_LIB_IS_LOADED = false;
    
    /**
     * Divisor that turns Runtime byte counts into whole megabytes.
     */
    private static int MEGABYTES_IN_BYTES = 1024 * 1024;
    /**
     * Free-heap level in megabytes below which checkMemoryAllocation logs a warning.
     */
    private static int MEMORY_WARNING_THRESHOLD = 24;
    
    
    /**
     * calculates the SHA-256 hash over the whole file
     * 
     * @param file
     * @return hash string, or null if the file does not exist
     */
    private static String calculateHash(File file) {
        final StringBuilder buf = new StringBuilder();
        String hash = null;
        if (file.isFile()) {
            try {
                final MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                BufferedInputStream in = null;
                try {
                    in = new BufferedInputStream(new FileInputStream(file.getPath()));
                    byte[] buffer = new byte[2048];
                    // Reads in 2048-byte chunks and passes count to update, so only the filled
                    // part of the last, partial chunk is hashed.
                    for (int count; (count = in.read(buffer)) != -1;) {
                        sha256.update(buffer, 0, count);
                    }
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                final byte[] b = sha256.digest();
                // Each digest byte becomes two lowercase hex characters, high nibble first. For
                // example, 0xA7 gives 10 → 'a' and 7 → '7', so a 32-byte SHA-256 digest yields 64
                // characters, the same form as the loaders' expected-hash constants. Masking with
                // 0xF0 before the shift keeps negative bytes from sign-extending.
                for (int i = 0; i < b.length; i++) {
                    buf.append(Character.forDigit((b[i] & 0xF0) >> 4, 16));
                    buf.append(Character.forDigit(b[i] & 0x0F, 16));
                }
            } catch (final Exception e) {}
            // Also reached after a swallowed exception, in which case buf may still be empty and
            // "" is returned; that never matches an expected hash, so the loaders copy the file
            // again.
            hash = buf.toString();
        }
        return hash;
    }
    
    /**
     * checks if memory is still free, issues a warning if the heap is running low
     */
    private static void checkMemoryAllocation() {
        final Runtime rt = Runtime.getRuntime();
        // Each value is divided separately, so fractions of a megabyte are truncated before they
        // are combined.
        final long mem_total = rt.totalMemory() / MEGABYTES_IN_BYTES;
        final long mem_max = rt.maxMemory() / MEGABYTES_IN_BYTES;
        // Free heap is the room the heap may still grow (max minus total) plus the free space
        // inside the current heap. For example, max 64, total 48 and free 6 give 22 MB, which is
        // below 24, so a warning is logged.
        final long mem_free = mem_max - mem_total + rt.freeMemory() / MEGABYTES_IN_BYTES;
        if (mem_free < MEMORY_WARNING_THRESHOLD) {
            Logger.warn(TAG, "memory warning: heap situation " + mem_total + "/" + mem_max + "MB , free " + mem_free + "MB");
        }
    }
    
    /**
     * 
     * @param context
     * @return the CPU count as a string
     */
    public static String getCpuCount(final Context context) {
        // Formats the native CPU count as a decimal string.
        return Integer.toString(NativeUtils.getCpuCount());
    }
    
    /**
     * 
     * @param context
     * @return { ARM, X86, MIPS, UNKNOWN}
     */
    public static String getCpuFamily(final Context context) {
        if (!IXREREX_LIB_IS_LOADED) {
            // Loads the main library on demand before NativeUtils is queried.
            loadIxrerexLib(context);
        }
        String cpuFamilyStr = null;
        final int cpuFamily = NativeUtils.getCpuFamily();
        
        // Codes 1, 2 and 3 map to ARM, X86 and MIPS; any other code is reported with its raw
        // number, e.g. 7 gives "UNKNOWN (7)".
        switch (cpuFamily) {
            case 1:
                cpuFamilyStr = "ARM";
                break;
            case 2:
                cpuFamilyStr = "X86";
                break;
            case 3:
                cpuFamilyStr = "MIPS";
                break;
            default:
                cpuFamilyStr = "UNKNOWN (" + cpuFamily + ")";
        }
        
        return cpuFamilyStr;
    }
    
    /**
     * 
     * @param context
     * @return List of features. If ARM than { ARMv7, VFPv3, NEON, LDREX_STREX} or combination
     */
    public static String getCpuFeatures(final Context context) {
        if (!IXREREX_LIB_IS_LOADED) {
            loadIxrerexLib(context);
        }
        String featuresStr = "";
        final int cpuFamily = NativeUtils.getCpuFamily();
        // The same bit means a different feature for ARM than for X86, so the family has to be
        // read first.
        final int cpuFeatures = NativeUtils.getCpuFeatures();
        
        // Each set bit appends its name plus a space, which leaves a trailing space; ARM with
        // features 5 (bits 1 and 4) gives "ARMv7 NEON ". MIPS and unknown families give "".
        switch (cpuFamily) {
            case 1:
                /* ARM */
                if ((cpuFeatures & 1) == 1) {
                    featuresStr += "ARMv7 ";
                }
                if ((cpuFeatures & 2) == 2) {
                    featuresStr += "VFPv3 ";
                }
                if ((cpuFeatures & 4) == 4) {
                    featuresStr += "NEON ";
                }
                if ((cpuFeatures & 8) == 8) {
                    featuresStr += "LDREX_STREX ";
                }
                break;
            case 2:
                /* X86 */
                if ((cpuFeatures & 1) == 1) {
                    featuresStr += "SSSE3 ";
                }
                if ((cpuFeatures & 2) == 2) {
                    featuresStr += "POPCNT ";
                }
                if ((cpuFeatures & 4) == 4) {
                    featuresStr += "MOVBE ";
                }
                break;
            case 3:
                /* MIPS */
                break;
            default:
                break;
        }
        return featuresStr;
    }
    
    /**
     * Returns the cached id when one is stored. Otherwise it takes the first usable source among
     * ANDROID_ID, Build.SERIAL and a random UUID, hashes it with SHA-1 and stores the hex result.
     * Later calls therefore return the same value, even when the random fallback was used.
     */
    public static String getDeviceId(final Context context) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        final SharedPreferences mPreferences = context.getSharedPreferences("UniqueID", Context.MODE_PRIVATE);
        final SharedPreferences.Editor ed = mPreferences.edit();
        String serial = mPreferences.getString("deviceId", null);
        // The stored value is already the hashed id, so it is returned without hashing again.
        if (serial != null && !serial.equals("")) {
            return serial;
        }
        if (serial == null || serial.equals("")) {
            try {
                final String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // Rejects null, empty and one specific fixed ANDROID_ID value, leaving serial
                // unset so the next fallback runs. Upper-casing with a fixed locale keeps the
                // result independent of the device language.
                if (id != null && id.length() > 0 && !id.equals("9774d56d682e549c")) {
                    serial = id.toUpperCase(Locale.GERMAN);
                }
            } catch (final Exception t) {
                // ignore exception
                serial = null;
            }
        }
        // The Build.SERIAL fallback is tried only on API level GINGERBREAD or newer. serial is
        // reset to null first, so an exception leaves it null for the UUID fallback.
        if ((serial == null || serial.equals("")) && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            serial = null;
            try {
                serial = getSerial();
            } catch (final Exception t) {
                // do nothing
            }
        }
        if (serial == null || serial.equals("")) {
            // The dashes of the UUID string become '0', giving 36 characters without separators;
            // because the hash is stored below, this random value is chosen only once per stored
            // preference.
            serial = UUID.randomUUID().toString().replace('-', '0');
        }
        
        // hash the device serial
        final StringBuffer hexString = new StringBuffer();
        final MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.reset();
        md.update(serial.getBytes("UTF-8"));
        final byte[] sha1hash = md.digest();
        
        // Each byte is padded to two lowercase hex digits, e.g. 0x0A gives "0a" and not "a", so
        // the 20-byte SHA-1 digest always yields 40 characters.
        for (int i = 0; i < sha1hash.length; i++) {
            if ((sha1hash[i] & 0xff) < 0x10) {
                hexString.append("0" + Integer.toHexString((0xFF & sha1hash[i])));
            } else {
                hexString.append(Integer.toHexString(0xFF & sha1hash[i]));
            }
        }
        final String sha1 = hexString.toString();
        ed.putString("deviceId", sha1);
        // commit writes synchronously, so the id is persisted before it is returned.
        ed.commit();
        return sha1;
    }
    
    /**
     * get cpuFeatures, cpuFamily, cpuCount as a string
     * 
     * @return String
     */
    public static String getPlatform(final Context context) {
        if (!IXREREX_LIB_IS_LOADED) {
            loadIxrerexLib(context);
        }
        String platformStr = "";
        final int cpuFamily = NativeUtils.getCpuFamily();
        final int cpuFeatures = NativeUtils.getCpuFeatures();
        final int cpuCount = NativeUtils.getCpuCount();
        
        // Builds newline-separated text; ARM with features 5 and count 4 gives "cpuFamily =
        // ARM\ncpuFeatures = ARMv7 NEON\ncpuCount = 4\n". The features line appears only for ARM
        // or X86 with a non-zero feature value.
        switch (cpuFamily) {
            case 1:
                /* ARM */
                platformStr += "cpuFamily = ARM\n";
                Logger.debug(TAG, "cpuFamily=ANDROID_CPU_FAMILY_ARM");
                if (cpuFeatures > 0) {
                    platformStr += "cpuFeatures =";
                    if ((cpuFeatures & 1) == 1) {
                        platformStr += " ARMv7";
                        Logger.debug(TAG, "\tcpuFeatures=ANDROID_CPU_ARM_FEATURE_ARMv7");
                    }
                    if ((cpuFeatures & 2) == 2) {
                        platformStr += " VFPv3";
                        Logger.debug(TAG, "\tcpuFeatures=ANDROID_CPU_ARM_FEATURE_VFPv3");
                    }
                    if ((cpuFeatures & 4) == 4) {
                        platformStr += " NEON";
                        Logger.debug(TAG, "\tcpuFeatures=ANDROID_CPU_ARM_FEATURE_NEON");
                    }
                    if ((cpuFeatures & 8) == 8) {
                        platformStr += " LDREX_STREX";
                        Logger.debug(TAG, "\tcpuFeatures=ANDROID_CPU_ARM_FEATURE_LDREX_STREX");
                    }
                    platformStr += "\n";
                }
                break;
            case 2:
                /* X86 */
                platformStr += "cpuFamily = X86\n";
                Logger.debug(TAG, "isSupportedPlatform cpuFamily=ANDROID_CPU_FAMILY_X86");
                if (cpuFeatures > 0) {
                    platformStr += "cpuFeatures =";
                    if ((cpuFeatures & 1) == 1) {
                        platformStr += " SSSE3";
                        Logger.debug(TAG, "\tcpuFeatures=ANDROID_CPU_ARM_FEATURE_SSSE3");
                    }
                    if ((cpuFeatures & 2) == 2) {
                        platformStr += " POPCNT";
                        Logger.debug(TAG, "\tcpuFeatures=ANDROID_CPU_ARM_FEATURE_POPCNT");
                    }
                    if ((cpuFeatures & 4) == 4) {
                        platformStr += " MOVBE";
                        Logger.debug(TAG, "\tcpuFeatures=ANDROID_CPU_ARM_FEATURE_MOVBE");
                    }
                    platformStr += "\n";
                }
                break;
            case 3:
                /* MIPS */
                platformStr += "cpuFamily = MIPS\n";
                Logger.debug(TAG, "isSupportedPlatform cpuFamily=ANDROID_CPU_FAMILY_MIPS");
                break;
            default:
                platformStr += "cpuFamily = UNKNOWN (" + cpuFamily + ")\n";
                Logger.debug(TAG, "isSupportedPlatform cpuFamily=ANDROID_CPU_FAMILY_UNKNOWN (" + cpuFamily + ")");
                break;
        }
        
        platformStr += "cpuCount = " + cpuCount + "\n";
        
        Logger.debug(TAG, "\tcpuCount=" + cpuCount);
        return platformStr;
    }
    
    private static String getSerial() {
        // Upper-cased with the same fixed locale as the ANDROID_ID path; any exception is caught
        // by getDeviceId.
        return android.os.Build.SERIAL.toUpperCase(Locale.GERMAN);
    }
    
    /**
     * Checks whether the platform is supported by this implementation of the OCR engine implementation.
     * 
     * @return true if the current platform is ARMv7 with NEON
     */
    public static boolean isSupportedPlatform(final Context context) {
    	Logger.debug(TAG, "isSupportedPlatform");
        
        boolean isSupportedPlatformBool = false;
        // When the device reports no camera, the result is false and the native library is not
        // loaded.
        if (CameraUtils.getCameraCount(context) != 0) {
            //checks for memory issues, logs warning if there is an issue
            checkMemoryAllocation();
            if (!IXREREX_LIB_IS_LOADED) {
                loadIxrerexLib(context);
            }
            // Called only for its debug logging; the returned string is discarded.
            getPlatform(context);
            switch (NativeUtils.getCpuFamily()) {
                case 1:
                    /* ARM */
                    isSupportedPlatformBool = (NativeUtils.getCpuFeatures() & 1) == 1 && (NativeUtils.getCpuFeatures() & 4) == 4 ? true : false;
                    break;
                case 2:
                    /* X86 */
                    break;
                case 3:
                    /* MIPS */
                    break;
                default:
                    break;
            }
        }
        return isSupportedPlatformBool;
    }
    
    /**
     * Load the JNI interface file to communicate between Ixrerex and java.
     * 
     * @param context
     * @return true if the lib is loaded, false if sth went wrong
     */
    public static boolean loadJniInterfaceLib(final Context context) {
    	Logger.debug(TAG, "loadJniInterfaceLib");
        boolean isLibLoadedBool = false;
        // Once the library is loaded in this process, no work is done and true is returned.
        if (!JNI_INTERFACE_LIB_IS_LOADED) {
            final File file = new File(context.getFilesDir(), "libjniInterface.so");
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            final String hashLIB_JNI_INTERFACE_CHECKSUM = preferences.getString("LIB_JNI_INTERFACE_CHECKSUM", "");
            final String hashLIB_JNI_INTERFACE_FILE = calculateHash(file);
            
            // Copies the file again when either the checksum remembered in the default preferences
            // or the hash of the actual file differs from the expected constant. A missing file
            // hashes to null and so always triggers the copy.
            if (hashLIB_JNI_INTERFACE_CHECKSUM.compareTo("de28ebe1e55dcc4c02f433a3dd5ba4847385a7948acbeffb487261ed46cd1948") != 0
                    || !"de28ebe1e55dcc4c02f433a3dd5ba4847385a7948acbeffb487261ed46cd1948".equals(hashLIB_JNI_INTERFACE_FILE)) {
                InputStream inputStream = null;
                final byte[] buffer = new byte[2048];
                if (file.isFile()) {
                    file.delete();
                }
                FileOutputStream fileOutputStream = null;
                try {
                    try {
                        // getResourceAsStream returns null when the resource is absent; the read
                        // below then throws NullPointerException, the outer catch handles it, and
                        // false is returned without loading.
                        inputStream = LibLoader.class.getResourceAsStream("libjniInterface");
                        fileOutputStream = new FileOutputStream(file.getPath());
                        int length = 0;
                        // Copies chunk by chunk until read stops returning a positive count.
                        while ((length = inputStream.read(buffer)) > 0) {
                            fileOutputStream.write(buffer, 0, length);
                        }
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (final IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (final IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The expected checksum is recorded only after the copy finished without an
                    // exception; the file hash is still checked again on the next call.
                    final SharedPreferences.Editor preferenceEditor = preferences.edit();
                    preferenceEditor.putString("LIB_JNI_INTERFACE_CHECKSUM", "de28ebe1e55dcc4c02f433a3dd5ba4847385a7948acbeffb487261ed46cd1948");
                    preferenceEditor.commit();
                } catch (final Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            // System.load sits outside the try, so a load error propagates to the caller and the
            // flag stays false.
            System.load(file.getPath());
            JNI_INTERFACE_LIB_IS_LOADED = true;
            isLibLoadedBool = true;
        } else {
            isLibLoadedBool = true;
        }
        return isLibLoadedBool;
    }
    
    /**
     * Load the Ixrerex lib.
     * 
     * @param context
     * @return true if the lib is loaded, false if sth. went wrong.
     */
    public static boolean loadIxrerexLib(final Context context) {
        // Expected SHA-256 hex of the copied main library, in the format produced by
        // calculateHash.
        String libHash = "de8300f07b65422ffec794a574d65067b611e133971d12ccaf802b012f8eb0e2";
        boolean isLibLoadedBool = false;
        Logger.debug(TAG, "loadIxrerexLib");
        if (!IXREREX_LIB_IS_LOADED) {
            final File file = new File(context.getFilesDir(), "libjumio.so");
            final String hashLIB_IXREREX = calculateHash(file);
            
            // Unlike the JNI loader, this check uses only the hash of the file itself and keeps no
            // preference record.
            if (file.isFile() && libHash.equals(hashLIB_IXREREX)) {
                // nothing to do
            } else {
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                final byte[] buffer = new byte[2048];
                if (file.isFile()) {
                    file.delete();
                }
                try {
                    try {
                        inputStream = LibLoader.class.getResourceAsStream("libjumio");
                        fileOutputStream = new FileOutputStream(file);
                        
                        int length = 0;
                        while ((length = inputStream.read(buffer)) > 0) {
                            fileOutputStream.write(buffer, 0, length);
                        }
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (final IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (final IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            // As in the JNI loader, a load error propagates and leaves the flag false.
            System.load(file.getPath());
            IXREREX_LIB_IS_LOADED = true;
            isLibLoadedBool = true;
        } else {
            isLibLoadedBool = true;
        }
        return isLibLoadedBool;
    }
    
    /**
     * Tests API level
     * @return true if device has at least api level api
     */
    public static boolean requiredAPI (int api) {
        // For example, api 9 on a device running level 19 gives true.
        return (android.os.Build.VERSION.SDK_INT >= api);      
    }
}
