/*
 * Validates a search form and hands it on. A click checks the customer name first, then that a
 * barcode or both style and colour codes are present, then connectivity. Only after all three
 * checks does it start ShoesListActivity with the four trimmed values as extras. The menu's cancel
 * item and the toolbar's up arrow both finish the screen.
 */
package com.example.hakunamatata.shoesticket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.hakunamatata.shoesticket.CommonFunctions;
import com.example.hakunamatata.shoesticket.R;

/**
 * Takes the customer's name and a barcode, or a style code and colour code, and opens the matching
 * shoes in ShoesListActivity.
 */
public class PlaceOrderActivity extends AppCompatActivity {

    private EditText et_custname, et_barcode, et_stylecode, et_colorcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_order);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        et_custname = findViewById(R.id.et_custname);
        et_barcode = findViewById(R.id.et_barcode);
        et_stylecode = findViewById(R.id.et_stylecode);
        et_colorcode = findViewById(R.id.et_colorcode);
        Button btn_search = findViewById(R.id.btn_search);

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String custname = et_custname.getText().toString().trim();
                String barcode = et_barcode.getText().toString().trim();
                String styleCode = et_stylecode.getText().toString().trim();
                String colorCode = et_colorcode.getText().toString().trim();
                if (custname.equals("")) {
                    Toast.makeText(PlaceOrderActivity.this, "Please enter customer name", Toast.LENGTH_SHORT).show();
                } else if (barcode.equals("") && (styleCode.equals("") || colorCode.equals(""))) {
                    Toast.makeText(PlaceOrderActivity.this, "Please enter barcode or style code and color code", Toast.LENGTH_SHORT).show();
                } else if (!CommonFunctions.isConnected(PlaceOrderActivity.this)) {
                    Toast.makeText(PlaceOrderActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                } else {
                    // ShoesListActivity sends the barcode when it is not empty, else the two codes.
                    Intent intent = new Intent(PlaceOrderActivity.this, ShoesListActivity.class);
                    // All four extras are always put, empty ones included; "custname" is the key
                    // CustomerActivity later reads to prefill its name field.
                    intent.putExtra("custname", custname);
                    intent.putExtra("barcode", barcode);
                    intent.putExtra("SID", styleCode);
                    intent.putExtra("CID", colorCode);
                    // This screen is not finished, so Back from the shoe list returns here.
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_placeorder, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            // The up arrow and the cancel item share one branch by fall-through; super is still
            // called for every item.
            case R.id.item_cancel:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
