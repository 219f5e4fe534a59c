/*
 * Application-wide state: the session string, customer id and name, several Boolean flags, a
 * friend id, and one Socket.IO client. The socket is built in an instance initializer from the
 * ichat.server system property, falling back to a fixed URL, and it is connected in onCreate.
 * Callers share it through getmSocket. The constructor sets the flags to false and the friend id
 * to "0", while the string fields stay null until a setter runs, as MainActivity does at startup.
 */
package com.mivazo.ichat;

import android.app.Application;

import com.beardedhen.androidbootstrap.TypefaceProvider;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.net.URISyntaxException;

public class StarterApplication extends Application {

    //bien toan cuc
    private String sessionString;
    private Boolean ktDangNhap;
    private Boolean ktDoiMatKhau;
    private String khachhang_id;
    private String tenkh;
    private Boolean ktChat;
    private Boolean ktInBox;
    private Boolean ktSession;
    private Boolean ktTimKiem;
    private String ktBanBe_id;
    //bien socket
    private Socket mSocket;
    {
        try {
            // On a URISyntaxException the empty catch leaves mSocket null.
            mSocket = IO.socket(System.getProperty("ichat.server", "https://chat-server.example/"));
        } catch (URISyntaxException e) {}
    }

    //ham khoi tao
    public StarterApplication(){
        // The flags are boxed Booleans, so they are set here to make their getters return false
        // rather than null until a setter changes them.
        ktDangNhap=false;
        ktDoiMatKhau=false;
        ktChat=false;
        ktInBox=false;
        ktSession=false;
        ktTimKiem=false;
        // Friend id starts as the string "0", the same fallback MainActivity uses for the customer
        // id.
        ktBanBe_id="0";
    }

    //ham khoi tao socket
    public Socket getmSocket(){
        // Every caller receives this same instance, the one connected in onCreate.
        return mSocket;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Connects once when the process starts; the instance initializer has already created
        // mSocket, because initializers run before the constructor body and long before onCreate.
        mSocket.connect();
        //khoi tao bootstrap
        TypefaceProvider.registerDefaultIconSets();
    }

    //cac setter,getter bien toan cuc
    public String getSessionString() {
        // Null until MainActivity's onCreate stores either the saved value or its "null session"
        // fallback.
        return sessionString;
    }

    public void setSessionString(String sessionString) {
        this.sessionString = sessionString;
    }

    public Boolean getKtDangNhap() {
        return ktDangNhap;
    }

    public void setKtDangNhap(Boolean ktDangNhap) {
        this.ktDangNhap = ktDangNhap;
    }

    public Boolean getKtDoiMatKhau() {
        return ktDoiMatKhau;
    }

    public void setKtDoiMatKhau(Boolean ktDoiMatKhau) {
        this.ktDoiMatKhau = ktDoiMatKhau;
    }

    public String getKhachhang_id() {
        return khachhang_id;
    }

    public void setKhachhang_id(String khachhang_id) {
        this.khachhang_id = khachhang_id;
    }

    public String getTenkh() {
        return tenkh;
    }

    public void setTenkh(String tenkh) {
        this.tenkh = tenkh;
    }

    public Boolean getKtChat() {
        return ktChat;
    }

    public void setKtChat(Boolean ktChat) {
        this.ktChat = ktChat;
    }

    public Boolean getKtInBox() {
        return ktInBox;
    }

    public void setKtInBox(Boolean ktInBox) {
        this.ktInBox = ktInBox;
    }

    public Boolean getKtSession() {
        return ktSession;
    }

    public void setKtSession(Boolean ktSession) {
        this.ktSession = ktSession;
    }

    public Boolean getKtTimKiem() {
        return ktTimKiem;
    }

    public void setKtTimKiem(Boolean ktTimKiem) {
        this.ktTimKiem = ktTimKiem;
    }

    public String getKtBanBe_id() {
        return ktBanBe_id;
    }

    public void setKtBanBe_id(String ktBanBe_id) {
        this.ktBanBe_id = ktBanBe_id;
    }
}
