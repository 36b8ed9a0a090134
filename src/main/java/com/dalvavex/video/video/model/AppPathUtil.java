/*
 * Returns the device storage path, looked up through DeviceUtils with the application-wide context
 * from AppContextHolder.
 */
package com.dalvavex.video.video.model;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceUtils;

public class AppPathUtil {
	public static String getStoragePath(){
		return DeviceUtils.getStoragePath(AppContextHolder.getContext());
	}
}
