/*
 * Posts Runnables to the app's main handler and shows short centered toasts. One static Toast is
 * reused, so each new message replaces the text of the one on screen.
 */
package com.landavia.suizhen.android.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.landavia.suizhen.android.AppToolKit;

public class InfoUtils {
	
	private static Toast toast;
    public static void runOnUIThread(Runnable r) {
        AppToolKit.getMainHandler().post(r);
    }
    

    public static void showToast(final String string){
        if(toast==null){
            toast=Toast.makeText(AppToolKit.getInstance(),string,Toast.LENGTH_SHORT);
        }
        toast.setText(string);
        toast.setGravity(Gravity.CENTER, 0, 10);
        toast.show();
    }
}
