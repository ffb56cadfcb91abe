package melmeto.com.antitheft;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Explains how each detection and the lock code work. Once seen, MainActivity no longer opens it
 * at launch.
 */
public class HowItWorkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_it_work);

        // Written to the credential protected store, where MainActivity reads it.
        getSharedPreferences(Constants.FILE_NAME, MODE_PRIVATE).edit()
                .putBoolean(Constants.HAS_SEEN_HIW_PREF, true)
                .apply();
    }
}
