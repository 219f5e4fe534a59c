/*
 * Lets the user change their password over the app's shared Socket.IO connection. Three text
 * fields feed one check that enables the submit button only for a well-formed request. A click
 * sends the session string with the trimmed old and new passwords as client-gui-DoiMatKhau. The
 * answer arrives on server-gui-DoiMK-ThanhCong, where a listener keeps only replies for this
 * session. On success it opens TrangChu and removes this fragment; otherwise it reports a wrong
 * old password.
 */
package com.mivazo.ichat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Socket;
import com.mivazo.ichat.R;
import com.mivazo.ichat.StarterApplication;
import com.mivazo.ichat.TrangChu;

import org.json.JSONException;
import org.json.JSONObject;

public class DoiMatKhauFragment extends Fragment{

    StarterApplication st;
    EditText edtMKcu,edtMKmoi,edtMKnhaplai;
    BootstrapButton btnDoiMatKhau;
    Socket mSocket;
    /**
     * Session captured once when the view is built; incoming replies are matched against this
     * value, not against a fresh read.
     */
    String session_data;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_doimatkhau, container, false);

        st = (StarterApplication) getActivity().getApplicationContext();
        session_data=st.getSessionString();
        mSocket = st.getmSocket();
        // Dropping every existing handler for this event first means a rebuilt view never stacks a
        // second copy, so one reply yields one toast.
        mSocket.off("server-gui-DoiMK-ThanhCong");
        mSocket.on("server-gui-DoiMK-ThanhCong", DoiMKThanhCong);

        edtMKcu=(EditText) v.findViewById(R.id.editTextMKcu);
        edtMKmoi=(EditText) v.findViewById(R.id.editTextMKmoi);
        edtMKnhaplai=(EditText) v.findViewById(R.id.editTextMKnhaplai);
        btnDoiMatKhau=(BootstrapButton) v.findViewById(R.id.buttonDoiMatKhau);
        btnDoiMatKhau.setEnabled(false);

        // Each of the three fields reruns the same check after every edit, so the button reflects
        // the current text of all three.
        edtMKcu.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                BatSuKien();
            }
        });
        edtMKmoi.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                BatSuKien();
            }
        });
        edtMKnhaplai.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                BatSuKien();

            }
        });
        btnDoiMatKhau.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session is read again here, while replies are filtered by session_data from
                // view creation; both come from the same StarterApplication getter.
                String session = st.getSessionString();
                JSONObject taikhoan = new JSONObject();
                try {
                    taikhoan.put("session",session);
                    taikhoan.put("password",edtMKcu.getText().toString().trim());
                    taikhoan.put("password_new",edtMKmoi.getText().toString().trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mSocket.emit("client-gui-DoiMatKhau",taikhoan);
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once the view is gone, a late reply must not reach this fragment.
        mSocket.off("server-gui-DoiMK-ThanhCong", DoiMKThanhCong);
    }

    public void BatSuKien()
    {
        // Enables only when all three trimmed values are non-empty, the new one equals the
        // confirmation, and new differs from old. Example: old "abc", new " xyz", confirm "xyz "
        // both trim to "xyz" and enable; old "xyz" with new "xyz" stays disabled.
        if (!edtMKcu.getText().toString().trim().isEmpty() && !edtMKmoi.getText().toString().trim().isEmpty() && !edtMKnhaplai.getText().toString().trim().isEmpty() && edtMKmoi.getText().toString().trim().equals(edtMKnhaplai.getText().toString().trim()) && !edtMKcu.getText().toString().trim().equals(edtMKmoi.getText().toString().trim()))
        {
            btnDoiMatKhau.setEnabled(true);
        }
        else
        {
            btnDoiMatKhau.setEnabled(false);
        }
    }

    /**
     * Socket.IO calls this off the main thread, so all work is posted to the UI thread before
     * views are touched or activities started.
     */
    private Emitter.Listener DoiMKThanhCong = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Expects the first argument to be a JSON object carrying the string fields
                    // noidung and session.
                    JSONObject data = (JSONObject) args[0];
                    String noidung;
                    String session;

                    try {
                        noidung = data.getString("noidung");
                        session = data.getString("session");
                        // Replies whose session differs from this fragment's are ignored silently,
                        // with no toast.
                        if (session.equals(session_data)) {
                            // Only the exact string "true" counts as success; any other value is
                            // shown as a wrong old password.
                            if (noidung.equals("true")) {
                                Toast.makeText(getActivity().getApplicationContext(), "Doi mat khau thanh cong", Toast.LENGTH_SHORT).show();
                                Intent mhTrangChu = new Intent(getActivity().getApplicationContext(), TrangChu.class);
                                startActivity(mhTrangChu);
                                // Removing the fragment after launching TrangChu triggers
                                // onDestroyView, which detaches this listener.
                                getActivity().getSupportFragmentManager().beginTransaction().remove(DoiMatKhauFragment.this).commit();
                            } else {
                                Toast.makeText(getActivity().getApplicationContext(), "Doi mat khau that bai, sai mat khau cu", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        // A reply missing either field is dropped without any message to the user.
                        return;
                    }
                }
            });
        }
    };
}
