/*
 * Start screen: it creates the local SQLite tables and loads the saved login row into the shared
 * StarterApplication. If no row is found it shows the register and login buttons; if one is found
 * it sets check. When the call service connects, any running client is stopped, and if check is
 * set the client is started again under the stored customer id. A successful start opens TrangChu,
 * a failed start shows the error in a toast, and Back moves the task to the background instead of
 * finishing.
 */
package com.mivazo.ichat;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.sinch.android.rtc.SinchError;

public class MainActivity extends BaseActivity implements SinchService.StartFailedListener {

    //khai bao cac bien
    BootstrapButton btnDangKy;
    BootstrapButton btnDangNhap;
    //doi tuong database
    Database db=new Database(this);
    //co danh dau da co session
    int check=0;
    //bien toan cuc
    StarterApplication st;

    //sau khi hien thi man hinh
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The application object holds the session values set below, so they outlive this
        // activity.
        st=(StarterApplication)getApplicationContext();

        //tao cac bang net co database
        db.DB_QueryData("CREATE TABLE IF NOT EXISTS privatechat (id INTEGER PRIMARY KEY, khachhang1 INTEGER, khachhang2 INTEGER, tenkh1 NVARCHAR(100), tenkh2 NVARCHAR(100) )");
        // Every statement uses IF NOT EXISTS, so running them on each launch leaves existing
        // tables and their rows untouched.
        db.DB_QueryData("CREATE TABLE IF NOT EXISTS banbe (id INTEGER PRIMARY KEY, hinh BLOB, tenbanbe NVARCHAR, privatechat_id INTEGER )");
        db.DB_QueryData("CREATE TABLE IF NOT EXISTS privatechat_detail (id INTEGER PRIMARY KEY, privatechat_id INTEGER, khachhang_id INTEGER, noidung TEXT, data BLOB, thoigian VARCHAR(100), loai_id INTEGER, status INTEGER )");
        db.DB_QueryData("CREATE TABLE IF NOT EXISTS khachhang (id INTEGER PRIMARY KEY, data VARCHAR(200), khachhang_id INTEGER, tenkh NVARCHAR(100), hinh BLOB, email VARCHAR(100) )");

        //truy van du lieu trong bang
        String session_data="null session";
        // Fallbacks kept when no khachhang row with id 1 exists: the sentinel session text,
        // customer id "0" and an empty name.
        String khachhang_id_data="0";
        String tenkh_data="";
        // id is the primary key, so at most one row comes back; indexes 1, 2 and 3 follow the
        // column order data, khachhang_id, tenkh in the CREATE statement above.
        Cursor kq=db.DB_GetData("SELECT * FROM khachhang where id=1");
        while (kq.moveToNext())
        {
            session_data=kq.getString(1);
            khachhang_id_data=kq.getString(2);
            tenkh_data=kq.getString(3);
        }
        kq.close();

        // The values are stored even when they are still the fallbacks, so the getters never see
        // the null they start with.
        st.setSessionString(session_data);
        st.setKhachhang_id(khachhang_id_data);
        st.setTenkh(tenkh_data);

        //anh xa
        btnDangKy=(BootstrapButton)findViewById(R.id.buttonDangKy);
        btnDangNhap=(BootstrapButton)findViewById(R.id.buttonDangNhap);

        //su kien
        btnDangKy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mhDangKy=new Intent(MainActivity.this,DangKy.class);
                startActivity(mhDangKy);
            }
        });

        btnDangNhap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mhDangNhap=new Intent(MainActivity.this,DangNhap.class);
                startActivity(mhDangNhap);
            }
        });

        //kiem tra session
        if(session_data!="null session"){
            // check is read in onServiceConnected to decide whether the call client should be
            // started for the saved customer.
            check=1;
        }else{
            // The buttons are made visible only when no session was loaded; with a session they
            // keep whatever visibility the layout gives them.
            btnDangNhap.setVisibility(View.VISIBLE);
            btnDangKy.setVisibility(View.VISIBLE);
        }


    }

    //ham khoi tao dich vu cuoc goi
    @Override
    protected void onServiceConnected() {
        // The listener is set before starting, so onStarted or onStartFailed below receive the
        // result of startClient.
        getSinchServiceInterface().setStartListener(this);
        if (getSinchServiceInterface().isStarted()) {
            // Stopping a running client first means the isStarted check below is false, so a saved
            // session always gets a client started with the current kh_id.
            getSinchServiceInterface().stopClient();
        }

        if (check == 1){
            if (!getSinchServiceInterface().isStarted()) {
                String kh_id = st.getKhachhang_id();
                getSinchServiceInterface().startClient(kh_id);
            }
        }

    }

    //ham onPause
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStartFailed(SinchError error) {
        // Surfaces the service error text to the user; no retry is attempted.
        Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStarted() {
        // Reached after startClient succeeds, so with a saved session the app moves straight to
        // TrangChu without the login screens.
        Intent mhTrangChu=new Intent(MainActivity.this,TrangChu.class);
        startActivity(mhTrangChu);
    }

    //ham back press
    @Override
    public void onBackPressed() {
        // Passing true lets any activity, not only the task root, send the whole task to the
        // background while this activity stays alive.
        moveTaskToBack(true);
    }

}
