/*
 * Activity that only shows the activity_dong_tin_nhan layout, which TinNhanAdapter also inflates
 * as the sent-message row.
 */
package com.mivazo.ichat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class DongTinNhan extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dong_tin_nhan);
    }
}
