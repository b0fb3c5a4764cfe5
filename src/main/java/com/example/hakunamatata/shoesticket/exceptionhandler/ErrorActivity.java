/*
 * Puts the error text from the launching intent into a single TextView and does nothing else.
 */
package com.example.hakunamatata.shoesticket.exceptionhandler;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.example.hakunamatata.shoesticket.R;

/**
 * Shows the crash report that ExceptionHandler passes in the "error" extra.
 */
public class ErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        TextView tv_error = findViewById(R.id.tv_error);
        // A missing extra gives null, which TextView shows as empty text.
        tv_error.setText(getIntent().getStringExtra("error"));
    }
}
