/*
 * Shows one conversation and keeps the local database in step with the socket. onCreate reads the
 * friend's and the user's avatars, then loads the chat's stored messages into mangTinNhan through
 * ThemTinNhan, which picks each row's side and avatar. Sending only emits to the server; a message
 * appears in the list when the server's echo reaches NhanTinNhan. NhanTinNhan stores every
 * incoming message and appends only those of this chat. privatechat_id is the shared state that
 * decides what is shown, and it can change once while the screen is open.
 */
package com.mivazo.ichat;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Socket;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One conversation: its stored messages, sending text, and messages arriving over the socket.
 * privatechat_id "0" is a chat opened from a search, created by its first message.
 */
public class PrivateChat extends AppCompatActivity {
    ListView lvTinNhan;
    EditText edtTinNhan;
    BootstrapButton btnGui;
    StarterApplication st;
    Socket mSocket;
    Database db;
    /**
     * privatechat_id decides which incoming messages are shown, khachhang_id is the user's own id
     * and marks a message as theirs, and nguoinhan_id is the friend.
     */
    String privatechat_id, khachhang_id, nguoinhan_id;
    Bitmap hinhMe, hinhBan;
    ArrayList<TinNhan> mangTinNhan = new ArrayList<>();
    TinNhanAdapter adapter;
    MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_chat);
        st = (StarterApplication) getApplicationContext();
        mSocket = st.getmSocket();
        db = new Database(this);
        privatechat_id = getIntent().getStringExtra("privatechat_id");
        khachhang_id = getIntent().getStringExtra("khachhang_id");
        nguoinhan_id = getIntent().getStringExtra("nguoinhan_id");

        // The friend's name and avatar come from banbe, or from the search row when there is none.
        byte[] hinh = getIntent().getByteArrayExtra("avatar");
        String tenkh = getIntent().getStringExtra("tenkh");
        // A banbe row for the friend, when present, replaces both extras; with several rows the
        // last one wins.
        Cursor kq = db.getReadableDatabase().rawQuery("SELECT * FROM banbe WHERE id=?", new String[]{nguoinhan_id});
        while (kq.moveToNext()) {
            hinh = kq.getBlob(1);
            tenkh = kq.getString(2);
        }
        kq.close();
        setTitle(tenkh);
        hinhBan = BitmapFactory.decodeByteArray(hinh, 0, hinh.length);
        // The stored row with id 1 supplies the user's own avatar from its fifth column.
        kq = db.DB_GetData("SELECT * FROM khachhang where id=1");
        while (kq.moveToNext()) {
            byte[] hinhKh = kq.getBlob(4);
            hinhMe = BitmapFactory.decodeByteArray(hinhKh, 0, hinhKh.length);
        }
        kq.close();

        // Avatars must be decoded before this loop, since ThemTinNhan copies them into each
        // message. Ordering by id keeps the list in stored order, and the columns match
        // ThemTinNhan's parameters.
        kq = db.getReadableDatabase().rawQuery("SELECT * FROM privatechat_detail WHERE privatechat_id=? ORDER BY id", new String[]{privatechat_id});
        while (kq.moveToNext()) {
            ThemTinNhan(kq.getString(0), kq.getString(1), kq.getString(2), kq.getString(3), kq.getBlob(4), kq.getString(5), kq.getString(6), kq.getString(7));
        }
        kq.close();
        lvTinNhan = (ListView) findViewById(R.id.listViewTinNhan);
        adapter = new TinNhanAdapter(this, R.layout.activity_dong_tin_nhan, mangTinNhan);
        lvTinNhan.setAdapter(adapter);
        lvTinNhan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows with loai_id "3" react to a tap; their data bytes are played as sound.
                if (mangTinNhan.get(position).loai_id.equals("3")) {
                    PhatAmThanh(mangTinNhan.get(position).data);
                }
            }
        });

        // off removes every listener for this event on the shared socket, so reopening a chat
        // leaves exactly one handler, bound to the newest screen's state.
        mSocket.off("server-gui-tinnhan");
        mSocket.on("server-gui-tinnhan", NhanTinNhan);

        edtTinNhan = (EditText) findViewById(R.id.editTextTinNhan);
        btnGui = (BootstrapButton) findViewById(R.id.buttonGuiTinNhan);
        btnGui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String noidung = edtTinNhan.getText().toString().trim();
                // Trimmed blank input sends nothing. The text box is cleared only after an emit,
                // and the list gains the message only from the server's echo.
                if (!noidung.equals("")) {
                    JSONObject tinnhan = new JSONObject();
                    try {
                        tinnhan.put("session", st.getSessionString());
                        tinnhan.put("privatechat_id", privatechat_id);
                        tinnhan.put("nguoinhan_id", nguoinhan_id);
                        tinnhan.put("noidung", noidung);
                        tinnhan.put("loai_id", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mSocket.emit("client-gui-tinnhan", tinnhan);
                    edtTinNhan.setText("");
                }
            }
        });
    }

    private void ThemTinNhan(String id, String pc_id, String kh_id, String noidung, byte[] data, String thoigian, String loai_id, String status) {
        // A row is the user's when its sender equals khachhang_id; otherwise it gets the friend's
        // avatar.
        boolean isMe = kh_id.equals(khachhang_id);
        mangTinNhan.add(new TinNhan(id, pc_id, kh_id, noidung, data, thoigian, loai_id, status, isMe, isMe ? hinhMe : hinhBan));
    }

    //phat tin nhan am thanh
    private void PhatAmThanh(byte[] data) {
        try {
            // One cache file is overwritten on every tap, so only the latest clip is kept on disk.
            File file = new File(getCacheDir(), "amthanh");
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(data);
            fos.close();
            // Releasing the previous player stops a clip that is still playing before the new one
            // starts.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(file.getPath());
            // prepare is synchronous, so start follows directly on the UI thread; an IOException
            // is printed and the tap does nothing more.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every message of the user's chats arrives here, the user's own included. It is stored, with
     * its chat when that is new to this device, and shown when it belongs to this chat.
     */
    private Emitter.Listener NhanTinNhan = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // The work runs on the UI thread because it changes mangTinNhan and the adapter.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = (JSONObject) args[0];
                    try {
                        JSONObject privatechat = data.getJSONObject("privatechat");
                        JSONObject row_js = data.getJSONObject("tinnhan");
                        String id = privatechat.getString("id");
                        Cursor kq = db.getReadableDatabase().rawQuery("SELECT id FROM privatechat WHERE id=?", new String[]{id});
                        // A chat with no local row is inserted, together with khachhang_id, before
                        // its message is stored.
                        if (!kq.moveToNext()) {
                            db.Insert_PrivateChat(privatechat, khachhang_id);
                        }
                        kq.close();
                        byte[] hinh = (byte[]) row_js.get("data");
                        // Every message is stored, whichever chat it belongs to, so other chats
                        // stay current while this screen is open.
                        db.Insert_PrivateChat_Detail(row_js.getString("id"), id, row_js.getString("khachhang_id"), row_js.getString("noidung"), hinh, row_js.getString("thoigian"), row_js.getString("loai_id"), row_js.getString("status"));
                        // A chat opened from a search takes the id of the chat the first message made.
                        if (privatechat_id.equals("0") && (nguoinhan_id.equals(privatechat.getString("khachhang1")) || nguoinhan_id.equals(privatechat.getString("khachhang2")))) {
                            // Example: opened with id "0" for friend "12", the echo of the first
                            // message carries chat {id "5", khachhang1 "7", khachhang2 "12"}.
                            // privatechat_id then becomes "5", and that message and later ones are
                            // shown.
                            privatechat_id = id;
                        }
                        if (privatechat_id.equals(id)) {
                            ThemTinNhan(row_js.getString("id"), id, row_js.getString("khachhang_id"), row_js.getString("noidung"), hinh, row_js.getString("thoigian"), row_js.getString("loai_id"), row_js.getString("status"));
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                    }
                }
            });
        }
    };
}
