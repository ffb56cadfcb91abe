package melmeto.com.antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.concurrent.TimeUnit;

/**
 * Each detector is armed from its main-screen row with a PIN saved; events before arming start
 * nothing, and the trigger afterwards starts AlarmService.
 */
public class DetectorsTest extends AppTest {
    private MainActivity main;

    @Before
    public void lockCodeSet() {
        // A saved PIN lets a row tap start its service, and the seen flag keeps the intro from
        // opening first.
        prefs().edit().putString(Constants.PASSWORD_PREFERENCE, "1234")
                .putBoolean(Constants.IS_LOCK_MODE_SET_PREFERENCE, true)
                .putBoolean(Constants.HAS_SEEN_HIW_PREF, true).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a row and starts the service it asks for, as the system would. */
    private <T extends android.app.Service> T tapAndStart(int row, Class<T> service) {
        main.findViewById(row).performClick();
        Intent started = nextService();
        assertEquals(service.getName(), name(started));
        // Robolectric only records the intent; building the service from it hands that intent's
        // extras to onStartCommand.
        return Robolectric.buildService(service, started).create().startCommand(0, 1).get();
    }

    private void assertAlarmStarted() {
        assertEquals(AlarmService.class.getName(), name(nextService()));
    }

    @Test
    public void chargerUnpluggedAfterPlugInStartsTheAlarm() {
        ChargeService charger = tapAndStart(R.id.charger, ChargeService.class);
        // Unplugging before a plug-in has been seen must start nothing; arming waits for
        // ACTION_POWER_CONNECTED.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle();
        assertNull(nextService());
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        assertTrue(soundPlayed(charger));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle();
        assertAlarmStarted();

        running(ChargeService.class);
        // While ChargeService runs, a tap stops it; with automatic detection on, the tap only
        // shows a toast.
        main.findViewById(R.id.charger).performClick();
        assertEquals(ChargeService.class.getName(), name(shadowOf(app).getNextStoppedService()));
        prefs().edit().putBoolean(Constants.SWITCH_AUTO_CHARGER_PREF, true).commit();
        main.findViewById(R.id.charger).performClick();
        assertNull(shadowOf(app).getNextStoppedService());
        assertEquals(app.getString(R.string.Deactivate_automatic_charger_detection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void headsetPulledOutAfterPlugInStartsTheAlarm() {
        HeadsetService headset = tapAndStart(R.id.headsetLayout, HeadsetService.class);
        // "state" 1 is plugged in and 0 pulled out, as in the platform broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        assertTrue(soundPlayed(headset));
        assertNull(nextService());
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle();
        assertAlarmStarted();
    }

    @Test
    public void motionArmsLyingFlatAndAJoltStartsTheAlarm() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        main.findViewById(R.id.motion).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(nextService());

        MotionService motion = tapAfterConfirm();
        // Gravity on z alone is lying flat; 1300 ms must pass before the arming sound is checked.
        motion.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build());
        ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
        assertTrue(soundPlayed(motion));
        // An x of 5 beside the same gravity is a jolt.
        motion.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[]{5, 0, 9.81f}).build());
        assertAlarmStarted();
    }

    @Test
    public void automaticMotionMovedBeforeArmingStaysDisarmedAfterASecondStart() {
        prefs().edit().putBoolean(Constants.SWITCH_AUTO_MOTION_PREF, true).commit();
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Automatic mode is started directly, and the unregistered accelerometer's readings go
        // straight to onSensorChanged.
        ServiceController<MotionService> controller = Robolectric.buildService(MotionService.class).create().startCommand(0, 1);
        MotionService motion = controller.get();
        motion.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build());
        // A second start after a flat reading, before arming, keeps the detector disarmed through
        // later jolts and 20 s.
        controller.startCommand(0, 2);
        motion.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[]{5, 0, 9.81f}).build());
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        motion.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[]{5, 0, 9.81f}).build());
        assertNull(nextService());
    }

    private MotionService tapAfterConfirm() {
        main.findViewById(R.id.motion).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return Robolectric.buildService(MotionService.class, nextService()).create().startCommand(0, 1).get();
    }

    @Test
    public void pocketNearThenFarStartsTheAlarm() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // A reading of 0 is near; 5, the full range, is far.
        shadowOf(proximity).setMaximumRange(5);
        shadowOf(sensors).addSensor(proximity);
        PocketService pocket = tapAndStart(R.id.pocket, PocketService.class);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0}).build());
        assertTrue(soundPlayed(pocket));
        assertNull(nextService());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{5}).build());
        assertAlarmStarted();
    }

    @Test
    public void touchOnTheOverlayStartsTheAlarm() {
        ServiceController<GlobalTouchService> touch = Robolectric.buildService(GlobalTouchService.class);
        main.findViewById(R.id.touch).performClick();
        assertEquals(GlobalTouchService.class.getName(), name(nextService()));
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        int before = windows.getViews().size();
        // Starting adds one overlay view and destroying removes it; ACTION_OUTSIDE on that view
        // counts as a touch.
        touch.create().startCommand(0, 1);
        assertEquals(before + 1, windows.getViews().size());
        long now = SystemClock.uptimeMillis();
        windows.getViews().get(before).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 10, 10, 0));
        assertAlarmStarted();
        touch.destroy();
        assertEquals(before, windows.getViews().size());
    }

    @Test
    public void bootAndRestartBroadcastsStartAutomaticServicesAndARingingAlarm() {
        prefs().edit().putBoolean(Constants.SWITCH_AUTO_HEADSET_PREF, true)
                .putBoolean(Constants.SWITCH_AUTO_CHARGER_PREF, true)
                .putBoolean(Constants.ALARM_WAS_RINGING_PREFERENCE, true)
                .putBoolean(Constants.CAN_RESTART_ALARM_PREF, true).commit();
        // Only the boot broadcast's starts should be seen, not those of the setup's MainActivity.
        shadowOf(app).clearStartedServices();
        running(ChargeService.class);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // ChargeService is not started though automatic: it is the one marked running above. The
        // alarm is, as it was ringing and may restart.
        assertEquals(HeadsetService.class.getName(), name(nextService()));
        assertAlarmStarted();
        assertNull(nextService());

        // With nothing marked running, destroying ChargeService starts it again.
        running();
        Robolectric.buildService(ChargeService.class).create().startCommand(0, 1).destroy();
        idle();
        assertEquals(ChargeService.class.getName(), name(nextService()));
    }
}
