/*
 * Static helpers create accounts, open extra sockets, send an event and wait for its reply, and
 * pump the main looper until a condition holds, so each test can script a conversation between the
 * app and other users. The app's own socket lives across tests, which is why the after-hook clears
 * it.
 */
package com.mivazo.ichat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app under Robolectric against the chat server stand-in: starts the stand-in once
 * (unless ichat.server already names a server), binds SinchService as Android does, and drops the
 * socket listeners that a test's activities left on the shared socket.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class IChatTest {
    /**
     * Added to each generated email, so two calls in the same nanosecond still differ.
     */
    static int dem;

    @BeforeClass
    public static void startServer() throws Exception {
        // @BeforeClass runs once per test class; the property makes later classes reuse the first
        // server.
        if (System.getProperty("ichat.server") != null) {
            return;
        }
        Process process = new ProcessBuilder("node", "stubs/chat-server/server.js", "0")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // The server's first output line is read as its port, so this blocks until the server has
        // written it.
        System.setProperty("ichat.server", "http://127.0.0.1:" + out.readLine());
        // The rest of the output is copied to the console on a daemon thread. This way the child
        // never blocks on a full pipe, and the thread does not keep the JVM alive.
        Thread drain = new Thread(() -> out.lines().forEach(System.out::println));
        drain.setDaemon(true);
        drain.start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
    }

    @Before
    public void bindSinchService() {
        StarterApplication app = app();
        // Robolectric does not start services on bindService; this registers a real SinchService
        // binder so that BaseActivity's connection receives it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SinchService.class),
                Robolectric.setupService(SinchService.class).onBind(null));
    }

    @After
    public void dropListeners() {
        // off() with no event removes every listener on the app's socket, including those left by
        // this test's activities.
        app().getmSocket().off();
    }

    static StarterApplication app() {
        return (StarterApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    static void cho(BooleanSupplier dieuKien) throws InterruptedException {
        long het = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling the main looper runs tasks posted from socket threads, such as runOnUiThread
            // work, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (dieuKien.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < het);
            Thread.sleep(20);
        }
    }

    static String email() {
        return "kh" + System.nanoTime() + "_" + (++dem) + "@ichat.vn";
    }

    static byte[] png(int mau) {
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(mau);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /** A second user's own connection to the stand-in. */
    static Socket ketNoi() throws Exception {
        IO.Options options = new IO.Options();
        // forceNew gives each call its own connection instead of sharing the manager for the same
        // URL, so each socket can log in as a different user.
        options.forceNew = true;
        return IO.socket(System.getProperty("ichat.server"), options).connect();
    }

    static JSONObject hoi(Socket socket, String event, Object payload, String answer) throws Exception {
        CompletableFuture<JSONObject> ketQua = new CompletableFuture<>();
        // The one-shot listener is registered before the emit so a fast reply is not missed; the
        // first answer event, from any sender, completes the future.
        socket.once(answer, args -> ketQua.complete((JSONObject) args[0]));
        socket.emit(event, payload);
        // Waits at most 15 seconds, then throws TimeoutException.
        return ketQua.get(15, TimeUnit.SECONDS);
    }

    /** Signs up an account with password "123" on the stand-in and logs it in on that socket. */
    static JSONObject taiKhoan(Socket socket, String tenkh, String email) throws Exception {
        hoi(socket, "client-gui-dangky", new JSONObject().put("tenkh", tenkh).put("email", email)
                .put("password", "123").put("avatar", png(Color.BLUE)), "server-gui-ketquadangky");
        // The sign-up reply is ignored; the returned log-in reply carries the session and
        // khachhang_id that later calls need.
        return hoi(socket, "client-gui-taikhoan", new JSONObject().put("email", email).put("password", "123"),
                "server-gui-KetQuaDangNhap");
    }

    static void guiTinNhan(Socket socket, JSONObject tk, String privatechat_id, String nguoinhan_id, String noidung) throws Exception {
        // Returns only after the sender's socket receives server-gui-tinnhan, so the message is on
        // the server before the test goes on.
        hoi(socket, "client-gui-tinnhan", new JSONObject().put("session", tk.getString("session"))
                .put("privatechat_id", privatechat_id).put("nguoinhan_id", nguoinhan_id)
                .put("noidung", noidung).put("loai_id", "1"), "server-gui-tinnhan");
    }

    static void go(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Logs in through MainActivity and DangNhap, as a user does, and returns the TrangChu intent. */
    static Intent dangNhap(String email) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonDangNhap).performClick();
        // DangNhap is built from the intent MainActivity started, so it gets whatever extras
        // MainActivity passes.
        DangNhap dangNhap = Robolectric.buildActivity(DangNhap.class, shadowOf(main).getNextStartedActivity()).setup().get();
        go(dangNhap, R.id.editTextEmail, email);
        go(dangNhap, R.id.editTextPassword, "123");
        dangNhap.findViewById(R.id.buttonLogin).performClick();
        cho(dangNhap::isFinishing);
        return shadowOf(dangNhap).getNextStartedActivity();
    }
}
