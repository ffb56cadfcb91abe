package melmeto.com.antitheft;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Saves the PIN that PasswordLockScreen asks for, and marks the lock mode as set so the detection
 * rows can be turned on.
 */
public class SetPatternLock extends AppCompatActivity {
    private SharedPreferences sharedPreferences;
    private EditText pinEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pattern_lock);
        // Device protected storage from N, the same store the services read.
        if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            sharedPreferences=createDeviceProtectedStorageContext().getSharedPreferences(Constants.FILE_NAME, Context.MODE_PRIVATE);
        }else {
            sharedPreferences = getSharedPreferences(Constants.FILE_NAME, Context.MODE_PRIVATE);
        }
        pinEditText=findViewById(R.id.pin_editText);
        Button saveBtn=findViewById(R.id.save_pin_button);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePin();
            }
        });
    }

    private void savePin(){
        // The text is kept exactly as typed, with no trimming.
        String pin=pinEditText.getText().toString();
        // An empty PIN would match the lock screen's empty field, so it is refused.
        if (pin.isEmpty()){
            Toast.makeText(this, R.string.empty_pin, Toast.LENGTH_SHORT).show();
            return;
        }
        // The PIN and the lock mode flag go in one edit, so the mode is never marked as set
        // without a PIN.
        sharedPreferences.edit()
                .putString(Constants.PASSWORD_PREFERENCE, pin)
                .putBoolean(Constants.IS_LOCK_MODE_SET_PREFERENCE, true)
                .apply();
        // The screen closes only after a PIN has been accepted.
        finish();
    }
}
