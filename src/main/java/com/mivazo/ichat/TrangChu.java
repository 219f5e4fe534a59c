/*
 * Builds a three-page swipe view whose tab titles come from tieuDe, and adds a menu action that
 * lays the password-change fragment over the whole screen.
 */
package com.mivazo.ichat;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.mivazo.ichat.fragment.DoiMatKhauFragment;
import com.mivazo.ichat.fragment.OneFragment;
import com.mivazo.ichat.fragment.TaiKhoanFragment;
import com.mivazo.ichat.fragment.TwoFragment;

/**
 * Home screen: messages, contacts and account pages under titled tabs.
 */
public class TrangChu extends AppCompatActivity {

    /**
     * Its length sets the page count, and its order must match the positions getItem handles.
     */
    final String[] tieuDe = {"Tin nhắn", "Danh bạ", "Tài khoản"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trang_chu);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // FragmentPagerAdapter calls getItem only when a page's fragment is not already held by
        // the fragment manager, so each page is created once and kept.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new OneFragment();
                } else if (position == 1) {
                    return new TwoFragment();
                }
                // Every position other than 0 and 1 falls through to the account page, which is
                // position 2.
                return new TaiKhoanFragment();
            }

            @Override
            public int getCount() {
                return tieuDe.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tieuDe[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu shown.
        getMenuInflater().inflate(R.menu.menu_trang_chu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The fragment is added without addToBackStack, so Back does not remove it on its own.
        if (item.getItemId() == R.id.itemDoiMatKhau) {
            // The fragment covers the pages and removes itself once the password is changed.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DoiMatKhauFragment()).commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
