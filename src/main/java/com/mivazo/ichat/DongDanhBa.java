/*
 * Activity that only shows activity_dong_danh_ba, the same layout DanhBaAdapter inflates for each
 * row.
 */
package com.mivazo.ichat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class DongDanhBa extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dong_danh_ba);
    }
}
