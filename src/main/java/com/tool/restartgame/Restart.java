/*
 * Looks up Unity's player class by reflection, so it can read the current activity and forward
 * messages to a named game object without a compile-time link to Unity. It also relaunches the app
 * by scheduling its launch intent with AlarmManager and then killing the process. getInstance
 * creates the one shared instance, and its constructor resolves the reflective handles once.
 * getActivity and UnitySendMessage fall back to null or to logging when those handles could not be
 * found.
 */
package com.tool.restartgame;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Restart{
	// 日志标签
	private static final String TAG = "restart";

	/**
	 * Set only by getInstance; getInstanceInActivity returns null until getInstance has run once.
	 */
	private static Restart _instance;
	private Class<?> _unityPlayerClass;
	private Field _unityPlayerActivityField;
	private Method _unitySendMessageMethod;
	public Activity _activity;

	// 获取已创建的实例
	public static Restart getInstanceInActivity()
	{
		return _instance;
	}

	// 首次使用时传入游戏对象名称
	public static Restart getInstance(String gameObj)
	{
		// The game object name is taken only on the first call; later calls return the existing
		// instance and ignore their argument.
		if(_instance == null)
		{
			_instance = new Restart(gameObj);
		}
		return _instance;
	}

	private String gameObject;
	private Restart(String gameObj)
	{
		gameObject = gameObj;
		// Each catch only logs, so the handle that failed and any after it stay null, and the
		// other methods see null and take their fallback paths.
		try {

			// 加载标准类
			_unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
			_unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
			_unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", new Class[] { String.class, String.class, String.class });

		}
		catch(ClassNotFoundException e) {

			Log.i(TAG, "could not find UnityPlayer class: " + e.getMessage());
		}
		catch(NoSuchFieldException e) {

			Log.i(TAG, "could not find currentActivity field: " + e.getMessage());
		}
		catch(NoSuchMethodException e) {

			Log.i(TAG, "could not find UnityPlayer class: " + e.getMessage());
		}
		catch(Exception e) {

			Log.i(TAG, "unkown exception occurred locating getActivity(): " + e.getMessage());
		}

		// 确定活动的访问状态
		getActivity();
	}

	public Activity getActivity()
	{
		// Caches the first non-null activity; while it is still null, each call retries the
		// reflective read.
		if(_activity == null && _unityPlayerActivityField != null) {

			try {

				// 经由反射获取当前活动
				_activity = (Activity)_unityPlayerActivityField.get(_unityPlayerClass);
			}
			catch(IllegalArgumentException e) {

				Log.i(TAG, "error getting currentActivity: " + e.getMessage());
			}
			catch(IllegalAccessException e) {

				Log.i(TAG, "error getting currentActivity: " + e.getMessage());
			}
		}

		return _activity;
	}

	public void UnitySendMessage(String method, String parameter)
	{
		// 如果发现sdk方法就使用，否则输出日志提醒未找到
		if(_unitySendMessageMethod != null) {
			try {

				// 向unity发送消息
				_unitySendMessageMethod.invoke(null, gameObject, method, parameter);
			}
			catch(IllegalArgumentException e) {

				Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
			}
			catch(IllegalAccessException e) {

				Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
			}
			catch(InvocationTargetException e) {

				Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
			}
		} else {

			Log.i(TAG, "UnitySendMessage: " + gameObject + ", " + method + ", " + parameter);
		}
	}

	/***
	 * 重启
	 */
	public void restart(){

		// Builds an immutable pending launch intent with request code 0, which the alarm fires
		// after this process is gone.
		PendingIntent intent=PendingIntent.getActivity(getActivity(), 0, getActivity().getPackageManager()  
				.getLaunchIntentForPackage(getActivity().getPackageName()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),  
				PendingIntent.FLAG_IMMUTABLE);  
		AlarmManager mgr = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);  
		// The RTC alarm is based on wall-clock time and fires two seconds from now; finish and
		// then killProcess end the current process, so the alarm starts a fresh one.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, intent); 
		getActivity().finish();  
		android.os.Process.killProcess(android.os.Process.myPid());   
	}  

	/***
	 * 重启
	 *
	 * @param restartTime 在此时间内重启，单位为 毫秒；不大于 0 时使用 10000
	 */
	public void restart(int restartTime){

		int time = restartTime;
		// Example: restart(0) or restart(-5) schedules the relaunch 10000 ms later, while
		// restart(3000) uses 3000 ms.
		if (time <= 0) {
			time = 10000;
		}

		PendingIntent intent = PendingIntent.getActivity(getActivity(), 0, getActivity().getPackageManager()
						.getLaunchIntentForPackage(getActivity().getPackageName()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
				PendingIntent.FLAG_IMMUTABLE);
		AlarmManager mgr = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + time, intent);
		getActivity().finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	} 

}
