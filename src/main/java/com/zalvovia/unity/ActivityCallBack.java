/*
 * Static hooks for activity lifecycle events; every body is empty, so calling them has no effect.
 */
package com.zalvovia.unity;

import android.os.Bundle;

public class ActivityCallBack {
	public static void onCreate(Bundle savedInstanceState) {
	} // 官方活动创建调用

	public static void onResume() {
	} // 官方活动重获得焦点调用

	public static void onPause() {
	} // 官方活动失去焦点调用

	public static void onDestroy() {
	} // 官方活动销毁调用
}
