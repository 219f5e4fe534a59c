/*
 * Plain chat-message record whose fields mirror the privatechat_detail columns, plus isMe, which
 * chooses the row layout in TinNhanAdapter, and the sender's avatar.
 */
package com.mivazo.ichat;

import android.graphics.Bitmap;

public class TinNhan {

    //khai bao thuoc tinh
    public String id;
    public String privatechat_id;
    public String khachhang_id;
    public String noidung;
    /**
     * Raw image bytes, decoded by TinNhanAdapter when loai_id is "2".
     */
    public byte[] data;
    public String thoigian;
    public String loai_id;
    public String status;
    /**
     * True selects the sent-message layout with the seen label; false selects the received layout.
     */
    public boolean isMe;
    public Bitmap hinh_kh;

    //ham khoi tao
    public TinNhan(String id, String privatechat_id, String khachhang_id, String noidung, byte[] data, String thoigian, String loai_id, String status, boolean isMe, Bitmap hinh) {
        super();
        this.id = id;
        this.privatechat_id = privatechat_id;
        this.khachhang_id = khachhang_id;
        this.noidung = noidung;
        this.data = data;
        this.thoigian = thoigian;
        this.loai_id = loai_id;
        this.status = status;
        this.isMe = isMe;
        this.hinh_kh = hinh;
    }
}
