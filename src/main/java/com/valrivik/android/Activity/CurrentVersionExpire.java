/*
 * Only shows the activity_current_version_expire layout; the screen has no listeners, so it offers
 * no action of its own.
 */
package com.valrivik.android.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valrivik.android.R;

public class CurrentVersionExpire extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_version_expire);
    }
}
