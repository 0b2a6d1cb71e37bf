/*
 * Activity that shows the main layout, then finishes itself at once in onCreate.
 */
package com.EvtaNex;

import android.app.Activity;
import android.os.Bundle;

public class FinishActivity extends Activity {
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.main);

        finish();
    }
}
