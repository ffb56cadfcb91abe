package melmeto.com.antitheft;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Shown over the lock screen while an alarm is running. Entering the stored PIN stops the alarm
 * and any detectors not in auto mode.
 */
public class PasswordLockScreen extends AppCompatActivity {
    private TextView textView;
    private EditText passwordEditText;
    private Button svBtn;
    private String password;
    private SharedPreferences sharedPreferences;
    private MyAudioManager myAudioManager;

    private AlphaAnimation buttonAnim=new AlphaAnimation(1f, .3f);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_lock_screen);
        if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            sharedPreferences=createDeviceProtectedStorageContext().getSharedPreferences("AntiTheftProPrefs", Context.MODE_PRIVATE);
        }else {
            sharedPreferences = getSharedPreferences("AntiTheftProPrefs", Context.MODE_PRIVATE);
        }
        myAudioManager=new MyAudioManager();
        myAudioManager.onStart(this,R.raw.unlock_sound);
        Window window=this.getWindow();

        // These flags show the activity above the keyguard and wake the screen, so the PIN can be
        // entered without unlocking.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Defaults to an empty string when no PIN is saved.
        password=sharedPreferences.getString("pinCode","");
        textView=findViewById(R.id.textView);
        passwordEditText=findViewById(R.id.password_editText);
        svBtn=findViewById(R.id.stop_alarm_button);
        editTextListener(passwordEditText);

    }


    public void securityVerification(View view){
        view.startAnimation(buttonAnim);
        String pass=passwordEditText.getText().toString();

        if (pass.equals(password)){
            passwordEditText.setText("");
            boolean canPlay= sharedPreferences.getBoolean("switchSoundEffect", true);
            if (canPlay) {
                myAudioManager.play();
            }
            startMain();

        }else{
            textView.setText(R.string.wrong_password);
            textView.animate().rotationXBy(360F).rotationYBy(360F).setDuration(200);
            textView.setTextColor(getResources().getColor(R.color.red));
            takeThiefPicture();

        }

    }

    /**
     * Takes a picture of whoever typed the wrong PIN with the front camera, without showing a
     * preview, and saves it in ThiefLogPicsActivity's folder.
     */
    private void takeThiefPicture(){
        try {
            Camera.CameraInfo info=new Camera.CameraInfo();
            for (int i=0;i<Camera.getNumberOfCameras();i++){
                Camera.getCameraInfo(i,info);
                if (info.facing==Camera.CameraInfo.CAMERA_FACING_FRONT){
                    Camera camera=Camera.open(i);
                    camera.setPreviewTexture(new SurfaceTexture(0));
                    camera.startPreview();
                    camera.takePicture(null,null,new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {
                            camera.release();
                            ThiefLogPicsActivity.savePicture(PasswordLockScreen.this,data);
                        }
                    });
                    return;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void editTextListener(EditText editText){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Checks on every keystroke, so a correct PIN unlocks without pressing the button.
                // Empty input, as the clearing below gives, is left to the button.
                if (charSequence.length()>0&&passwordEditText.getText().toString().equals(password)){
                    passwordEditText.setText("");
                    boolean canPlay= sharedPreferences.getBoolean("switchSoundEffect", true);
                    if (canPlay) {
                        myAudioManager.play();
                    }
                    startMain();

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * The alarm is always stopped. Other detectors stop only when their auto flag is off, so
     * auto-mode services keep running after unlock.
     */
    private void startMain(){

        if (isMyServiceRunning(AlarmService.class,this)){
            stopService(new Intent(PasswordLockScreen.this,AlarmService.class));
        }
        // Stopping a service only when it is running avoids pointless stop intents. MotionService
        // is never stopped here.
        if (isMyServiceRunning(ChargeService.class,this)&&!sharedPreferences.getBoolean("switchAutoCharger",false)) {
            stopService(new Intent(PasswordLockScreen.this, ChargeService.class));
        }
        if (isMyServiceRunning(HeadsetService.class,this)&&!sharedPreferences.getBoolean("switchAutoHeadset",false)) {
            stopService(new Intent(PasswordLockScreen.this, HeadsetService.class));
        }
        if (isMyServiceRunning(PocketService.class,this)&&!sharedPreferences.getBoolean("switchAutoPocket",false)) {
            stopService(new Intent(PasswordLockScreen.this, PocketService.class));
        }

        finish();

    }


    private boolean isMyServiceRunning(Class<?> serviceClass,Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
