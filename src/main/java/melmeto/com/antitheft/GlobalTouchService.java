package melmeto.com.antitheft;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Puts an invisible overlay on the screen that is told of every touch outside it. Any touch
 * starts AlarmService.
 */
public class GlobalTouchService extends Service implements View.OnTouchListener
{
    /**
     * Set once in onCreate and used again by onDestroy to remove the same view.
     */
    private WindowManager windowManager;
    private View touchView;

    @Override
    public IBinder onBind(Intent intent)
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        touchView = new View(this);
        touchView.setOnTouchListener(this);
        // A 1x1 window that takes no focus and lets touches through, but still hears of them.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(1, 1,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        windowManager.addView(touchView, params);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        // If the process is killed, the system restarts the service with the last intent, so the
        // overlay comes back.
        return START_REDELIVER_INTENT;
    }

    /**
     * FLAG_WATCH_OUTSIDE_TOUCH delivers touches elsewhere on the screen as ACTION_OUTSIDE. Any
     * event of any kind starts the alarm.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // A running alarm is not started again, so a stream of touches starts it only once.
        if (!isMyServiceRunning(AlarmService.class, getApplicationContext())) {
            Intent myIntent = new Intent(getApplicationContext(), AlarmService.class);
            myIntent.setAction("touch");
            // From O a service started in the background must go through startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                startForegroundService(myIntent);
            else startService(myIntent);
        }
        // The event is not consumed.
        return false;
    }

    @Override
    public void onDestroy()
    {
        // Caught so that super.onDestroy still runs if the view cannot be removed.
        try {
            windowManager.removeView(touchView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Matches by class name among the services ActivityManager reports. Integer.MAX_VALUE asks for
     * all of them.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (serviceClass.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }
}
