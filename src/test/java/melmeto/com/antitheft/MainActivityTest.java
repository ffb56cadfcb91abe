package melmeto.com.antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * No lock code or seen flag is stored here, so the first launch opens HowItWorkActivity and rows
 * ask for a PIN first.
 */
public class MainActivityTest extends AppTest {

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void rowsShowWhetherTheirServiceRuns() {
        // Only ChargeService is marked running: its row turns red with the red icon, while the
        // touch row keeps white text and the green icon.
        running(ChargeService.class);
        MainActivity main = launch();
        int red = app.getColor(R.color.red), white = app.getColor(R.color.white);
        assertEquals("Charger detection", main.chargerTitleTv.getText().toString());
        assertEquals(red, main.chargerTitleTv.getCurrentTextColor());
        assertEquals(red, main.chargerDscTv.getCurrentTextColor());
        assertEquals(white, main.touchTitleTv.getCurrentTextColor());
        assertEquals(R.drawable.charger_red,
                shadowOf(main.findViewById(R.id.chargerIVId).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.touch_green,
                shadowOf(main.findViewById(R.id.touchIVId).getBackground()).getCreatedFromResId());
    }

    @Test
    public void introOpensOnlyOnFirstLaunch() {
        launch();
        Intent intro = nextActivity();
        assertEquals(HowItWorkActivity.class.getName(), name(intro));
        // Setting up the intro is enough for the second launch to open nothing.
        Robolectric.buildActivity(HowItWorkActivity.class, intro).setup();
        launch();
        assertNull(nextActivity());
    }

    @Test
    public void withoutLockCodeARowOnlyLeadsToSetPatternLock() {
        MainActivity main = launch();
        // Consumes the intro intent from the first launch.
        nextActivity();
        main.findViewById(R.id.charger).performClick();
        // Without a PIN a row only shows a dialog: negative just closes it, positive opens
        // SetPatternLock, and neither starts a service.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(nextActivity());
        main.findViewById(R.id.touch).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(SetPatternLock.class.getName(), name(nextActivity()));
        assertNull(nextService());
    }

    @Test
    public void automaticDetectionStartsWithMainAndItsNotificationOpensMain() {
        prefs().edit().putBoolean(Constants.SWITCH_AUTO_CHARGER_PREF, true).commit();
        launch();
        Intent started = nextService();
        assertEquals(ChargeService.class.getName(), name(started));
        ChargeService service = Robolectric.buildService(ChargeService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.automatic_charger_detection_activated),
                shadowOf(notification).getContentText());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), name(tap));
        // The flags must be exactly these, so tapping the notification starts MainActivity in a
        // fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, tap.getFlags());
    }

    @Test
    public void rateOpensTheStoreOrTheWebAndShareSendsTheLink() {
        MainActivity main = launch();
        nextActivity();
        main.findViewById(R.id.nav_rate).performClick();
        // Without activity checks, the market URI is started whether or not anything handles it.
        assertEquals("market://details?id=melmeto.com.antitheft", nextActivity().getDataString());
        main.findViewById(R.id.nav_share).performClick();
        Intent chooser = nextActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id="));

        // From here an intent that nothing resolves throws ActivityNotFoundException; only the web
        // URL has a handler, so rate must fall back to it.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=melmeto.com.antitheft"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        main.findViewById(R.id.nav_rate).performClick();
        assertEquals(web.getData(), nextActivity().getData());

    }
}
