/*
 * Serves as the anti-theft app's home screen, where five detector rows (charger, headset, motion,
 * pocket, touch) each start or stop a background service. Each row shows its *_red drawable and
 * red text while its service runs, and its *_green drawable and white text otherwise. Every toggle
 * first checks the isLockModeSet preference, and if it is unset the user is offered the
 * pattern-setup screen instead. onStart restarts detectors whose automatic switch is on and opens
 * the password lock screen while AlarmService runs. onResume and each toggle repaint the rows
 * through setColors, which asks the system for the running-service list.
 */
package melmeto.com.antitheft;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MainActivity extends AppCompatActivity {

    /**
     * Row containers that slide in from off-screen on creation; their onClick handlers are the
     * public *Click methods below.
     */
    LinearLayout chargeLayout, headsetLayout, motionLayout, pocketLayout, touchLayout;

    /**
     * Preferences read from device-protected storage on Android N and later, so the same values
     * are visible to the static ringgingAlarm writer; assigned in onCreate before onStart reads
     * it.
     */
    private SharedPreferences sharedPreferences;

    private ImageView chargerIv, headsetIv, motionIv, pocketIv, touchIv;

    public TextView chargerTitleTv, headsetTitleTv, motionTitleTv, pocktTitleTv, touchTitleTv;

    public TextView chargerDscTv, headsetDscTv, pocktDscTv, motionDscTv, touchDscTv;

    /**
     * Custom Firebase Analytics event names, each logged only when its detector is switched on
     * from this screen, never when it is switched off.
     */
    public final String CHARGER_LAYOUT_CLICK = "Charger_Layout_Click";
    public final String TOUCH_LAYOUT_CLICK = "Touch_Layout_Click";
    public final String POCKET_LAYOUT_CLICK = "Pocket_Layout_Click";
    public final String HEADSET_LAYOUT_CLICK = "Headset_Layout_Click";
    public final String MOTION_LAYOUT_CLICK = "Motion_Layout_Click";

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Returns true for the four handled menu ids so the item counts as handled, and false for any
     * other id.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.nav_rate:
                    rateMyApp();
                    return true;
                case R.id.nav_hiw:
                    startActivity(new Intent(getApplicationContext(), HowItWorkActivity.class));
                    // The help screen enters with a slide-down animation and the feedback screen
                    // with a slide-up one; the 0 means the outgoing activity gets no exit
                    // animation.
                    overridePendingTransition(R.anim.slide_down_in, 0);
                    return true;
                case R.id.nav_share:
                    shareMyApp();
                    return true;
                case R.id.nav_feedback:
                    startActivity(new Intent(getApplicationContext(), FeedbackActivity.class));
                    overridePendingTransition(R.anim.slide_up_in, 0);
                    return true;
            }
            return false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        //Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Logs a standard APP_OPEN event with a fixed id, name and content type on every creation
        // of this activity, including recreation after rotation.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id:main");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "name:i don't know");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle);

        // This first-run check reads ordinary credential-protected storage, unlike the
        // device-protected file used for the detector settings below.
        SharedPreferences preferences = getSharedPreferences("AntiTheftProPrefs", MODE_PRIVATE);

        // Until seenHIW is true the help screen opens on top of this one at every creation.
        if(!preferences.getBoolean("seenHIW",false)){

            startActivity(new Intent(getApplicationContext(), HowItWorkActivity.class));

        }

        //Loading Ads
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Button viewPicsBtn = findViewById(R.id.viewThievePicsBtn);
        viewPicsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), ThiefLogPicsActivity.class));
            }
        });

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        //Identifying layouts
        chargeLayout = findViewById(R.id.charger);
        headsetLayout = findViewById(R.id.headsetLayout);
        motionLayout = findViewById(R.id.motion);
        pocketLayout = findViewById(R.id.pocket);
        touchLayout = findViewById(R.id.touch);

        //intial offset
        chargeLayout.setTranslationX(-1000);
        headsetLayout.setTranslationX(1000);
        motionLayout.setTranslationX(-1000);
        pocketLayout.setTranslationX(-1000);
        touchLayout.setTranslationX(1000);


        //getting shared Pref
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sharedPreferences = createDeviceProtectedStorageContext().getSharedPreferences("AntiTheftProPrefs", MODE_PRIVATE);
        } else sharedPreferences = getSharedPreferences("AntiTheftProPrefs", MODE_PRIVATE);


        //initialising ImageViews
        chargerIv = findViewById(R.id.chargerIVId);
        headsetIv = findViewById(R.id.headsetIVId);
        motionIv = findViewById(R.id.motionIVId);
        pocketIv = findViewById(R.id.pocketIVId);
        touchIv = findViewById(R.id.touchIVId);

        //initialising TextViews
        chargerTitleTv = findViewById(R.id.charger_title_tv);
        headsetTitleTv = findViewById(R.id.headset_title_tv);
        motionTitleTv = findViewById(R.id.motion_title_tv);
        pocktTitleTv = findViewById(R.id.pocket_title_tv);
        touchTitleTv = findViewById(R.id.touch_title_tv);

        //initialising description TextViews
        chargerDscTv = findViewById(R.id.charger_dsc_tv);
        headsetDscTv = findViewById(R.id.headset_dsc_tv);
        pocktDscTv = findViewById(R.id.pocket_dsc_tv);
        motionDscTv = findViewById(R.id.motion_dsc_tv);
        touchDscTv = findViewById(R.id.touch_dsc_tv);

        //Setting layouts animation
        animateLayouts();


    }

    /**
     * Runs before the detector rows are shown again, so a running alarm sends the user straight to
     * the lock screen, and services switched to automatic are brought back if the system or the
     * user had stopped them.
     */
    @Override
    protected void onStart() {

        //Start PasswordLockScreen activity automatically if there's an active intruder
        if (isMyServiceRunning(AlarmService.class, getApplicationContext()))
            startActivity(new Intent(getApplicationContext(), PasswordLockScreen.class));

        //start charger service if automatic detection enabled
        if (sharedPreferences.getBoolean("switchAutoCharger", false) && !isMyServiceRunning(ChargeService.class, getApplicationContext()))
            startService(new Intent(getApplicationContext(), ChargeService.class));
        //start headset service if automatic detection enabled
        if (sharedPreferences.getBoolean("switchAutoHeadset", false) && !isMyServiceRunning(HeadsetService.class, getApplicationContext()))
            startService(new Intent(getApplicationContext(), HeadsetService.class));
        //start pocket service if automatic detection enabled
        if (sharedPreferences.getBoolean("switchAutoPocket", false) && !isMyServiceRunning(PocketService.class, getApplicationContext()))
            startService(new Intent(getApplicationContext(), PocketService.class));
        //start motion service if automatic detection enabled
        if (sharedPreferences.getBoolean("switchAutoMotionPref", false) && !isMyServiceRunning(MotionService.class, getApplicationContext()))
            startService(new Intent(getApplicationContext(), MotionService.class));

        super.onStart();
    }

    /**
     * Staggered durations of 500, 700, 900, 1000 and 1100 ms make the rows arrive one after
     * another; for example the charger row goes from -1000 to 0 in 500 ms.
     */
    private void animateLayouts() {

        chargeLayout.animate().translationXBy(1000).setDuration(500);
        headsetLayout.animate().translationXBy(-1000).setDuration(700);
        motionLayout.animate().translationXBy(1000).setDuration(900);
        pocketLayout.animate().translationXBy(1000).setDuration(1000);
        touchLayout.animate().translationXBy(-1000).setDuration(1100);

    }

    /**
     * Static so any Context can record whether the alarm is ringing; it picks the same file and
     * storage area as onCreate, so readers using the shared field see the value. apply() writes
     * asynchronously and does not report failure.
     */
    public static void ringgingAlarm(Context context, boolean ring) {


        SharedPreferences sharedPreferences;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            sharedPreferences = context.createDeviceProtectedStorageContext().getSharedPreferences("AntiTheftProPrefs", Context.MODE_PRIVATE);
        else sharedPreferences = context.getSharedPreferences("AntiTheftProPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("alarmRing", ring);
        editor.apply();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Repaints every row whenever the screen returns to the foreground, so services started or
        // stopped elsewhere are reflected.
        setColors();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Each of the five detectors is tested independently, so any mix of red and green rows can
     * appear; this method must run after the views are bound in onCreate.
     */
    public void setColors() {

        //Charger
        if (isMyServiceRunning(ChargeService.class, getApplicationContext())) {
            chargerIv.setBackground(getResources().getDrawable(R.drawable.charger_red));
            chargerTitleTv.setTextColor(getResources().getColor(R.color.red));
            chargerDscTv.setTextColor(getResources().getColor(R.color.red));
        } else {
            chargerIv.setBackground(getResources().getDrawable(R.drawable.charger_green));
            chargerTitleTv.setTextColor(getResources().getColor(R.color.white));
            chargerDscTv.setTextColor(getResources().getColor(R.color.white));
        }
        //Headset
        if (isMyServiceRunning(HeadsetService.class, getApplicationContext())) {
            headsetIv.setBackground(getResources().getDrawable(R.drawable.headset_red));
            headsetTitleTv.setTextColor(getResources().getColor(R.color.red));
            headsetDscTv.setTextColor(getResources().getColor(R.color.red));
        } else {
            headsetIv.setBackground(getResources().getDrawable(R.drawable.headset_green));
            headsetTitleTv.setTextColor(getResources().getColor(R.color.white));
            headsetDscTv.setTextColor(getResources().getColor(R.color.white));
        }
        //Motion
        if (isMyServiceRunning(MotionService.class, getApplicationContext())) {
            motionIv.setBackground(getResources().getDrawable(R.drawable.motion_red));
            motionTitleTv.setTextColor(getResources().getColor(R.color.red));
            motionDscTv.setTextColor(getResources().getColor(R.color.red));
        } else {
            motionIv.setBackground(getResources().getDrawable(R.drawable.motion_green));
            motionTitleTv.setTextColor(getResources().getColor(R.color.white));
            motionDscTv.setTextColor(getResources().getColor(R.color.white));
        }
        //Pocket
        if (isMyServiceRunning(PocketService.class, getApplicationContext())) {
            pocketIv.setBackground(getResources().getDrawable(R.drawable.pocket_red));
            pocktTitleTv.setTextColor(getResources().getColor(R.color.red));
            pocktDscTv.setTextColor(getResources().getColor(R.color.red));
        } else {
            pocketIv.setBackground(getResources().getDrawable(R.drawable.pocket_green));
            pocktTitleTv.setTextColor(getResources().getColor(R.color.white));
            pocktDscTv.setTextColor(getResources().getColor(R.color.white));
        }
        //Touch
        if (isMyServiceRunning(GlobalTouchService.class, getApplicationContext())) {
            touchIv.setBackground(getResources().getDrawable(R.drawable.touch_red));
            touchTitleTv.setTextColor(getResources().getColor(R.color.red));
            touchDscTv.setTextColor(getResources().getColor(R.color.red));
        } else {
            touchIv.setBackground(getResources().getDrawable(R.drawable.touch_green));
            touchTitleTv.setTextColor(getResources().getColor(R.color.white));
            touchDscTv.setTextColor(getResources().getColor(R.color.white));
        }

    }


    //Rating & Sharing

    private void rateMyApp() {
        // The market: scheme opens the store app directly; if no app handles it, the catch below
        // opens the same listing over https, normally in a browser.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        // NO_HISTORY keeps the store page off the back stack once left, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it in its own task, separate from this app's recents entry.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }

    }

    private void shareMyApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared link is built from a fixed package string, not from getPackageName as in
        // rateMyApp.
        intent.putExtra(Intent.EXTRA_TEXT,
                "Anti theft pro: https://play.google.com/store/apps/details?id=" +
                        "com.example." +
                        "antitheft");
        // A chooser is always shown, titled with the share_via string, so the user picks the
        // target app each time.
        startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
    }


    /**
     * Public with a single View parameter, which is the signature a layout onClick attribute
     * needs; the alpha animation dims the tapped view from full to 70 percent opacity before
     * settings opens.
     */
    public void settingActivity(View view) {
        view.startAnimation(new AlphaAnimation(1.0f, 0.7f));
        startSettingsActivity();
    }

    private void startSettingsActivity() {
        startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
        overridePendingTransition(R.anim.slide_right_in, 0);
    }


    /**
     * Opened only from the OK button of showDialog, when no lock mode has been set yet.
     */
    private void startPatternSettingActivity() {
        startActivity(new Intent(getApplicationContext(), SetPatternLock.class));
    }

    //Layouts onclick
    public void chargerClick(View view) {

        // Without a lock mode nothing is toggled and the setup dialog is shown instead. With one,
        // a running service is stopped only when its automatic switch is off, because onStart
        // would otherwise start it again; when the switch is on, a toast asks the user to disable
        // automatic detection.
        if (sharedPreferences.getBoolean("isLockModeSet", false)) {
            if (isMyServiceRunning(ChargeService.class, getApplicationContext())) {
                if (!sharedPreferences.getBoolean("switchAutoCharger", false)) {
                    stopService(new Intent(getApplicationContext(), ChargeService.class));
                } else
                    Toast.makeText(MainActivity.this, R.string.Deactivate_automatic_charger_detection, Toast.LENGTH_LONG).show();
            } else {
                mFirebaseAnalytics.logEvent(CHARGER_LAYOUT_CLICK, null);
                startService(new Intent(getApplicationContext(), ChargeService.class));
            }

            // Repaints straight after the start or stop request so the row's colour follows the
            // new service state.
            setColors();
        } else {
            showDialog();
        }

    }

    /**
     * Same lock-mode check, automatic-switch rule and repaint as chargerClick, using
     * HeadsetService and the switchAutoHeadset preference.
     */
    public void headsetClick(View view) {
        if (sharedPreferences.getBoolean("isLockModeSet", false)) {
            if (isMyServiceRunning(HeadsetService.class, getApplicationContext())) {
                if (!sharedPreferences.getBoolean("switchAutoHeadset", false)) {
                    stopService(new Intent(getApplicationContext(), HeadsetService.class));
                } else
                    Toast.makeText(MainActivity.this, R.string.Deactivate_automatic_headset_detection, Toast.LENGTH_LONG).show();
            } else {
                mFirebaseAnalytics.logEvent(HEADSET_LAYOUT_CLICK, null);
                startService(new Intent(getApplicationContext(), HeadsetService.class));
            }
            setColors();
        } else {
            showDialog();
        }

    }

    /**
     * Unlike the other rows, turning motion on does not start the service here: motionDialog asks
     * for confirmation and starts it from its OK button. Stopping follows the same
     * automatic-switch rule as the charger row.
     */
    public void motionClick(View view) {

        if (sharedPreferences.getBoolean("isLockModeSet", false)) {

            // Any exception in the check, stop or dialog path is caught and shown as a short toast
            // with its stack trace printed, so a failure here does not end the activity.
            try {

                if (isMyServiceRunning(MotionService.class, getApplicationContext())) {
                    if (!sharedPreferences.getBoolean("switchAutoMotionPref", false)) {
                        stopService(new Intent(getApplicationContext(), MotionService.class));
                    } else
                        Toast.makeText(MainActivity.this, R.string.Deactivate_automatic_motion_detection, Toast.LENGTH_LONG).show();

                    // Repaints only after the stop branch; the start branch repaints from the
                    // dialog callback once the user confirms.
                    setColors();
                } else {
                    motionDialog();
                }

            } catch (Exception e) {
                Toast.makeText(this, "Fatal Error!!!", Toast.LENGTH_SHORT).show();
                e.printStackTrace();

            }

        } else {
            showDialog();
        }

    }

    /**
     * Same lock-mode check, automatic-switch rule and repaint as chargerClick, using PocketService
     * and the switchAutoPocket preference.
     */
    public void pocketClick(View view) {

        if (sharedPreferences.getBoolean("isLockModeSet", false)) {
            if (isMyServiceRunning(PocketService.class, getApplicationContext())) {
                if (!sharedPreferences.getBoolean("switchAutoPocket", false)) {
                    stopService(new Intent(getApplicationContext(), PocketService.class));
                } else
                    Toast.makeText(MainActivity.this, R.string.deactivate_automatic_Pocket_detection, Toast.LENGTH_LONG).show();
            } else {
                mFirebaseAnalytics.logEvent(POCKET_LAYOUT_CLICK, null);
                startService(new Intent(getApplicationContext(), PocketService.class));
            }
            setColors();
        } else {
            showDialog();
        }

    }

    /**
     * Touch has no automatic-detection preference, so with a lock mode set a running
     * GlobalTouchService is always stopped and a stopped one is always started.
     */
    public void touchClick(View view) {

        if (sharedPreferences.getBoolean("isLockModeSet", false)) {
            if (isMyServiceRunning(GlobalTouchService.class, getApplicationContext())) {
                stopService(new Intent(getApplicationContext(), GlobalTouchService.class));
            } else {
                mFirebaseAnalytics.logEvent(TOUCH_LAYOUT_CLICK, null);
                startService(new Intent(getApplicationContext(), GlobalTouchService.class));
            }

            setColors();
        } else {
            showDialog();
        }
    }


    //Check if a service is already running
    private boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    /**
     * OK opens the pattern-setup screen; Cancel has an empty handler, so the dialog just closes
     * and nothing is toggled.
     */
    private void showDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        alertBuilder.setTitle(getString(R.string.dialog_title));
        alertBuilder.setMessage(getString(R.string.dialog_message));
        alertBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startPatternSettingActivity();
            }
        });
        alertBuilder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();


    }

    /**
     * Only the OK button logs the motion event, starts MotionService and repaints the rows; Cancel
     * leaves the service stopped and the colours unchanged.
     */
    private void motionDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        alertBuilder.setTitle(R.string.motion_dialog_title);
        alertBuilder.setMessage(R.string.motion_dialog_msg);
        alertBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mFirebaseAnalytics.logEvent(MOTION_LAYOUT_CLICK, null);
                startService(new Intent(getApplicationContext(), MotionService.class));
                setColors();
            }
        });
        alertBuilder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
    }
}
