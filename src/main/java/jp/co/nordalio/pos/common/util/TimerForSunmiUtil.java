/*
 * While the customer display type preference is SUNMI, runs one background timer that sends the
 * stored message through SunmiPrintHelper together with an index and keeps the index the helper
 * returns for the next send. All state is static and shared. startTimer creates the task and a
 * daemon Timer only when none exist. stopTimer cancels both but keeps the index and marks a pause,
 * and reStartTimer resumes only after such a pause. initTimer() cancels, resets the index to 0 and
 * marks the timer destroyed, so reStartTimer does nothing until startTimer runs again.
 */
package jp.co.nordalio.pos.common.util;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.printer.CustomerDisplayType;
import jp.co.nordalio.pos.printer.star.SunmiPrintHelper;

public class TimerForSunmiUtil
{

    private static Timer mainTimer;

    private static CustomerDisplayTimerTask mainTimerTask;

    private static int idx = 0;

    private static boolean isStop = false;

    private static boolean isDestory = false;

    private static String msg;


    public static void startTimer(CustomerDisplayActivity activity)
    {
        isDestory = false;
        // カスタマーディスプレイがSUNMIの場合のみタイマーを動かす
        if (PrefKey.CUSTOMER_DISPLAY_TYPE.getInt(activity) == CustomerDisplayType.SUNMI.getValue())
        {
            // サービス初期化
            SunmiPrintHelper.getInstance().initSunmiPrinterService(activity);
            msg = PrefKey.CUSTOMER_DISPLAY_MSG.getString(activity);

            // タイマータスク
            if (mainTimerTask == null)
            {
                mainTimerTask = new CustomerDisplayTimerTask(activity);
            }

            // タイマー
            if (mainTimer == null)
            {
                // タイマーの開始
                Log.d("CallStaffTimerSchedule", "タイマーの開始");
                mainTimer = new Timer(true);
                // The first run is immediate and then repeats every 600 ms; the true argument
                // makes the Timer a daemon thread.
                mainTimer.schedule(mainTimerTask, 0, 600);
            }
        }
        else
        {
            // A non-SUNMI type cancels any running timer and sets isDestory, so later reStartTimer
            // calls do nothing.
            initTimer();
        }
    }

    public static void reStartTimer(CustomerDisplayActivity activity)
    {
        if (isStop && !isDestory)
        {
            startTimer(activity);
        }
        isStop = false;
    }

    public static synchronized void stopTimer()
    {
        // Passing the current idx keeps it, so a resumed timer continues from the index it
        // reached.
        initTimer(idx);
        isStop = true;
    }

    public static void initTimer()
    {
        isDestory = true;
        initTimer(0);
    }

    /**
     * The task and the Timer are cancelled. Both references are nulled so the next start builds a new Timer
     * and task. idx changes only while a task exists.
     */
    private static synchronized void initTimer(int i)
    {
        if (mainTimerTask != null)
        {
            idx = i;
            // タイマーの停止
            Log.d("CallStaffTimerSchedule", "タイマーの停止");
            mainTimerTask.cancel();
            if (mainTimer != null)
            {
                mainTimer.cancel();
            }
            mainTimerTask = null;
            mainTimer = null;
        }
    }

    private static class CustomerDisplayTimerTask extends TimerTask
    {
        private CustomerDisplayActivity activity;

        private boolean isConnect = false;

        public CustomerDisplayTimerTask(CustomerDisplayActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void run()
        {
            // 接続状態を更新
            if (isConnect != SunmiPrintHelper.getInstance().isConnect())
            {
                isConnect = SunmiPrintHelper.getInstance().isConnect();
            }
            final int i = SunmiPrintHelper.getInstance().sendCustomerDisplay(msg, idx);
            synchronized (TimerForSunmiUtil.class)
            {
                // Only the current task stores its result, so a run that finishes after a stop or
                // init cannot overwrite the kept or reset index.
                if (mainTimerTask == this)
                {
                    idx = i;
                }
            }
        }

    }

}
