/*
 * Holds the keys shared across the app for the preferences file and intent extras. It also holds
 * the request codes for permission and activity results, and the ad IDs.
 */
package melmeto.com.antitheft;

public class Constants {

    /**
     * AlarmService reads this as whole seconds and multiplies it by 1000.
     */
    public static final String PREFERENCE_DELAY = "delay";
    public static final String MOTION_DELAY_ACTIVATION = "motionActivationDelay";
    public static final String POPUP_MESSAGE_PREF = "popupMsg";
    public static final String ALERT_MESSAGE_PREF = "alertMsg";
    /**
     * Name of the preferences file. The services open it in device-protected storage on Android N
     * and later.
     */
    public static final String FILE_NAME = "AntiTheftProPrefs";
    public static final String PASSWORD_PREFERENCE = "pinCode";
    public static final String FINGER_CODE_PREFERENCE = "fingerCode";
    /**
     * A volume index for the music stream. AlarmService uses the stream maximum as its default.
     */
    public static final String PREFERENCE_VOLUME = "volume";
    /**
     * launch() plays no sound when this is true.
     */
    public static final String IS_SILENT = "isSilent";
    public static final String IS_FINGERPRINT_RADIO = "isFingerPrint";
    public static final String IS_PATTERN_RADIO = "isPattern";
    public static final String IS_PIN_RADIO = "isPin";
    public static final String IS_LOCK_MODE_SET_PREFERENCE = "isLockModeSet";
    public static final String IS_VIBRATE = "isVibrate";
    public static final String IS_FLASH = "isFlash";
    public static final String PIC_EXTRA = "picExtra";
    public static final String DATE_EXTRA = "dateExtra";
    /**
     * When true, AlarmService leaves the motion service running.
     */
    public static final String SWITCH_AUTO_MOTION_PREF = "switchAutoMotionPref";
    /**
     * When true, AlarmService leaves the pocket service running.
     */
    public static final String SWITCH_AUTO_POCKET_PREF = "switchAutoPocket";
    /**
     * When true, ChargeService goes foreground and sends its restart broadcast on destroy.
     */
    public static final String SWITCH_AUTO_CHARGER_PREF = "switchAutoCharger";
    public static final String SWITCH_AUTO_HEADSET_PREF = "switchAutoHeadset";
    public static final String ALARM_WAS_RINGING_PREFERENCE = "alarmRing";
    public static final String HAS_SEEN_HIW_PREF = "seenHIW";
    public static final String PATTERN_CODE_PREFERENCE = "patternCode";
    public static final String SAVE_PATTERN_KEY = "pattern_code";
    public static final String CAN_RESTART_ALARM_PREF = "canRestartAlarm";
    /**
     * The services read this with a default of true, so sound effects are on until switched off.
     */
    public static final String SWITCH_SOUND_EFFECT_PREF = "switchSoundEffect";
    public static final String IS_HIGH_PREFERENCE = "isHight";
    public static final String IS_MEDIUM_PREFERENCE = "isMedium";
    public static final String IS_LOW_PREFERENCE = "isLow";
    /**
     * Stored as a URI string. A null or empty value makes AlarmService use the bundled sound.
     */
    public static final String AUDIO_PATH_PREF = "audioPath";
    /**
     * Request codes tell apart the results that come back to permission and activity-result
     * callbacks.
     */
    public static final int REQUEST_CODE_READ_EXTERNAL_PERMISSION = 2;
    public static final int REQUEST_CODE_SELECT_AUDIO_FILE = 22331;
    public static final int REQUEST_CODE_ENABLE_ADMIN = 1;
    public static final String ADMINISTRATOR_DESCRIPTION = "Administrator";
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 12;
    public static final String REWARDED_VIDEO_POPUP_PREF = "rewardedVideoPopup";
    public static final String REWARDED_VIDEO_HIDE_APP_PREF = "rewardedVideoHideApp";

    //AdMob Ids
    public static final String REWARDED_VIDEO_AD_UNIT_ID = "YOUR_REWARDED_VIDEO_AD_UNIT_ID";
    /**
     * FeedbackActivity loads its banner ad through the layout's ad view.
     */
    public static final String BANNER_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
    public static final String INTERSTITIAL_FIRST_AD_UNIT_ID_TEST = "ca-app-pub-3940256099942544/1033173712";
    public static final String MY_AD_MOB_APP_ID = "YOUR_ADMOB_APP_ID";
    public static final String INTERSTITIAL_MAIN_AD_UNIT_ID = "YOUR_INTERSTITIAL_MAIN_AD_UNIT_ID";
    /**
     * Ad unit used for the interstitial that FeedbackActivity shows when the user presses back.
     */
    public static final String INTERSTITIAL_FEEDBACK_AD_UNIT_ID = "YOUR_INTERSTITIAL_FEEDBACK_AD_UNIT_ID";
    public static final String REWARDED_VIDEO_AD_UNIT_ID_TEST = "ca-app-pub-3940256099942544/5224354917";

}
