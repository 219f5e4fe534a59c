/*
 * Holds one contact entry: ids, a name, avatar image bytes and a status; DanhBaAdapter reads only
 * the name and avatar.
 */
package com.mivazo.ichat;

public class DanhBa {
    public String id;
    public String khachhang_id;
    public String tenkh;
    public byte[] avatar;
    public String status;

    public DanhBa(String id,String khachhang_id,String tenkh,byte[] avatar,String status) {
        this.id=id;
        this.khachhang_id=khachhang_id;
        this.tenkh = tenkh;
        this.avatar = avatar;
        this.status=status;
    }
}
