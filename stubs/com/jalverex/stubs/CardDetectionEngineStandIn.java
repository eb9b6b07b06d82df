// Stand-in for the native card detection engine (ocrEngineModuleJNI, in libjniInterface.so, an ARM library that
// cannot run here): a Robolectric shadow, registered in robolectric.properties. It finds the card's four edges in
// the luminance of each frame, near the lines the region-of-interest settings expect, and recommends a shot once
// all four have been seen in a row of frames. Engines, setting dictionaries and results are kept by handle.
package com.jalverex.stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.ixrerex.ocr.impl.smartEngines.swig.CardDetectionEngine;
import com.ixrerex.ocr.impl.smartEngines.swig.CardDetectionResult;
import com.ixrerex.ocr.impl.smartEngines.swig.OcrException;
import com.ixrerex.ocr.impl.smartEngines.swig.SettingDict;
import com.ixrerex.ocr.impl.smartEngines.swig.ocrEngineModuleJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ocrEngineModuleJNI.class)
public class CardDetectionEngineStandIn {

	static class Engine {
		final Map<String, Object> settings = new HashMap<String, Object>();
		int frames;
		int run; // frames in a row with all four edges
		final ArrayList<int[]> shots = new ArrayList<int[]>(); // {frame index, edge strength} of the current run
		long result = keep(new Result()); // the engine's result, renewed by each frame

		double number(String key, double fallback) {
			Object value = settings.get(key);
			return value instanceof Number ? ((Number) value).doubleValue() : fallback;
		}
	}

	static class Result {
		boolean top, right, bottom, left, shoot, refocus, flash, save;
		int saveIndex, bestIndex;
	}

	private static final Map<Long, Object> handles = new HashMap<Long, Object>();
	private static long nextHandle = 1;

	private static synchronized long keep(Object object) {
		handles.put(nextHandle, object);
		return nextHandle++;
	}

	private static synchronized <T> T get(long handle) {
		return (T) handles.get(handle);
	}

	private static synchronized void put(long handle, Object object) {
		handles.put(handle, object);
	}

	private static synchronized void drop(long handle) {
		handles.remove(handle);
	}

	@Implementation
	protected static long new_OcrCardDetectionEngine() {
		return keep(new Engine());
	}

	@Implementation
	protected static void delete_OcrCardDetectionEngine(long engine) {
		drop(CardDetectionEngineStandIn.<Engine>get(engine).result);
		drop(engine);
	}

	@Implementation
	protected static long new_SettingDict() {
		return keep(new HashMap<String, Object>());
	}

	@Implementation
	protected static void delete_SettingDict(long dict) {
		drop(dict);
	}

	@Implementation
	protected static void SettingDict_setIntSetting(long dict, SettingDict d, String key, int value) {
		CardDetectionEngineStandIn.<Map<String, Object>>get(dict).put(key, value);
	}

	@Implementation
	protected static void SettingDict_setDoubleSetting(long dict, SettingDict d, String key, double value) {
		CardDetectionEngineStandIn.<Map<String, Object>>get(dict).put(key, value);
	}

	@Implementation
	protected static void SettingDict_setStringSetting(long dict, SettingDict d, String key, String value) {
		CardDetectionEngineStandIn.<Map<String, Object>>get(dict).put(key, value);
	}

	@Implementation
	protected static void OcrCardDetectionEngine_configure(long engine, CardDetectionEngine e, long dict, SettingDict d) {
		CardDetectionEngineStandIn.<Engine>get(engine).settings.putAll(CardDetectionEngineStandIn.<Map<String, Object>>get(dict));
	}

	@Implementation
	protected static void OcrCardDetectionEngine_beginSession(long engine, CardDetectionEngine e) {
		Engine state = get(engine);
		state.frames = 0;
		state.run = 0;
		state.shots.clear();
	}

	/**
	 * The caller passes (frame, timestamp, width, height, 0, 3, 1, pixel format): the frame is NV21 of width x height.
	 */
	@Implementation
	protected static long OcrCardDetectionEngine_feedNextImageDataRaw(long engine, CardDetectionEngine e, byte[] frame, int timestamp,
			int width, int height, int a, int b, int c, int format) {
		Engine state = get(engine);
		Result result = new Result();
		int index = state.frames++;
		double threshold = state.number("edge_mag_low_threshold", 50);
		int top = (int) (height * state.number("roi_top_margin", 0.138)), bottom = height - 1 - top;
		int left = (int) (width * state.number("roi_left_margin", 0.0675)), right = width - 1 - left;
		int dy = (int) (height * state.number("roi_vertical_deviation", 0.08)), dx = (int) (width * state.number("roi_horizontal_deviation", 0.06));
		double[] strength = {
				edge(frame, width, height, top - dy, top + dy, left, right, true),
				edge(frame, width, height, left - dx, left + dx, top, bottom, false),
				edge(frame, width, height, bottom - dy, bottom + dy, left, right, true),
				edge(frame, width, height, right - dx, right + dx, top, bottom, false) };
		result.top = strength[0] >= threshold;
		result.left = strength[1] >= threshold;
		result.bottom = strength[2] >= threshold;
		result.right = strength[3] >= threshold;
		long sum = 0;
		for (int i = 0; i < width * height; i++)
			sum += frame[i] & 0xff;
		result.flash = sum / (double) (width * height) < state.number("flash_turnon_level", 20);
		if (result.top && result.left && result.bottom && result.right) {
			double weakest = Math.min(Math.min(strength[0], strength[1]), Math.min(strength[2], strength[3]));
			result.refocus = weakest < state.number("edge_mag_high_threshold", 90);
			state.run++;
			result.save = true;
			result.saveIndex = index;
			state.shots.add(new int[] { index, (int) (strength[0] + strength[1] + strength[2] + strength[3]) });
			if (state.shots.size() > state.number("number_of_best_shot_images", 5))
				state.shots.remove(0);
			int[] best = state.shots.get(0);
			for (int[] shot : state.shots)
				if (shot[1] >= best[1])
					best = shot;
			result.bestIndex = best[0];
			result.shoot = !result.refocus && state.run >= state.number("good_sate_run_length", 3);
		} else {
			state.run = 0;
			state.shots.clear();
		}
		put(state.result, result);
		return state.result;
	}

	/**
	 * @return the strongest mean luminance step across one line (a row if horizontal, else a column) between from
	 *         and to, measured between start and end along the line
	 */
	private static double edge(byte[] frame, int width, int height, int from, int to, int start, int end, boolean horizontal) {
		int limit = horizontal ? height : width;
		double best = 0;
		for (int line = Math.max(1, from); line <= Math.min(limit - 2, to); line++) {
			long sum = 0;
			for (int along = start; along <= end; along++) {
				int before = horizontal ? (line - 1) * width + along : along * width + line - 1;
				int after = horizontal ? (line + 1) * width + along : along * width + line + 1;
				sum += Math.abs((frame[after] & 0xff) - (frame[before] & 0xff));
			}
			best = Math.max(best, sum / (double) (end - start + 1));
		}
		return best;
	}

	@Implementation
	protected static long new_OcrCardDetectionResult__SWIG_0() {
		return keep(new Result());
	}

	@Implementation
	protected static void delete_OcrCardDetectionResult(long result) {
		drop(result);
	}

	@Implementation
	protected static boolean OcrCardDetectionResult_hasTopLine(long result, CardDetectionResult r) {
		return CardDetectionEngineStandIn.<Result>get(result).top;
	}

	@Implementation
	protected static boolean OcrCardDetectionResult_hasRightLine(long result, CardDetectionResult r) {
		return CardDetectionEngineStandIn.<Result>get(result).right;
	}

	@Implementation
	protected static boolean OcrCardDetectionResult_hasBottomLine(long result, CardDetectionResult r) {
		return CardDetectionEngineStandIn.<Result>get(result).bottom;
	}

	@Implementation
	protected static boolean OcrCardDetectionResult_hasLeftLine(long result, CardDetectionResult r) {
		return CardDetectionEngineStandIn.<Result>get(result).left;
	}

	@Implementation
	protected static boolean OcrCardDetectionResult_isRecommendedToShoot(long result, CardDetectionResult r) {
		return CardDetectionEngineStandIn.<Result>get(result).shoot;
	}

	@Implementation
	protected static boolean OcrCardDetectionResult_needRefocus(long result, CardDetectionResult r) {
		return CardDetectionEngineStandIn.<Result>get(result).refocus;
	}

	@Implementation
	protected static boolean OcrCardDetectionResult_needToTurnOnFlash(long result, CardDetectionResult r) {
		return CardDetectionEngineStandIn.<Result>get(result).flash;
	}

	@Implementation
	protected static boolean OcrCardDetectionResult_getSaveBestShotImage(long result, CardDetectionResult r) {
		return CardDetectionEngineStandIn.<Result>get(result).save;
	}

	@Implementation
	protected static int OcrCardDetectionResult_getSaveBestShotImageIndex(long result, CardDetectionResult r) {
		return CardDetectionEngineStandIn.<Result>get(result).saveIndex;
	}

	@Implementation
	protected static int OcrCardDetectionResult_getBestShotImageIndex(long result, CardDetectionResult r) {
		return CardDetectionEngineStandIn.<Result>get(result).bestIndex;
	}

	@Implementation
	protected static String OcrException_what(long exception, OcrException o) {
		return "card detection failed";
	}

	@Implementation
	protected static void delete_OcrException(long exception) {
	}
}
