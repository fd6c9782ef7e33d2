/*
 * Gate for the terms of use. CheckTermsAccepted reads the "termsAccepted" flag and, when it is
 * missing, launches this activity for a result. Accept writes the flag, so later checks return
 * true without opening the screen. Leaving without Accept sets no result, so the caller gets
 * RESULT_CANCELED and the next check opens the screen again.
 */
package com.ixterio.memoryanimals;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

/**
 * Shows the terms once: Accept stores "termsAccepted" and returns RESULT_OK to the caller
 * (request code 11223344).
 */
public class TermsAndPolicyAcceptance extends Activity {

    /**
     * True when the terms were accepted before; otherwise opens this screen and says false.
     */
    public static boolean CheckTermsAccepted(Activity activity) {
        if (activity.getSharedPreferences("MApreferences", MODE_PRIVATE).getBoolean("termsAccepted", false))
            return true;

        // The caller must handle this request code in onActivityResult and continue only on
        // RESULT_OK.
        activity.startActivityForResult(new Intent(activity, TermsAndPolicyAcceptance.class), 11223344);
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // the terms follow the language the player chose, as the other screens do
        final SharedPreferences preferences = getSharedPreferences("MApreferences", MODE_PRIVATE);
        com.medio.myutilities.Utilities.checkAndPrepareLanguage(this, new Languages(),
                preferences.getString("lang", ""), preferences.getString("country", ""));

        // The language is set up first so the layout inflates with that locale's strings.
        setContentView(R.layout.terms_acceptance);

        findViewById(R.id.terms_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply writes in the background, but the in-memory preferences change at once, so
                // a check right after returns true.
                preferences.edit().putBoolean("termsAccepted", true).apply();
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
