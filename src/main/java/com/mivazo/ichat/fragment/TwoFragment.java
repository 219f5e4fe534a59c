/*
 * Shows the user's contacts from the local banbe table in a list and, while the search box holds
 * text, swaps in search results sent back by the server. Each edit that leaves non-blank text
 * emits the query over the shared application socket. The reply listener rebuilds the list on the
 * UI thread, and emptying the box restores the list loaded when the view was created. The
 * ktTimKiem flag is shared by the text watcher, the clear button, the reply listener and the row
 * click handler. Tapping a row opens a private chat for that entry.
 */
package com.mivazo.ichat.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Socket;
import com.mivazo.ichat.DanhBa;
import com.mivazo.ichat.DanhBaAdapter;
import com.mivazo.ichat.Database;
import com.mivazo.ichat.PrivateChat;
import com.mivazo.ichat.R;
import com.mivazo.ichat.StarterApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwoFragment extends Fragment {
    public ListView lvDanhBa;

    EditText edtTimKiem;

    ImageButton imgXoaTK;

    StarterApplication st;

    Database db;

    String khachhang_id, session_data;

    Socket mSocket;

    /**
     * mangDanhBa must always be the list behind the current adapter, because the click handler
     * indexes it by row position; mangDanhBa_old keeps a reference to the local contacts list for
     * restoring.
     */
    ArrayList<DanhBa> mangDanhBa, mangDanhBa_old;

    /**
     * True while search mode is on; it decides whether late replies are applied and whether taps
     * pass avatar and name.
     */
    Boolean ktTimKiem = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private Emitter.Listener KetQuaTimKiem = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Socket callbacks do not run on the UI thread, so the list view is only touched
            // inside runOnUiThread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A reply that arrives after the search box was cleared would replace the
                    // restored contacts, so it is dropped.
                    if (!ktTimKiem) {
                        return;
                    }
                    JSONObject data = (JSONObject) args[0];
                    try {
                        // A reply whose kttimkiem field is the string "false" empties the list by
                        // removing its adapter.
                        if (data.getString("kttimkiem").equals("false")) {

                            lvDanhBa.setAdapter(null);

                        } else {

                            JSONArray khachhang = data.getJSONArray("noidung");
                            mangDanhBa = new ArrayList<>();

                            for (int i = 0; i < khachhang.length(); i++) {
                                JSONObject row_js = khachhang.getJSONObject(i);

                                byte[] hinh = (byte[]) row_js.get("avatar");

                                // Search rows get "0" in the first slot, which local rows fill
                                // from column 3 of banbe; the click handler sends that value as
                                // privatechat_id.
                                mangDanhBa.add(new DanhBa("0", row_js.getString("khachhang_id"), row_js.getString("tenkh"), hinh, "1"));

                            }

                            DanhBaAdapter adapter = new DanhBaAdapter(getActivity().getApplicationContext(), R.layout.activity_dong_danh_ba, mangDanhBa);
                            lvDanhBa.setAdapter(adapter);
                        }
                    } catch (JSONException e) {
                    }

                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_two, container, false);

        db = new Database(getActivity().getApplicationContext());

        st = ((StarterApplication) getActivity().getApplicationContext());
        khachhang_id = st.getKhachhang_id();
        session_data = st.getSessionString();

        mSocket = st.getmSocket();
        // Removing every listener for this event before adding ours keeps a re-created view from
        // registering the handler twice.
        mSocket.off("server-gui-KetQuaTimKiem");
        mSocket.on("server-gui-KetQuaTimKiem", KetQuaTimKiem);

        //Lấy button xóa tìm kiếm gán vào đối tượng
        imgXoaTK = (ImageButton) v.findViewById(R.id.imageButtonXoaTimKiem);
        //bắt sự kiện xóa tìm kiếm
        imgXoaTK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //xóa data tìm kiếm
                edtTimKiem.setText("");
                // setText("") already runs afterTextChanged synchronously, and with the flag true
                // that call restores the local list and clears the flag, so this line only repeats
                // the reset.
                ktTimKiem = false;
                //ẩn button
                imgXoaTK.setVisibility(View.INVISIBLE);
            }
        });

        //lấy và kiểm tra nội dung ô tìm kiếm
        edtTimKiem = (EditText) v.findViewById(R.id.editTextTimKiem);
        edtTimKiem.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //hiện nút xóa
                if (ktTimKiem != true) {
                    ktTimKiem = true;
                    imgXoaTK.setVisibility(View.VISIBLE);
                }

                //Nếu xóa hết data tìm kiếm hiện danh bạ ban đầu
                if (edtTimKiem.getText().toString().trim().isEmpty() && ktTimKiem) {
                    ktTimKiem = false;
                    imgXoaTK.setVisibility(View.INVISIBLE);

                    // Points back at the original list object, so row positions match the local
                    // contacts again.
                    mangDanhBa = mangDanhBa_old;

                    DanhBaAdapter adapter = new DanhBaAdapter(getActivity().getApplicationContext(), R.layout.activity_dong_danh_ba, mangDanhBa);
                    lvDanhBa.setAdapter(adapter);
                }

                //gửi server tìm kiếm khi edittext != rỗng
                if (!edtTimKiem.getText().toString().trim().isEmpty()) {
                    JSONObject timkiem = new JSONObject();
                    try {
                        timkiem.put("session", session_data);
                        timkiem.put("timkiem", edtTimKiem.getText().toString().trim());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The query is sent with the session string from the application object;
                    // results come back through KetQuaTimKiem.
                    mSocket.emit("client-gui-timkiem", timkiem);
                }
            }
        });

        lvDanhBa = (ListView) v.findViewById(R.id.listViewDanhBa);
        lvDanhBa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent mhPrivatChat = new Intent(getActivity().getApplicationContext(), PrivateChat.class);

                // For a local contact this is column 3 of banbe; for a search result it is "0".
                String privatechat_id = mangDanhBa.get(position).id;
                String khachhang_id = st.getKhachhang_id();
                String nguoinhan_id = mangDanhBa.get(position).khachhang_id;

                mhPrivatChat.putExtra("privatechat_id", privatechat_id);
                mhPrivatChat.putExtra("khachhang_id", khachhang_id);
                mhPrivatChat.putExtra("nguoinhan_id", nguoinhan_id);

                // Avatar and name are added only for search results; for local contacts only the
                // three ids are passed.
                if (ktTimKiem) {
                    byte[] avatarTimKiem = mangDanhBa.get(position).avatar;

                    mhPrivatChat.putExtra("avatar", avatarTimKiem);
                    mhPrivatChat.putExtra("tenkh", mangDanhBa.get(position).tenkh);
                }

                startActivity(mhPrivatChat);
            }
        });

        //Hiển thị danh bạ vào listview
        mangDanhBa = new ArrayList<DanhBa>();
        // Columns are read by position: 0 is the contact id, 1 the avatar blob, 2 the name and 3
        // the private chat id, sorted by tenbanbe ascending.
        Cursor kq = db.DB_GetData("SELECT * FROM banbe order by tenbanbe asc");
        while (kq.moveToNext()) {
            byte[] hinh = kq.getBlob(1);

            mangDanhBa.add(new DanhBa(kq.getString(3), kq.getString(0), kq.getString(2), hinh, "1"));
        }
        kq.close();

        DanhBaAdapter adapter = new DanhBaAdapter(getActivity().getApplicationContext(), R.layout.activity_dong_danh_ba, mangDanhBa);
        lvDanhBa.setAdapter(adapter);

        // Keeps a second reference to the same list, not a copy, for restoring after a search.
        mangDanhBa_old = mangDanhBa;

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes only this fragment's listener, so replies arriving after the view is gone no
        // longer reach the old list view.
        mSocket.off("server-gui-KetQuaTimKiem", KetQuaTimKiem);
    }
}
