/*
 * Lets the user write a feedback subject and message and hands them to an email app picked from a
 * chooser. When InternetDetector reports a connection, it also starts the ads library, loads a
 * banner and loads an interstitial. The interstitial is shown on back press if it has loaded, and
 * another one is requested after it closes or fails to load.
 */
package melmeto.com.antitheft;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class FeedbackActivity extends AppCompatActivity{

    private EditText subjectEditTxt, messageEditTxt;
    private Button sendFeedbackBtn;
    /**
     * Passed as the only recipient in EXTRA_EMAIL, which takes a String array.
     */
    private static final String TO_BEN_CORP = "feedback@example.com";
    private InterstitialAd mInterstitialAd;

    private void init()
    {
        sendFeedbackBtn = findViewById(R.id.send_feedback);
        subjectEditTxt = findViewById(R.id.feedbackSubject);
        messageEditTxt = findViewById(R.id.feedbackMsg);
    }

    public void initInterstitialAd(){
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(Constants.INTERSTITIAL_FEEDBACK_AD_UNIT_ID);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // The listener keeps an ad queued: a new request follows both a close and a failed load.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        // With no connection, ads are never set up and mInterstitialAd stays null, which
        // onBackPressed checks.
        if(new InternetDetector(FeedbackActivity.this).isInternetConnexion()) {
            MobileAds.initialize(this,
                    Constants.MY_AD_MOB_APP_ID);

            initInterstitialAd();

            AdView adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        init();

        sendFeedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String subject = subjectEditTxt.getText().toString();
                String message = messageEditTxt.getText().toString();
                // Both fields must be non-empty; text made only of spaces still counts as entered.
                if(!((subject.isEmpty()) || (message.isEmpty()) )  ) //subject and message entered
                    sendFeedback(subject, message);
                else Toast.makeText(FeedbackActivity.this, R.string.feedback_error_toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void sendFeedback(String subject, String message)
    {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[] {TO_BEN_CORP});
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, message);

        //need this to prompt email clients only
        email.setType("message/rfc822");

        // The chooser lets the user pick the mail app each time.
        startActivity(Intent.createChooser(email, getString(R.string.choose_app_to_send_mail)));
    }

    @Override
    public void onBackPressed()
    {
        // Null when the activity was created without an internet connection.
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
        // Called after show(), so the activity finishes behind the displayed ad.
        super.onBackPressed();
    }
}
