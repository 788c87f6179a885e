package com.dorlenor.util;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {
    /**
     * 震动
     * @param activity
     * @param milliseconds
     */
   public static void Vibrate(Activity activity, long milliseconds) {
       // milliseconds is the length of one buzz. The app needs the VIBRATE permission.
       Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
       vib.vibrate(milliseconds);
   }

   /**
    * 震动
    * 
    * @param activity
    * @param pattern 震动的间隔时间和震动时间，交替排列
    * @param isRepeat 是否循环震动
    * 
    */
   public static void VibrateS(Activity activity,long[] pattern,boolean isRepeat) {
       Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
       // Repeat index 1 loops from the pattern's second entry, so the leading delay plays only
       // once; -1 plays the pattern once.
       vib.vibrate(pattern, isRepeat ? 1 : -1);
   }
}
