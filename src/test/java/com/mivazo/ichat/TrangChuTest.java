/*
 * Drives the home screen TrangChu under Robolectric against seeded SQLite rows and, in three of
 * the tests, against a live chat server reached through IChatTest's socket helpers. Each test
 * first stores an account with luuTaiKhoan, or with taiKhoanTrenServer, which calls it. This has
 * to happen before TrangChu starts. The test then seeds friends and conversations through db and
 * launches the screen. Assertions read list rows built straight from the adapter, the intents the
 * screen starts, toasts, and the server's own view of the account after a fresh log-in.
 */
package com.mivazo.ichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.Socket;
import com.mivazo.ichat.fragment.OneFragment;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

// J5 conversation list, J6 contacts and search, J7 account page, J8 password change.
public class TrangChuTest extends IChatTest {
    /**
     * Set only by luuTaiKhoan, so chat and every Insert_ call need that to have run first.
     */
    Database db;

    /** Creates the tables as the app start does and stores the account as a log-in does. */
    void luuTaiKhoan(String session, String khachhang_id, String tenkh, byte[] hinh) {
        Robolectric.setupActivity(MainActivity.class);
        db = new Database(app());
        db.Insert_KhachHang(session, khachhang_id, tenkh, hinh, "toi@ichat.vn");
        app().setSessionString(session);
        app().setKhachhang_id(khachhang_id);
    }

    /**
     * The account is created on the server with a fresh email, and the local row is then stored
     * with the server's session and id; the local picture is just the bytes of the tenkh string.
     */
    JSONObject taiKhoanTrenServer(String tenkh) throws Exception {
        JSONObject tk = taiKhoan(ketNoi(), tenkh, email());
        luuTaiKhoan(tk.getString("session"), tk.getString("khachhang_id"), tenkh, tk.getString("tenkh").getBytes());
        return tk;
    }

    /**
     * Values fill privatechat's five columns by position, so the arguments must follow the table's
     * column order.
     */
    void chat(int id, int kh1, int kh2, String ten1, String ten2) {
        db.getWritableDatabase().execSQL("INSERT INTO privatechat VALUES (?,?,?,?,?)", new Object[]{id, kh1, kh2, ten1, ten2});
    }

    /**
     * Builds the row fresh with no recycled view, so it reflects the adapter's data even though
     * the list has never been laid out.
     */
    static View dong(ListView lv, int position) {
        return lv.getAdapter().getView(position, null, lv);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the row
     * has no such view.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void conversationListShowsNewestFirstAndOpensChat() {
        // With UTC as default, a time ending in Z shows on the same clock, so 10:45:00.000Z is
        // expected as 10:45.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        luuTaiKhoan("phien", "1", "Tôi", png(0));
        // Customer 1 sits on the first side in conversation 10 and on the second in 11, so the
        // list must find the other party either way.
        chat(10, 1, 2, "Tôi", "Bình");
        chat(11, 3, 1, "Cường", "Tôi");
        db.Insert_BanBe("2", png(Color.RED), "Bình", "10");
        db.Insert_BanBe("3", png(Color.GREEN), "Cường", "11");
        // Conversation 10's newest message is from Dec 3 and 11's is from Dec 2, so sorting by
        // latest message puts 10 first even though its oldest message is the oldest overall.
        db.Insert_PrivateChat_Detail("1", "10", "2", "cũ", new byte[0], "2026-12-01T08:00:00.000Z", "1", "2");
        db.Insert_PrivateChat_Detail("2", "11", "1", "xin chào", new byte[0], "2026-12-02T09:30:00.000Z", "1", "1");
        db.Insert_PrivateChat_Detail("3", "10", "2", "mới", new byte[0], "2026-12-03T10:45:00.000Z", "1", "1");

        Robolectric.setupActivity(TrangChu.class);
        ListView lv = OneFragment.lvOne;
        // One row per conversation, not one per message.
        assertEquals(2, lv.getAdapter().getCount());
        View dau = dong(lv, 0);
        assertEquals("Bình", text(dau, R.id.textViewTenBanBe));
        assertEquals("mới", text(dau, R.id.textViewNoiDungBanBe));
        // The ISO time is shown as HH:mm dd-MM-yyyy, for example 2026-12-03T10:45Z becomes 10:45
        // 03-12-2026.
        assertEquals("10:45 03-12-2026", text(dau, R.id.textViewThoiGianBanBe));
        // Conversation 10's newest message has 2, the other party, as third argument and shows
        // bold; 11's has the account's own id 1 and shows with the Bạn: prefix and no typeface
        // set.
        assertEquals(Typeface.BOLD, ((TextView) dau.findViewById(R.id.textViewNoiDungBanBe)).getTypeface().getStyle());
        View sau = dong(lv, 1);
        assertEquals("Cường", text(sau, R.id.textViewTenBanBe));
        assertEquals("Bạn: xin chào", text(sau, R.id.textViewNoiDungBanBe));
        assertNull(((TextView) sau.findViewById(R.id.textViewNoiDungBanBe)).getTypeface());

        // Opening the 3–1 conversation must pass 3 as recipient, the other party rather than the
        // signed-in customer.
        lv.performItemClick(sau, 1, 0);
        Intent mo = shadowOf(app()).getNextStartedActivity();
        assertEquals(PrivateChat.class.getName(), mo.getComponent().getClassName());
        assertEquals("11", mo.getStringExtra("privatechat_id"));
        assertEquals("1", mo.getStringExtra("khachhang_id"));
        assertEquals("3", mo.getStringExtra("nguoinhan_id"));

        // A time in another format is shown as it came.
        View khac = new BanBeAdapter(app(), R.layout.activity_dong_ban_be, Collections.singletonList(
                new BanBe("12", "4", "Dũng", "ok", "2026-12-04 08:00:00", png(0), "2"))).getView(0, null, lv);
        assertEquals("2026-12-04 08:00:00", text(khac, R.id.textViewThoiGianBanBe));
    }

    @Test
    public void contactsSortedSearchReplacesAndClearingRestores() throws Exception {
        // nanoTime keeps the name unique on the shared server, so the search matches exactly one
        // account even after earlier runs.
        String ten = "Tìm" + System.nanoTime();
        JSONObject ketQua = taiKhoan(ketNoi(), ten + " Xa", email());
        taiKhoanTrenServer("Người tìm");
        // Cường is inserted before An, so the order asserted below comes from sorting by name, not
        // insertion.
        db.Insert_BanBe("5", png(Color.RED), "Cường", "20");
        db.Insert_BanBe("6", png(Color.GREEN), "An", "21");
        ActivityController<TrangChu> manHinh = Robolectric.buildActivity(TrangChu.class).setup();
        Activity trangChu = manHinh.get();
        ListView lv = trangChu.findViewById(R.id.listViewDanhBa);
        assertEquals("An", text(dong(lv, 0), R.id.textViewTenDanhBa));
        assertEquals("Cường", text(dong(lv, 1), R.id.textViewTenDanhBa));

        // Typing the name in lower case still finds the mixed-case account, so the match ignores
        // case.
        go(trangChu, R.id.editTextTimKiem, ten.toLowerCase());
        cho(() -> lv.getAdapter().getCount() == 1);
        assertEquals(ten + " Xa", text(dong(lv, 0), R.id.textViewTenDanhBa));
        lv.performItemClick(dong(lv, 0), 0, 0);
        Intent mo = shadowOf(app()).getNextStartedActivity();
        // A search result opens with privatechat_id 0 rather than an existing conversation id.
        assertEquals("0", mo.getStringExtra("privatechat_id"));
        assertEquals(ketQua.getString("khachhang_id"), mo.getStringExtra("nguoinhan_id"));
        assertEquals(ten + " Xa", mo.getStringExtra("tenkh"));
        assertEquals(24, BitmapFactory.decodeByteArray(mo.getByteArrayExtra("avatar"), 0, mo.getByteArrayExtra("avatar").length).getWidth());

        go(trangChu, R.id.editTextTimKiem, "khôngcóai" + System.nanoTime());
        // A search with no match leaves the list with no adapter at all, not an empty one.
        cho(() -> lv.getAdapter() == null);
        trangChu.findViewById(R.id.imageButtonXoaTimKiem).performClick();
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(View.INVISIBLE, trangChu.findViewById(R.id.imageButtonXoaTimKiem).getVisibility());

        // A reply that comes after the search was cleared leaves the contacts in place.
        AtomicBoolean daDen = new AtomicBoolean();
        // Socket.IO's once adds a one-shot listener beside the screen's own; it marks when the
        // late reply has arrived.
        app().getmSocket().once("server-gui-KetQuaTimKiem", a -> daDen.set(true));
        go(trangChu, R.id.editTextTimKiem, ten);
        trangChu.findViewById(R.id.imageButtonXoaTimKiem).performClick();
        cho(daDen::get);
        // Idling the main looper runs any UI work the reply posted before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, lv.getAdapter().getCount());

        manHinh.destroy();
        // The once listener removed itself after firing, so this passes only if the destroyed
        // screen also took its own listener off the socket.
        assertFalse(app().getmSocket().hasListeners("server-gui-KetQuaTimKiem"));
    }

    @Test
    public void accountPageSavesEditedNameAndGalleryPicture() throws Exception {
        JSONObject tk = taiKhoanTrenServer("Tên Cũ");
        Activity trangChu = Robolectric.setupActivity(TrangChu.class);
        ((ViewPager) trangChu.findViewById(R.id.viewpager)).setCurrentItem(2);
        cho(() -> trangChu.findViewById(R.id.viewAvatar) != null);
        assertEquals("Tên Cũ", text(trangChu.findViewById(android.R.id.content), R.id.textViewName));
        CircleImageView avatar = trangChu.findViewById(R.id.viewAvatar);
        // The stored picture is the name's bytes, and the page shows the noavatar drawable for it.
        assertEquals(R.drawable.noavatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        // Each edit button is clicked before its field is used: the name edit before typing, the
        // avatar edit before the photo button that starts the picker.
        trangChu.findViewById(R.id.imageButtonNameEdit).performClick();
        go(trangChu, R.id.editTextName, "Tên Mới");
        trangChu.findViewById(R.id.imageButtonAvatarEdit).performClick();
        trangChu.findViewById(R.id.imageButtonPhotoEdit).performClick();
        Uri uri = Uri.parse("content://anh/1");
        // The content resolver serves this URI from an in-memory PNG, standing in for the gallery.
        shadowOf(app().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png(Color.YELLOW)));
        // The intent the photo button started is answered with RESULT_OK and the URI, as a gallery
        // would.
        shadowOf(trangChu).receiveResult(shadowOf(trangChu).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(View.INVISIBLE, trangChu.findViewById(R.id.imageButtonPhotoEdit).getVisibility());
        trangChu.findViewById(R.id.buttonLuuTaiKhoan).performClick();

        Socket s = ketNoi();
        // Saving goes over the socket, so the test logs in again on its own connection until the
        // server returns the new name; any exception counts as not yet.
        cho(() -> {
            try {
                return "Tên Mới".equals(hoi(s, "client-gui-taikhoan", new JSONObject().put("email", tk.getString("email"))
                        .put("password", "123"), "server-gui-KetQuaDangNhap").getString("tenkh"));
            } catch (Exception e) {
                return false;
            }
        });
        byte[] hinh = (byte[]) hoi(s, "client-gui-taikhoan", new JSONObject().put("email", tk.getString("email"))
                .put("password", "123"), "server-gui-KetQuaDangNhap").get("avatar");
        Bitmap moi = BitmapFactory.decodeByteArray(hinh, 0, hinh.length);
        // The server holds a 180 by 320 picture, the size the save is expected to produce from the
        // chosen image.
        assertEquals(180, moi.getWidth());
        assertEquals(320, moi.getHeight());
    }

    @Test
    public void passwordChangeFollowsRuleAndServerCheck() throws Exception {
        JSONObject tk = taiKhoanTrenServer("Đổi");
        Activity trangChu = Robolectric.setupActivity(TrangChu.class);
        // The password page opens from the options menu, not from the pager.
        shadowOf(trangChu).clickMenuItem(R.id.itemDoiMatKhau);
        cho(() -> trangChu.findViewById(R.id.buttonDoiMatKhau) != null);
        View nut = trangChu.findViewById(R.id.buttonDoiMatKhau);
        // Trace: old sai, new moi, repeat khac keeps the button off; a repeat of " moi " turns it
        // on, so the repeat is compared trimmed; an old password equal to the new one turns it off
        // again.
        go(trangChu, R.id.editTextMKcu, "sai");
        go(trangChu, R.id.editTextMKmoi, "moi");
        go(trangChu, R.id.editTextMKnhaplai, "khac");
        assertFalse(nut.isEnabled());
        go(trangChu, R.id.editTextMKnhaplai, " moi ");
        assertTrue(nut.isEnabled());
        go(trangChu, R.id.editTextMKcu, "moi");
        assertFalse(nut.isEnabled());

        // A different old password re-enables the button before the wrong-password attempt.
        go(trangChu, R.id.editTextMKcu, "sai");
        nut.performClick();
        cho(() -> "Doi mat khau that bai, sai mat khau cu".equals(ShadowToast.getTextOfLatestToast()));
        // 123 is the password the other tests log in with for these accounts.
        go(trangChu, R.id.editTextMKcu, "123");
        nut.performClick();
        cho(() -> "Doi mat khau thanh cong".equals(ShadowToast.getTextOfLatestToast()));
        // Success starts TrangChu again, removes the password page and its success listener from
        // the socket.
        assertEquals(TrangChu.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertNull(trangChu.findViewById(R.id.buttonDoiMatKhau));
        assertFalse(app().getmSocket().hasListeners("server-gui-DoiMK-ThanhCong"));
        // A log-in with the new password answering "true" shows the server really changed it.
        assertEquals("true", hoi(ketNoi(), "client-gui-taikhoan", new JSONObject().put("email", tk.getString("email"))
                .put("password", "moi"), "server-gui-KetQuaDangNhap").getString("noidung"));
    }
}
