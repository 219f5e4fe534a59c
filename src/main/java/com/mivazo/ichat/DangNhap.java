/*
 * Runs a login screen with two modes, chosen by kt_login: signing in, and email recovery. Signing
 * in emits email and password as client-gui-taikhoan. On a successful reply it replaces the local
 * khachhang row, stores session and ids in StarterApplication, starts the Sinch client if needed,
 * and sends the session back. XacNhanSession then acts only on replies for that stored session: it
 * either imports chat rows and opens TrangChu, or wipes the local tables and opens MainActivity.
 * Recovery mode emits the email as client-gui-khoiphuc, and KetQuaKhoiPhuc switches the form back
 * to login on success.
 */
package com.mivazo.ichat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Socket;
import com.sinch.android.rtc.SinchError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DangNhap extends BaseActivity implements SinchService.StartFailedListener{
    EditText edtEmail, edtPassword;
    BootstrapButton btnDangNhap;
    TextView tvQuenMK;
    Socket mSocket;
    StarterApplication st;
    Database db = new Database(this);
    /**
     * This is a copy of the application-wide flag that records whether KetQuaDangNhap has already
     * been attached to the shared socket.
     */
    Boolean ktDangNhap;

    /**
     * The value is 0 in login mode and 1 in recovery mode. The forgot-password link toggles it,
     * and a successful recovery reply sets it back to 0.
     */
    int kt_login = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dang_nhap);
        st = (StarterApplication)getApplicationContext();
        ktDangNhap = st.getKtDangNhap();
        mSocket = st.getmSocket();
        // Handlers are removed before being added, so a re-created activity keeps one handler per
        // event on the shared socket.
        mSocket.off("server-gui-XacNhanSession");
        mSocket.on("server-gui-XacNhanSession", XacNhanSession);
        mSocket.off("server-gui-ketquakhoiphuc");
        mSocket.on("server-gui-ketquakhoiphuc", KetQuaKhoiPhuc);
        edtEmail = (EditText) findViewById(R.id.editTextEmail);
        edtPassword = (EditText) findViewById(R.id.editTextPassword);
        btnDangNhap =(BootstrapButton) findViewById(R.id.buttonLogin);
        btnDangNhap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(kt_login == 0) {
                    JSONObject taikhoan = new JSONObject();
                    try {
                        taikhoan.put("email", edtEmail.getText().toString().trim());
                        taikhoan.put("password", edtPassword.getText().toString().trim());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The credentials are emitted on every click, even while an earlier reply is
                    // still pending.
                    mSocket.emit("client-gui-taikhoan", taikhoan);
                    // The result listener is attached at most once per application run, because
                    // the flag is kept in StarterApplication. Attaching it again would run the
                    // handler twice per reply.
                    if (ktDangNhap == false) {
                        ktDangNhap = true;
                        st.setKtDangNhap(ktDangNhap);
                        mSocket.on("server-gui-KetQuaDangNhap", KetQuaDangNhap);
                    }
                }else {
                    // A recovery request is sent only for a non-blank email, and blank input does
                    // nothing.
                    if (!edtEmail.getText().toString().trim().equals("")) {
                        mSocket.emit("client-gui-khoiphuc", edtEmail.getText().toString().trim());
                    }
                }
            }
        });

        tvQuenMK = (TextView) findViewById(R.id.textViewQuenMK);
        tvQuenMK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the mode and clears the email. Going back to login also clears
                // the password and shows the password field again.
                if(kt_login == 0) {
                    kt_login = 1;
                    edtPassword.setVisibility(View.GONE);
                    tvQuenMK.setText("Quay trở lại đăng nhập ->");
                    edtEmail.setText("");
                    edtEmail.setHint("Nhập email khôi phục");
                    btnDangNhap.setText("Gửi email khôi phục");
                }else {
                    kt_login = 0;
                    edtPassword.setVisibility(View.VISIBLE);
                    tvQuenMK.setText("Quên mật khẩu?");
                    edtEmail.setText("");
                    edtEmail.setHint("Nhập email");
                    edtPassword.setText("");
                    btnDangNhap.setText("Đăng nhập");
                }
            }
        });

        edtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                    // The fixed payload is emitted after every change to the email field,
                    // including the setText("") calls made when the mode switches.
                    mSocket.emit("client-typing", "Tester");
            }
        });
    }

    @Override
    protected void onServiceConnected() {
        // This activity becomes the start listener of the Sinch service interface, so a failed
        // start shows up as a toast through onStartFailed.
        getSinchServiceInterface().setStartListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onStartFailed(SinchError error) {
        Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStarted() {

    }

    /**
     * Handles the login reply on the main thread, and registration takes place in the first
     * click's branch in onCreate.
     */
    private Emitter.Listener KetQuaDangNhap = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = (JSONObject) args[0];
                    try {
                        String noidung = data.getString("noidung");
                        // session is read before noidung is checked, so a reply without a session
                        // key ends in the empty catch and not even the failure toast appears.
                        String session = data.getString("session");
                        if (noidung.equals("true")) {
                            String khachhang_id = data.getString("khachhang_id");
                            String tenkh = data.getString("tenkh");
                            String email = data.getString("email");

                            // The cast expects the avatar to arrive as a byte array.
                            byte[] hinh = (byte[]) data.get("avatar");
                            // Insert_KhachHang always writes 1 into the first column, so the table
                            // is emptied first to keep a single account row.
                            db.DB_QueryData("DELETE FROM khachhang");
                            db.Insert_KhachHang(session,khachhang_id, tenkh, hinh,email);
                            st.setSessionString(session);
                            st.setKhachhang_id(khachhang_id);
                            st.setTenkh(tenkh);
                            // The Sinch client is started with khachhang_id only when it is not
                            // already running, so a repeated login leaves the running client in
                            // place.
                            if(!getSinchServiceInterface().isStarted()){
                                String kh_id = st.getKhachhang_id();
                                getSinchServiceInterface().startClient(kh_id);
                            }
                            // The session just stored is sent to the server. XacNhanSession acts
                            // only on a server-gui-XacNhanSession reply carrying this same
                            // session.
                            mSocket.emit("client-gui-session", session);
                        } else {
                            Toast.makeText(getApplicationContext(), "Đăng nhập thất bại", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException ex) {
                    }
                }
            });
        }
    };

    private Emitter.Listener XacNhanSession = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = (JSONObject) args[0];
                    try {
                        String session_data = st.getSessionString();
                        String noidung = data.getString("noidung");
                        String session = data.getString("session");
                        // A reply for any other session is ignored. If no session has been stored
                        // yet, no reply matches.
                        if(session.equals(session_data)) {
                            if (noidung.equals("true")) {
                                // rong defaults to "false", and a missing key is caught on its own
                                // so it does not abort the handler.
                                String rong = "false";
                                try {
                                    rong = data.getString("rong");
                                }catch (Exception ex){}
                                // When rong is "true", neither array is read, and the screen goes
                                // straight to TrangChu.
                                if(rong.equals("true")){
                                    Intent mhTrangChu = new Intent(DangNhap.this, TrangChu.class);
                                    startActivity(mhTrangChu);
                                    DangNhap.this.finish();
                                }else {
                                    // Both arrays are required here. If either is missing, the
                                    // handler ends in the empty catch and nothing is imported or
                                    // opened.
                                    JSONArray privatechat = data.getJSONArray("privatechat");
                                    JSONArray privatechat_detail = data.getJSONArray("privatechat_detail");
                                    String khachhang_id = st.getKhachhang_id();
                                    for (int i = 0; i < privatechat.length(); i++) {
                                        // Each privatechat row also adds one banbe row for the
                                        // other member, through Insert_PrivateChat.
                                        db.Insert_PrivateChat(privatechat.getJSONObject(i), khachhang_id);
                                    }
                                    for (int i = 0; i < privatechat_detail.length(); i++) {
                                        JSONObject row_js = privatechat_detail.getJSONObject(i);
                                        // Each detail row's data field is cast to a byte array and
                                        // stored as a blob.
                                        byte[] hinh = (byte[]) row_js.get("data");
                                        db.Insert_PrivateChat_Detail(row_js.getString("id"), row_js.getString("privatechat_id"), row_js.getString("khachhang_id"), row_js.getString("noidung"), hinh, row_js.getString("thoigian"),row_js.getString("loai_id"),row_js.getString("status"));
                                    }

                                    Intent mhTrangChu = new Intent(DangNhap.this, TrangChu.class);
                                    startActivity(mhTrangChu);
                                    DangNhap.this.finish();
                                }
                            } else {
                                // When noidung is not "true", all four local tables are wiped
                                // before returning to MainActivity, so no chats from the old
                                // session remain.
                                db.DB_QueryData("DELETE FROM khachhang");
                                db.DB_QueryData("DELETE FROM privatechat");
                                db.DB_QueryData("DELETE FROM banbe");
                                db.DB_QueryData("DELETE FROM privatechat_detail");
                                Intent mhMain = new Intent(DangNhap.this, MainActivity.class);
                                startActivity(mhMain);
                                DangNhap.this.finish();
                            }
                        }
                    } catch (JSONException ex) {}
                }
            });
        }
    };

    private Emitter.Listener KetQuaKhoiPhuc = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject object = (JSONObject) args[0];
                    try {
                        // On success the form goes back to login mode, the same way as the link's
                        // second branch, and a toast asks the user to check their email.
                        if(object.getString("noidung").equals("true")){
                            kt_login = 0;
                            edtPassword.setVisibility(View.VISIBLE);
                            tvQuenMK.setText("Quên mật khẩu?");
                            edtEmail.setText("");
                            edtEmail.setHint("Nhập email");
                            edtPassword.setText("");
                            btnDangNhap.setText("Đăng nhập");
                            Toast.makeText(getApplicationContext(), "Vui lòng kiểm tra Email", Toast.LENGTH_LONG).show();
                        }else {
                            Toast.makeText(getApplicationContext(),"Email khôi phục không đúng",Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {}
                }
            });
        }
    };

    @Override
    public void onBackPressed() {
        // Back just finishes this screen.
        DangNhap.this.finish();
    }
}
