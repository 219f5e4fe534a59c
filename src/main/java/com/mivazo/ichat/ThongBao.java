package com.mivazo.ichat;

//lop ThongBao
public class ThongBao {

    //khai bao thuoc tinh
    public String id;
    public String noidung;
    public String thoigian;
    public String tenkh;
    public String avatar;

}
