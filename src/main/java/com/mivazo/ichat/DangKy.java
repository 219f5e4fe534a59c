/*
 * Runs the sign-up screen. When name, email and password are all non-blank after trimming, it
 * packs them with the avatar (as PNG bytes) into one JSON object and emits it on the application's
 * shared socket as client-gui-dangky. The reply arrives on server-gui-ketquadangky, which is
 * handled from onCreate until onDestroy. A noidung of "true" shows a confirmation toast, opens
 * DangNhap and closes this screen, and any other value shows an error toast.
 */
package com.mivazo.ichat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Socket;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class DangKy extends AppCompatActivity {
    CircleImageView imgDangKy;
    EditText edtName, edtEmail, edtPass;
    BootstrapButton btnDangKy;
    StarterApplication st;
    Socket mSocket;
    /**
     * The helper only keeps the context here, and no database file is opened until a
     * getWritableDatabase call.
     */
    Database db = new Database(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dang_ky);
        st = (StarterApplication)getApplicationContext();
        mSocket = st.getmSocket();
        // The socket outlives this activity, so any earlier handler is removed first to keep a
        // re-created screen from running two handlers per reply.
        mSocket.off("server-gui-ketquadangky");
        mSocket.on("server-gui-ketquadangky", KetQuaDangKy);
        imgDangKy = (CircleImageView) findViewById(R.id.viewAvatarDangKy);
        edtName = (EditText) findViewById(R.id.edtTextName);
        edtEmail = (EditText) findViewById(R.id.edtTextEmail);
        edtPass = (EditText) findViewById(R.id.edtTextPassword);
        btnDangKy = (BootstrapButton) findViewById(R.id.buttonSignup);
        btnDangKy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent and no message is shown if any field is blank after trimming.
                if(!edtName.getText().toString().trim().equals("") && !edtEmail.getText().toString().trim().equals("") && !edtPass.getText().toString().trim().equals("")) {
                    JSONObject taikhoan = new JSONObject();
                    // The avatar is whatever bitmap the image view shows at the moment of the
                    // click.
                    byte[] hinh = ImageView_To_Byte(imgDangKy);
                    try {
                        taikhoan.put("tenkh", edtName.getText().toString().trim());
                        taikhoan.put("email", edtEmail.getText().toString().trim());
                        taikhoan.put("password", edtPass.getText().toString().trim());
                        taikhoan.put("avatar", hinh);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The emit happens even if a put threw, in which case the object lacks the
                    // keys after the failing one.
                    mSocket.emit("client-gui-dangky", taikhoan);
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only this handler is detached, and other handlers for the same event stay registered.
        mSocket.off("server-gui-ketquadangky", KetQuaDangKy);
    }

    /**
     * The view's drawable must be a BitmapDrawable, or the cast throws ClassCastException. PNG is
     * lossless, so the quality argument of 100 has no effect.
     */
    public byte[] ImageView_To_Byte(ImageView imageView){
        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
        Bitmap bmp = drawable.getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        return byteArray;
    }
    private Emitter.Listener KetQuaDangKy =  new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Socket events arrive off the main thread, so toasts and navigation are posted with
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // args[0] must be a JSONObject. If it has no noidung key, the empty catch
                    // takes over and nothing is shown.
                    JSONObject object = (JSONObject) args[0];
                    try {
                        if(object.getString("noidung").equals("true")) {
                            Toast.makeText(getApplicationContext(), "Vui lòng kiểm tra Email để xác nhận đăng ký", Toast.LENGTH_LONG).show();
                            Intent mhDangNhap = new Intent(DangKy.this, DangNhap.class);
                            startActivity(mhDangNhap);
                            DangKy.this.finish();
                        }else {
                            Toast.makeText(getApplicationContext(), "Email đã tồn tại, vui lòng chọn email khác", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException ex) {}
                }
            });
        }
    };
}
