/*
 * Holds one row for BanBeAdapter: ids, a name, a text, a time string, avatar image bytes and a
 * status flag.
 */
package com.mivazo.ichat;

public class BanBe {
    public String id;
    public String khachhang_id;
    public String tenkh;
    public String noidung;
    public String thoigian;
    public byte[] avatar;
    /**
     * BanBeAdapter shows noidung in bold only when this equals "1".
     */
    public String status;

    public BanBe(String id,String khachhang_id, String tenkh, String noidung,String thoigian, byte[] avatar,String status) {
        this.id=id;
        this.khachhang_id=khachhang_id;
        this.tenkh = tenkh;
        this.noidung = noidung;
        this.thoigian=thoigian;
        this.avatar = avatar;
        this.status=status;
    }
}
