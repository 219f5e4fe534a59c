/*
 * Launches MainActivity on an empty store and on one with an account row. It checks the created
 * tables, the buttons shown, the call client start and the next screen.
 */
package com.mivazo.ichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

// J1: the app start, with and without a stored account.
public class MainActivityTest extends IChatTest {
    @Test
    public void withoutAccountShowsButtonsAndOpensLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A first launch creates all four tables.
        Cursor kq = new Database(main).DB_GetData("SELECT name FROM sqlite_master WHERE type='table' AND name IN ('privatechat','banbe','privatechat_detail','khachhang')");
        assertEquals(4, kq.getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonDangKy).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonDangNhap).getVisibility());
        main.findViewById(R.id.buttonDangNhap).performClick();
        // Without an account, the login button opens DangNhap.
        assertEquals(DangNhap.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withStoredAccountStartsCallClientAndOpensHome() {
        // The first launch creates the database, so the account can be inserted before the second
        // launch.
        Robolectric.buildActivity(MainActivity.class).setup();
        new Database(app()).Insert_KhachHang("phien", "7", "An", png(0), "an@ichat.vn");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.buttonDangNhap).getVisibility());
        // The call client's log shows MainActivity started it with the stored id "7" as the user
        // name.
        assertTrue(ShadowLog.getLogsForTag("SinchClient").stream().anyMatch(l -> l.msg.equals("started for user 7")));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TrangChu.class.getName(), next.getComponent().getClassName());
    }
}
