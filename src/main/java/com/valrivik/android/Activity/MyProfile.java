/*
 * Sets the activity_my_profile layout and installs its toolbar as the action bar, with no data
 * loaded or bound in this class.
 */
package com.valrivik.android.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.valrivik.android.R;

public class MyProfile extends AppCompatActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }
}
