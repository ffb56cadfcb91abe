package melmeto.com.antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class LockTest extends AppTest {

    @Test
    public void setPatternLockSavesAPinAndRefusesAnEmptyOne() {
        SetPatternLock setLock = Robolectric.buildActivity(SetPatternLock.class).setup().get();
        // An empty PIN shows a toast and stores nothing; a typed one is saved and the screen
        // closes.
        setLock.findViewById(R.id.save_pin_button).performClick();
        assertEquals(app.getString(R.string.empty_pin), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains(Constants.PASSWORD_PREFERENCE));

        ((EditText) setLock.findViewById(R.id.pin_editText)).setText("1234");
        setLock.findViewById(R.id.save_pin_button).performClick();
        assertEquals("1234", prefs().getString(Constants.PASSWORD_PREFERENCE, null));
        assertTrue(setLock.isFinishing());

        // The saved PIN alone is enough for a row tap to start its service.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.charger).performClick();
        assertEquals(ChargeService.class.getName(), name(nextService()));
    }

    @Test
    public void wrongPinIsPhotographedAndRightPinStopsTheAlarm() {
        prefs().edit().putString(Constants.PASSWORD_PREFERENCE, "1234").commit();
        // A front camera must exist for the wrong PIN to leave exactly one picture in the folder.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
        running(AlarmService.class, ChargeService.class);
        // Starting AlarmService opens the lock screen, which is built from that recorded intent.
        PasswordLockScreen lock = Robolectric.buildActivity(PasswordLockScreen.class, nextActivity()).setup().get();
        EditText pin = lock.findViewById(R.id.password_editText);
        TextView message = lock.findViewById(R.id.textView);

        pin.setText("99");
        lock.findViewById(R.id.stop_alarm_button).performClick();
        assertEquals(app.getString(R.string.wrong_password), message.getText().toString());
        assertEquals(app.getColor(R.color.red), message.getCurrentTextColor());
        assertEquals(1, ThiefLogPicsActivity.picturesFolder(app).listFiles().length);
        assertNull(shadowOf(app).getNextStoppedService());

        // No button press is needed: typing the right PIN stops AlarmService, then ChargeService,
        // and closes the screen.
        pin.setText("1234");
        assertEquals(AlarmService.class.getName(), name(shadowOf(app).getNextStoppedService()));
        assertEquals(ChargeService.class.getName(), name(shadowOf(app).getNextStoppedService()));
        assertTrue(soundPlayed(lock));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void withNoPinSavedATypedThenDeletedCharacterLeavesTheStopButtonWorking() {
        // With no PIN saved, an empty field after typing and deleting still lets the stop button
        // close the screen.
        PasswordLockScreen lock = Robolectric.buildActivity(PasswordLockScreen.class).setup().get();
        EditText pin = lock.findViewById(R.id.password_editText);
        pin.append("1");
        pin.getText().delete(0, 1);
        lock.findViewById(R.id.stop_alarm_button).performClick();
        assertTrue(lock.isFinishing());
    }

    @Test
    public void thiefPicturesAreListedNewestFirstWithTheirDate() throws Exception {
        ThiefLogPicsActivity empty = Robolectric.buildActivity(ThiefLogPicsActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_pics_tv).getVisibility());

        File folder = ThiefLogPicsActivity.picturesFolder(app);
        folder.mkdirs();
        // Name and modification time give the same order, so this test can't tell which one the
        // list sorts by; position 0 is the later time.
        long[] times = {1700000000000L, 1800000000000L};
        for (long time : times) {
            File picture = new File(folder, time + ".jpg");
            picture.createNewFile();
            picture.setLastModified(time);
        }
        ThiefLogPicsActivity pics = Robolectric.buildActivity(ThiefLogPicsActivity.class).setup().get();
        ListView list = pics.findViewById(R.id.pics_list);
        assertEquals(View.GONE, pics.findViewById(R.id.no_pics_tv).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        // Formatted by the same call, so the expected text follows the test machine's time zone.
        assertEquals(android.text.format.DateFormat.format("yyyy-MM-dd HH:mm:ss", times[1]).toString(),
                ((TextView) newest.findViewById(R.id.thief_date_tv)).getText().toString());
    }
}
