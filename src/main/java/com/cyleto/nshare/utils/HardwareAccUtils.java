/*
 * Switches and queries hardware-accelerated rendering for windows, views and canvases. The view
 * and canvas calls go through reflection, gated by API-level checks. Below Honeycomb, the setters
 * return early and the getters report 0 or false. Failures are mostly caught and dropped or only
 * printed, so callers get a no-op or a default value instead of an exception.
 */
package com.cyleto.nshare.utils;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HardwareAccUtils {
	 
	public static void closeHardwareAcceleratedOnWindow(Activity a) {
		// Acts only on API 15 exactly. It writes the window manager's private mHardwareAccelerated
		// field, and only when the runtime class name matches.
		if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {// 4.0.3
			// 如果是4.0.3版本，那么就关闭硬件加速。
			try {
				WindowManager wm = a.getWindow().getWindowManager();
				if (wm.getClass().getName()
						.equals("android.view.Window$LocalWindowManager")) {
					Class windowManagerClass = Class
							.forName("android.view.Window$LocalWindowManager");
					Field hardwareAcceleratedField = windowManagerClass
							.getDeclaredField("mHardwareAccelerated");
					hardwareAcceleratedField.setAccessible(true);
					hardwareAcceleratedField.setBoolean(wm, false);
				}
			} catch (Exception e) {
			}
		}
	}
	 
	public static void openHardwareAcceleratedOnWindow(Activity a) {
		// Passing the flag as both value and mask turns acceleration on, for API 14 and up.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				a.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			} catch (Exception e) {
			}
		}
	}
	 
	public static void setLayerTypeAsNone(View v) {
		// 设置为普通渲染。
		setViewLayerType(v, View.LAYER_TYPE_NONE);
	}
	 
	public static void setLayerTypeAsSoftware(View v) {
		// 设为软件渲染。
		setViewLayerType(v, View.LAYER_TYPE_SOFTWARE);
	}
	 
	public static void setLayerTypeAsHardware(View v) {
		// 设为硬件渲染（尚未硬件加速时）。
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
			try {
				Method isHardwareAcceleratedMethod = View.class
						.getMethod("isHardwareAccelerated");
				boolean isHardwareAccelerated = ((Boolean) isHardwareAcceleratedMethod
						.invoke(v)).booleanValue();

				if (!isHardwareAccelerated) {
					setViewLayerType(v, View.LAYER_TYPE_HARDWARE);
				}
			} catch (Exception e) {
			}
		}
	}

	public static void setViewLayerType(View v, int value) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
			return;
		try {
			// Targets setLayerType(int, Paint) with a null paint. The int is boxed so reflection
			// can pass it.
			Class[] paramTypes = new Class[] { int.class, Paint.class };
			Object[] params = new Object[] { Integer.valueOf(value), null };
			Method method = View.class.getMethod("setLayerType", paramTypes);
			method.invoke(v, params);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	public static int getViewLayerType(View v) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			try {
				// Failure or an old API yields 0, the same value as LAYER_TYPE_NONE.
				return ((Integer) View.class
						.getMethod("getLayerType", new Class[] {})
						.invoke(v)).intValue();
			} catch (Exception e) {

			}
		}
		return 0;
	}
	
	public static boolean isHardwareAccelerated(View v){
		if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)) {
			try {
			    Method isHardwareAcceleratedMethod = View.class.getMethod("isHardwareAccelerated",new Class[] {});
			    return ((Boolean) isHardwareAcceleratedMethod
						.invoke(v)).booleanValue();
			} catch (Exception e) {
				 
			}
		}
		return false;
	}
	
	public static boolean isHardwareAccelerated(Canvas canvas){
		// Stays false on old APIs or when reflection fails. Errors are printed, not rethrown.
		boolean isHardwareAccelerated=false;
		if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)) {
			try {
				Method isHardwareAcceleratedMethod = Canvas.class.getMethod("isHardwareAccelerated",new Class[] {});
			    isHardwareAccelerated=((Boolean) isHardwareAcceleratedMethod.invoke(canvas)).booleanValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isHardwareAccelerated;
	}
}
