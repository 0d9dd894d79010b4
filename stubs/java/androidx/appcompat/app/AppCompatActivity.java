package androidx.appcompat.app;

import android.app.Activity;

/**
 * Replacement for appcompat's AppCompatActivity (served only as an AAR): a plain Activity with the
 * one member the code calls.
 */
public class AppCompatActivity extends Activity {

    public boolean supportRequestWindowFeature(int featureId) {
        return requestWindowFeature(featureId);
    }
}
