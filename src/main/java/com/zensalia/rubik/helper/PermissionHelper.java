/*
 * Checks runtime permissions and asks an Activity or a support Fragment to request them when any
 * are missing. It also finds the first denied permission in a result and shows a dialog pointing
 * the user to the system settings. A non-null result of findDeniedPermission can be passed
 * straight to showPermissionDeniedDialog.
 */
package com.zensalia.rubik.helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.zensalia.rubik.R;

import java.util.ArrayList;

public class PermissionHelper {
	/**
	 * 检查给定的权限是否都存在
	 * Activity中使用
	 * @return true-申请权限,false-已通过权限检查
	 */
	public static boolean requestPermissions(Activity activity, String[] permissions,int requestCode) {
		ArrayList<String> permissionList = new ArrayList<>(permissions.length);
		for (String permission : permissions) {
			int grant = ContextCompat.checkSelfPermission(activity, permission);
			if (grant != PackageManager.PERMISSION_GRANTED) {
				permissionList.add(permission);
			}
		}
		if (permissionList.size() != 0) {
			// The whole input array is requested, not just permissionList; true means the outcome
			// arrives later in the activity's onRequestPermissionsResult with this requestCode.
			ActivityCompat.requestPermissions(activity,permissions,requestCode);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 检查给定的权限是否都存在
	 * Fragment中使用
	 * @return true-申请权限,false-已通过权限检查
	 */
	public static boolean requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
		ArrayList<String> permissionList = new ArrayList<>(permissions.length);
		for (String permission : permissions) {
			// getActivity must be non-null here, so the fragment has to be attached.
			int grant = ContextCompat.checkSelfPermission(fragment.getActivity(), permission);
			if (grant != PackageManager.PERMISSION_GRANTED) {
				permissionList.add(permission);
			}
		}
		if (permissionList.size() != 0) {
			// Requesting through the fragment sends the result to the fragment's own
			// onRequestPermissionsResult.
			fragment.requestPermissions(permissions,requestCode);
			return true;
		} else {
			return false;
		}
	}

	/**
	 *
	 * @param permissions
	 * @param grantResults
	 * @return 返回无权限的一项；若是全部有权限返回null,
	 */
	public static String findDeniedPermission(String[] permissions, int[] grantResults) {
		// Only the shorter length is walked, so an empty grantResults gives null as if all were
		// granted. Example: permissions {CAMERA, RECORD_AUDIO} with results {GRANTED, DENIED}
		// returns RECORD_AUDIO.
		int length = Math.min(permissions.length, grantResults.length);
		for (int i = 0; i < length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				return permissions[i];
			}
		}
		return null;
	}

	public static void showPermissionDeniedDialog(Activity activity, String permission,  DialogInterface.OnClickListener positiveClickListener) {
		String hint;
		// permission must be non-null; permissions not listed here get the generic hint in the
		// last branch.
		if (permission.equals(Manifest.permission.CAMERA)) {
			hint = "无法获取摄像头数据，请在手机应用权限管理中打开本应用的摄像头权限";
		}
		else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			hint = "无法获取读写权限，请在手机应用权限管理中打开本应用的读写权限";
		}
		else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
			hint = "无法获取录制权限，请在手机应用权限管理中打开本应用的录制权限";
		}
		else if (permission.equals(Manifest.permission.READ_CONTACTS)) {
			hint = "无法获取联系人权限，请在手机应用权限管理中打开本应用的联系人权限";
		}
		else if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
			hint = "无法获取手机状态权限，请在手机应用权限管理中打开本应用的手机状态权限";
		}
		else if (permission.equals(Manifest.permission.READ_SMS) || permission.equals(Manifest.permission.RECEIVE_SMS)){
			hint = "无法获取手机短信权限，请在手机应用权限管理中打开本应用的短信权限";
		}
		else {
			hint = "无法获取所需的权限，请在手机应用权限管理中打开本应用的所需权限";
		}

		new AlertDialog.Builder(activity)
				.setMessage(hint)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// The dialog is closed before the caller's listener runs; the listener may
						// be null.
						dialogInterface.cancel();
						if (positiveClickListener != null) {
							positiveClickListener.onClick(dialogInterface, i);
						}
					}
				})
				.create()
				.show();
	}
}
