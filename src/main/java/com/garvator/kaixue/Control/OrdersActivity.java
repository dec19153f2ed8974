/*
 * Puts a single Orders fragment into the container of the frame layout when the activity starts
 * for the first time.
 */
package com.garvator.kaixue.Control;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garvator.kaixue.R;
import com.garvator.kaixue.View.Orders;

/**
 * Hosts the Orders page opened from the account list.
 */
public class OrdersActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        // After recreation the fragment manager restores the earlier Orders fragment itself, so
        // adding another would stack two copies.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new Orders()).commit();
        }
    }
}
