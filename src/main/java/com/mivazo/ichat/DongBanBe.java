/*
 * Activity that only shows activity_dong_ban_be, the same layout BanBeAdapter inflates for each
 * row.
 */
package com.mivazo.ichat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class DongBanBe extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dong_ban_be);
    }
}
