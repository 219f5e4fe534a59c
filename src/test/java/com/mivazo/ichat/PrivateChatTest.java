/*
 * Logs in one account and gives it a chat started from a second account's socket. It then checks
 * PrivateChat's list, sending, receiving and audio playback, and the adoption of a new chat id
 * after a first message from a search.
 */
package com.mivazo.ichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.Socket;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

// J9: the private chat with two accounts on the chat server stand-in.
public class PrivateChatTest extends IChatTest {

    static String text(ListView lv, int position, int id) {
        // Builds a fresh row view for the position and returns the text of one of its views.
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }

    @Test
    public void showsSendsReceivesAndPlaysAudio() throws Exception {
        String email = email();
        JSONObject toi = taiKhoan(ketNoi(), "Tôi", email);
        Socket ban = ketNoi();
        JSONObject tkBan = taiKhoan(ban, "Bạn", email());
        List<String> banNhan = new CopyOnWriteArrayList<>();
        // Records the text of every message the friend's socket receives.
        ban.on("server-gui-tinnhan", args -> banNhan.add(((JSONObject) args[0]).optJSONObject("tinnhan").optString("noidung")));
        guiTinNhan(ban, tkBan, "0", toi.getString("khachhang_id"), "chào bạn");
        dangNhap(email);
        // Drops the friend's own echo of the greeting, so only later messages count.
        banNhan.clear();

        Database db = new Database(app());
        Cursor kq = db.DB_GetData("SELECT privatechat_id FROM banbe");
        kq.moveToNext();
        String privatechat_id = kq.getString(0);
        // An image message from the user with status "2", which the row shows with its picture and
        // seen mark.
        db.Insert_PrivateChat_Detail("900001", privatechat_id, toi.getString("khachhang_id"), "", png(Color.RED), "2026-12-14T10:00:00.000Z", "2", "2");
        // An audio message from the friend, loai_id "3"; its three bytes are only written out and
        // handed to the player.
        db.Insert_PrivateChat_Detail("900002", privatechat_id, tkBan.getString("khachhang_id"), "", new byte[]{1, 2, 3}, "2026-12-14T10:01:00.000Z", "3", "1");

        PrivateChat pc = Robolectric.buildActivity(PrivateChat.class, new Intent(app(), PrivateChat.class)
                .putExtra("privatechat_id", privatechat_id).putExtra("khachhang_id", toi.getString("khachhang_id"))
                .putExtra("nguoinhan_id", tkBan.getString("khachhang_id"))).setup().get();
        assertEquals("Bạn", pc.getTitle().toString());
        ListView lv = pc.findViewById(R.id.listViewTinNhan);
        // The greeting synced at log-in plus the two inserted rows, in id order.
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("chào bạn", text(lv, 0, R.id.txtTinNhan2));
        View hinh = lv.getAdapter().getView(1, null, lv);
        assertEquals(View.VISIBLE, hinh.findViewById(R.id.imageViewHinhTN1).getVisibility());
        assertEquals(View.VISIBLE, hinh.findViewById(R.id.txtDaXem).getVisibility());
        assertEquals("Tin nhắn âm thanh (chọn để nghe)", text(lv, 2, R.id.txtTinNhan2));

        go(pc, R.id.editTextTinNhan, "   ");
        // A blank send emits nothing, because the wait below needs exactly one message at the
        // friend.
        pc.findViewById(R.id.buttonGuiTinNhan).performClick();
        go(pc, R.id.editTextTinNhan, "xin chào");
        pc.findViewById(R.id.buttonGuiTinNhan).performClick();
        // The sent text enters the list only through the server's echo, so the wait covers both
        // sockets.
        cho(() -> lv.getAdapter().getCount() == 4 && banNhan.size() == 1);
        assertEquals("xin chào", text(lv, 3, R.id.txtTinNhan1));
        assertEquals("xin chào", banNhan.get(0));
        assertEquals(1, db.DB_GetData("SELECT * FROM privatechat_detail WHERE noidung='xin chào'").getCount());

        guiTinNhan(ban, tkBan, privatechat_id, toi.getString("khachhang_id"), "trả lời");
        cho(() -> lv.getAdapter().getCount() == 5);
        // txtTinNhan2 holds the friend's text, while txtTinNhan1 held the user's.
        assertEquals("trả lời", text(lv, 4, R.id.txtTinNhan2));

        // Gives every data source a 1000 ms duration so the shadow player can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Tapping position 2, the audio row, plays it.
        lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 0);
        assertTrue(pc.mediaPlayer.isPlaying());
    }

    @Test
    public void chatFromSearchIsCreatedByFirstMessage() throws Exception {
        String email = email();
        JSONObject toi = taiKhoan(ketNoi(), "Tôi", email);
        JSONObject moi = taiKhoan(ketNoi(), "Người mới", email());
        dangNhap(email);

        // No banbe row exists for this friend, so the title and avatar come from the tenkh and
        // avatar extras.
        PrivateChat pc = Robolectric.buildActivity(PrivateChat.class, new Intent(app(), PrivateChat.class)
                .putExtra("privatechat_id", "0").putExtra("khachhang_id", toi.getString("khachhang_id"))
                .putExtra("nguoinhan_id", moi.getString("khachhang_id"))
                .putExtra("avatar", png(Color.GREEN)).putExtra("tenkh", "Người mới")).setup().get();
        assertEquals("Người mới", pc.getTitle().toString());
        go(pc, R.id.editTextTinNhan, "lần đầu");
        pc.findViewById(R.id.buttonGuiTinNhan).performClick();
        ListView lv = pc.findViewById(R.id.listViewTinNhan);
        cho(() -> lv.getAdapter().getCount() == 1);
        // The chat id was adopted from the echo, and a banbe row was stored for the new friend
        // under that id.
        assertNotEquals("0", pc.privatechat_id);
        Cursor kq = new Database(app()).DB_GetData("SELECT tenbanbe, privatechat_id FROM banbe");
        kq.moveToNext();
        assertEquals("Người mới", kq.getString(0));
        assertEquals(pc.privatechat_id, kq.getString(1));
    }
}
