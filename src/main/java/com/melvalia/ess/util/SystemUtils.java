/*
 * Queries the ActivityManager to find whether a package has a running task, and which process name
 * belongs to the calling process's pid. Both methods scan the returned list and stop at the first
 * match.
 */
package com.melvalia.ess.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SystemUtils {
	public static boolean isAppRunning(Context context, String packageName) {
		boolean isAppRunning = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 running tasks are checked, so a package beyond them reports false.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
		if (list.size() > 0) {
			for (ActivityManager.RunningTaskInfo info : list) {
				if (info.baseActivity.getPackageName().equals(packageName)) {
					isAppRunning = true;
					break;
				}
			}
		}
		return isAppRunning;
	}

	public static String getCurrentProcessName(Context context){
    	String currentProcessName = null;
    	 int pid = android.os.Process.myPid();  
         ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
         List<ActivityManager.RunningAppProcessInfo> runningAppProcessList = activityManager.getRunningAppProcesses();  
         // Returns null both when the list is unavailable and when no entry carries this pid.
         if (runningAppProcessList == null)  {  
             return currentProcessName;  
         }   
         for (ActivityManager.RunningAppProcessInfo info : runningAppProcessList) {  
             if (info.pid == pid)  {  
            	 currentProcessName = info.processName;  
                 break;  
             }  
         }
         return currentProcessName;

    }
}
