/*
 * Drives the sign-up and log-in screens through real clicks against the test chat server. It then
 * checks the screen that opens next, the toasts, and what log-in wrote to the local database.
 * Every account uses a freshly generated email, so each test starts from an unused one.
 */
package com.mivazo.ichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;

import com.github.nkzawa.socketio.client.Socket;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

// J2 sign-up, J3 log-in, J4 password recovery, against the chat server stand-in.
public class DangKyDangNhapTest extends IChatTest {

    @Test
    public void signUpThenSameEmailIsRefusedAndBlankSendsNothing() throws Exception {
        String email = email();
        DangKy dangKy = Robolectric.setupActivity(DangKy.class);
        go(dangKy, R.id.edtTextName, "Nguyễn Văn A");
        go(dangKy, R.id.edtTextEmail, email);
        dangKy.findViewById(R.id.buttonSignup).performClick();
        // cho(() -> true) runs the queued main-thread work only once, so with the password still
        // blank nothing may have started.
        cho(() -> true);
        assertNull(shadowOf(dangKy).getNextStartedActivity());

        go(dangKy, R.id.edtTextPassword, "123");
        dangKy.findViewById(R.id.buttonSignup).performClick();
        // A full form leads to DangNhap once the server accepts it.
        cho(dangKy::isFinishing);
        assertEquals(DangNhap.class.getName(), shadowOf(dangKy).getNextStartedActivity().getComponent().getClassName());

        DangKy lai = Robolectric.setupActivity(DangKy.class);
        go(lai, R.id.edtTextName, "B");
        go(lai, R.id.edtTextEmail, email);
        go(lai, R.id.edtTextPassword, "456");
        lai.findViewById(R.id.buttonSignup).performClick();
        // The second sign-up with the same email waits for the server's refusal toast and must not
        // leave the screen.
        cho(() -> "Email đã tồn tại, vui lòng chọn email khác".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(lai).getNextStartedActivity());
    }

    @Test
    public void logInStoresAccountAndChatsThenOpensHome() throws Exception {
        Socket s = ketNoi();
        String email = email();
        // Each taiKhoan call returns the log-in reply, whose khachhang_id and session the messages
        // below need.
        JSONObject toi = taiKhoan(s, "Tôi", email);
        JSONObject ban1 = taiKhoan(ketNoi(), "Bạn Một", email());
        JSONObject ban2 = taiKhoan(ketNoi(), "Bạn Hai", email());
        // Privatechat id "0" asks the server to create a chat, so two chats with one message each
        // exist before the app logs in.
        guiTinNhan(s, toi, "0", ban1.getString("khachhang_id"), "chào 1");
        guiTinNhan(s, toi, "0", ban2.getString("khachhang_id"), "chào 2");
        s.close();

        assertEquals(TrangChu.class.getName(), dangNhap(email).getComponent().getClassName());
        Database db = new Database(app());
        Cursor kq = db.DB_GetData("SELECT * FROM khachhang");
        kq.moveToNext();
        // Column 2 of khachhang holds the server's account id, and column 3 holds the name.
        assertEquals(toi.getString("khachhang_id"), kq.getString(2));
        assertEquals("Tôi", kq.getString(3));
        // Log-in copies both chats, one banbe row per friend, and both messages into the store.
        assertEquals(2, db.DB_GetData("SELECT * FROM privatechat").getCount());
        kq = db.DB_GetData("SELECT tenbanbe FROM banbe ORDER BY tenbanbe");
        kq.moveToNext();
        assertEquals("Bạn Hai", kq.getString(0));
        kq.moveToNext();
        assertEquals("Bạn Một", kq.getString(0));
        assertEquals(2, db.DB_GetData("SELECT * FROM privatechat_detail").getCount());
    }

    @Test
    public void wrongPasswordToastsAndRefusedSessionEmptiesStore() throws Exception {
        String email = email();
        taiKhoan(ketNoi(), "C", email);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // An account row is stored first, so the refused session has something to clear.
        new Database(main).Insert_KhachHang("cu", "1", "C", png(0), email);
        DangNhap dangNhap = Robolectric.setupActivity(DangNhap.class);
        go(dangNhap, R.id.editTextEmail, email);
        go(dangNhap, R.id.editTextPassword, "sai");
        dangNhap.findViewById(R.id.buttonLogin).performClick();
        cho(() -> "Đăng nhập thất bại".equals(ShadowToast.getTextOfLatestToast()));

        app().setSessionString("khong-co");
        // Announcing a session the server does not know makes the app drop to MainActivity and
        // empty khachhang.
        app().getmSocket().emit("client-gui-session", "khong-co");
        cho(dangNhap::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(dangNhap).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, new Database(main).DB_GetData("SELECT * FROM khachhang").getCount());
    }

    @Test
    public void recoveryOfKnownEmailReturnsToLoginElseToasts() throws Exception {
        String email = email();
        taiKhoan(ketNoi(), "D", email);
        DangNhap dangNhap = Robolectric.setupActivity(DangNhap.class);
        dangNhap.findViewById(R.id.textViewQuenMK).performClick();
        // Tapping the recovery link hides the password field, and the login button then submits a
        // recovery request.
        assertEquals(View.GONE, dangNhap.findViewById(R.id.editTextPassword).getVisibility());
        go(dangNhap, R.id.editTextEmail, "khong@ichat.vn");
        dangNhap.findViewById(R.id.buttonLogin).performClick();
        cho(() -> "Email khôi phục không đúng".equals(ShadowToast.getTextOfLatestToast()));

        go(dangNhap, R.id.editTextEmail, email);
        dangNhap.findViewById(R.id.buttonLogin).performClick();
        cho(() -> "Vui lòng kiểm tra Email".equals(ShadowToast.getTextOfLatestToast()));
        // A known email ends recovery: the password field returns and kt_login goes back to 0.
        assertEquals(View.VISIBLE, dangNhap.findViewById(R.id.editTextPassword).getVisibility());
        assertEquals(0, dangNhap.kt_login);
    }
}
