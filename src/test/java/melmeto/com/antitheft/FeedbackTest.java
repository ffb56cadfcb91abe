package melmeto.com.antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class FeedbackTest extends AppTest {

    private FeedbackActivity openFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_feedback).performClick();
        Intent feedback = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), name(feedback));
        // Without this, the assertNull after the first send would see the intent MainActivity
        // started.
        shadowOf(app).clearNextStartedActivities();
        return Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
    }

    @Test
    public void feedbackGoesToAnEmailChooserOnlyWhenBothFieldsAreFilled() {
        FeedbackActivity feedback = openFromMain();
        // With a connection an interstitial is created; no ad ever loads in these tests.
        assertNotNull(ReflectionHelpers.getField(feedback, "mInterstitialAd"));
        ((EditText) feedback.findViewById(R.id.feedbackMsg)).setText("It rings");
        feedback.findViewById(R.id.send_feedback).performClick();
        assertEquals(app.getString(R.string.feedback_error_toast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(feedback).getNextStartedActivity());

        ((EditText) feedback.findViewById(R.id.feedbackSubject)).setText("Alarm");
        feedback.findViewById(R.id.send_feedback).performClick();
        // The started activity is a chooser; the email itself is carried in its EXTRA_INTENT.
        Intent email = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Alarm", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It rings", email.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("message/rfc822", email.getType());
    }

    @Test
    public void adsAreSkippedWithoutAConnection() {
        // A null active network counts as offline, so no interstitial is created and back must
        // still work with the field null.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FeedbackActivity feedback = openFromMain();
        assertNull(ReflectionHelpers.getField(feedback, "mInterstitialAd"));
        feedback.onBackPressed();
    }
}
