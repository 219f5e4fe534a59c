/*
 * Wraps the SQLite file ichat.sqlite at version 1. It offers raw query and execute helpers plus
 * typed inserts for the khachhang, privatechat, privatechat_detail and banbe tables. onCreate and
 * onUpgrade create nothing, so the tables must already exist in the file. Each typed insert
 * compiles a statement, binds its values by position in table column order, executes it and closes
 * it.
 */
package com.mivazo.ichat;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONException;
import org.json.JSONObject;

public class Database extends SQLiteOpenHelper {


    public Database(Context context) {
        super(context, "ichat.sqlite", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The caller owns the returned cursor and must close it, while the database itself stays open
     * with the helper.
     */
    public Cursor DB_GetData(String SQL) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery(SQL, null);
        return c;
    }

    /**
     * Meant for statements without results, and the SQL runs exactly as given with no bound
     * arguments.
     */
    public void DB_QueryData(String SQL) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(SQL);
    }

    /**
     * The first column is fixed at 1 and the five arguments fill columns two to six. bindString
     * and bindBlob throw IllegalArgumentException on a null value.
     */
    public void Insert_KhachHang(String session, String khachhang_id, String tenkh, byte[] hinh, String email) {
        SQLiteDatabase db = getWritableDatabase();
        String sql = "INSERT INTO khachhang VALUES(1, ?, ?, ?, ?, ?)";
        SQLiteStatement statement = db.compileStatement(sql);
        statement.clearBindings();
        statement.bindString(1, session);
        statement.bindString(2, khachhang_id);
        statement.bindString(3, tenkh);
        statement.bindBlob(4, hinh);
        statement.bindString(5, email);
        statement.executeInsert();
        statement.close();
    }

    /**
     * The eight values must match the privatechat_detail column order, and none may be null
     * because of the bind calls.
     */
    public void Insert_PrivateChat_Detail(String id, String privatechat_id, String khachhang_id, String noidung, byte[] data, String thoigian, String loai_id,String status) {
        SQLiteDatabase db = getWritableDatabase();
        String sql = "INSERT INTO privatechat_detail VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
        SQLiteStatement statement = db.compileStatement(sql);
        statement.clearBindings();
        statement.bindString(1, id);
        statement.bindString(2, privatechat_id);
        statement.bindString(3, khachhang_id);
        statement.bindString(4, noidung);
        statement.bindBlob(5, data);
        statement.bindString(6, thoigian);
        statement.bindString(7, loai_id);
        statement.bindString(8,status);
        statement.executeInsert();
        statement.close();
    }

    /**
     * The columns are bound in the order id, avatar, name and privatechat_id, so the banbe table
     * must have exactly four columns in that order.
     */
    public void Insert_BanBe(String id, byte[] hinh, String tenbanbe, String privatechat_id) {
        SQLiteDatabase db = getWritableDatabase();
        String sql = "INSERT INTO banbe VALUES(?, ?, ?, ?)";
        SQLiteStatement statement = db.compileStatement(sql);
        statement.clearBindings();
        statement.bindString(1, id);
        statement.bindBlob(2, hinh);
        statement.bindString(3, tenbanbe);
        statement.bindString(4, privatechat_id);
        statement.executeInsert();
        statement.close();
    }

    /**
     * Stores a chat row as the server sends it. Each chat row has two members. The friend stored
     * in banbe is whichever member is not khachhang_id, compared as strings.
     */
    public void Insert_PrivateChat(JSONObject row_js, String khachhang_id) throws JSONException {
        // values are bound as parameters so quotes in them cannot break the statement
        getWritableDatabase().execSQL("INSERT INTO privatechat VALUES (?,?,?,?,?)", new Object[]{row_js.getLong("id"), row_js.getLong("khachhang1"), row_js.getLong("khachhang2"), row_js.getString("tenkh1"), row_js.getString("tenkh2")});
        // If khachhang_id differs from khachhang1, khachhang1 is taken as the friend, so an id
        // matching neither member still stores khachhang1. For example, id "7" with members 7 and
        // 9 stores 9 with hinh2 and tenkh2.
        if(khachhang_id.equals(row_js.getString("khachhang1"))){
            byte[] hinh = (byte[]) row_js.get("hinh2");
            Insert_BanBe(row_js.getString("khachhang2"), hinh, row_js.getString("tenkh2"), row_js.getString("id"));
        }else {
            byte[] hinh = (byte[]) row_js.get("hinh1");
            Insert_BanBe(row_js.getString("khachhang1"), hinh, row_js.getString("tenkh1"), row_js.getString("id"));
        }
    }
}
