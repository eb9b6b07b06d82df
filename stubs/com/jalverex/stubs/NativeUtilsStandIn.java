// Stand-in for the native side of the card scanner's NativeUtils (ixrerexModuleJNI, in libjumio.so, an ARM library
// that cannot run here): a Robolectric shadow, registered in robolectric.properties. It reports an ARMv7 CPU with
// VFPv3 and NEON, and crops, scales and turns NV21 frames in Java (nearest pixel).
package com.jalverex.stubs;

import com.ixrerex.ocr.impl.smartEngines.swig.ixrerexModuleJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ixrerexModuleJNI.class)
public class NativeUtilsStandIn {

	/** 1 = ARM */
	@Implementation
	protected static int getCpuFamily() {
		return 1;
	}

	/** ARMv7 (1), VFPv3 (2), NEON (4) */
	@Implementation
	protected static int getCpuFeatures() {
		return 1 | 2 | 4;
	}

	@Implementation
	protected static int getCpuCount() {
		return Runtime.getRuntime().availableProcessors();
	}

	/** Copies the crop (cx, cy, cw, ch) of the src frame, scaled, into dst. */
	@Implementation
	protected static int yuvCutScale(byte[] src, int sw, int sh, int cx, int cy, int cw, int ch, byte[] dst, int dw, int dh) {
		return cut(src, sw, sh, cx, cy, cw, ch, dst, dw, dh, false);
	}

	/** As yuvCutScale, and turns the crop by 90 degrees clockwise (dst's width takes the crop's height). */
	@Implementation
	protected static int yuvCutRotateScale(byte[] src, int sw, int sh, int cx, int cy, int cw, int ch, byte[] dst, int dw, int dh) {
		return cut(src, sw, sh, cx, cy, cw, ch, dst, dw, dh, true);
	}

	private static int cut(byte[] src, int sw, int sh, int cx, int cy, int cw, int ch, byte[] dst, int dw, int dh, boolean rotate) {
		for (int y = 0; y < dh; y++) {
			for (int x = 0; x < dw; x++) {
				int col = rotate ? y * cw / dh : x * cw / dw;
				int row = rotate ? (dw - 1 - x) * ch / dw : y * ch / dh;
				int sx = cx + col, sy = cy + row;
				dst[y * dw + x] = src[sy * sw + sx];
				if (x % 2 == 0 && y % 2 == 0) { // one V,U pair per 2x2 pixels
					int s = sw * sh + (sy / 2) * sw + (sx / 2) * 2, d = dw * dh + (y / 2) * dw + x;
					dst[d] = src[s];
					dst[d + 1] = src[s + 1];
				}
			}
		}
		return 0;
	}
}
