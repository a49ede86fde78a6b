/*
 * Ends checkout by showing the confirmation layout; its continue button takes the user back to the
 * dashboard and finishes this screen.
 */
package com.valrivik.android.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valrivik.android.R;

/**
 * Tells the user the order is placed; the button goes back to the dashboard.
 */
public class OrderConfirmed extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirmed);
        findViewById(R.id.Button_continue_shopping).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrderConfirmed.this, DashBoardActivity.class);
                // If a dashboard already exists in the task, CLEAR_TOP drops the screens above it
                // instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }
}
