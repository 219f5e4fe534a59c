/*
 * Builds the conversation list for this tab from the local database each time the view is created.
 * For each conversation that has messages, it takes the newest message and looks up a
 * participant's picture in the banbe table. It picks that participant by comparing the stored ids
 * with the logged-in id, then adds a BanBe row with a preview. Tapping a row opens PrivateChat
 * with that conversation's ids. The list is built once per view creation and is not refreshed
 * here.
 */
package com.mivazo.ichat.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivazo.ichat.BanBe;
import com.mivazo.ichat.BanBeAdapter;
import com.mivazo.ichat.Database;
import com.mivazo.ichat.PrivateChat;
import com.mivazo.ichat.R;
import com.mivazo.ichat.StarterApplication;

import java.util.ArrayList;

public class OneFragment extends Fragment{

    StarterApplication st;
    ArrayList<BanBe> mangBanBe;
    Database db;
    String khachhang_id;
    /**
     * Public and static, so the most recently created list view is reachable from other classes
     * without a fragment reference.
     */
    public static ListView lvOne;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_one, container, false);
        lvOne=(ListView) v.findViewById(R.id.listViewOne);
        db=new Database(getActivity().getApplicationContext());
        st=(StarterApplication) getActivity().getApplicationContext();
        khachhang_id=st.getKhachhang_id();
        // Row positions index straight into mangBanBe because the adapter is built from that same
        // list.
        lvOne.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent mhPrivatChat=new Intent(getActivity().getApplicationContext(),PrivateChat.class);
                String privatechat_id=mangBanBe.get(position).id;
                String khachhang_id=st.getKhachhang_id();
                String nguoinhan_id=mangBanBe.get(position).khachhang_id;
                mhPrivatChat.putExtra("privatechat_id",privatechat_id);
                mhPrivatChat.putExtra("khachhang_id",khachhang_id);
                mhPrivatChat.putExtra("nguoinhan_id",nguoinhan_id);
                startActivity(mhPrivatChat);
            }
        });
        mangBanBe= new ArrayList<BanBe>();
        // Starting from message details means conversations with no messages never appear;
        // DISTINCT gives one pass per conversation.
        Cursor kq_loc=db.DB_GetData("SELECT DISTINCT privatechat_id FROM privatechat_detail order by id desc");
        while(kq_loc.moveToNext())
        {
            Cursor kq=db.DB_GetData("SELECT * FROM privatechat where id="+kq_loc.getString(0));
            while (kq.moveToNext())
            {
                // Only the newest detail row, by highest id, supplies the preview text, sender and
                // time.
                Cursor kq2=db.DB_GetData("SELECT * FROM privatechat_detail where privatechat_id="+kq.getString(0)+" order by id desc limit 1");
                while (kq2.moveToNext())
                {
                    String nguoigui_id=kq2.getString(2);
                    String noidung=kq2.getString(3);
                    String thoigian=kq2.getString(5);
                    // When column 1 of privatechat matches the logged-in id, the friend row and
                    // display name come from columns 2 and 4; otherwise they come from columns 1
                    // and 3.
                    if(khachhang_id.equals(kq.getString(1)))
                    {
                        Cursor kq3=db.DB_GetData("SELECT * FROM banbe where id="+kq.getString(2));
                        while (kq3.moveToNext())
                        {
                            byte[] hinh=kq3.getBlob(1);
                            // Messages the logged-in user sent are prefixed with "Bạn: " and carry
                            // the fixed last argument "2"; received ones pass column 7 of the
                            // detail row instead.
                            if(khachhang_id.equals(nguoigui_id))
                            {
                                mangBanBe.add(new BanBe(kq.getString(0),kq.getString(2),kq.getString(4),"Bạn: "+noidung,thoigian,hinh,"2"));
                            }
                            else
                            {
                                mangBanBe.add(new BanBe(kq.getString(0),kq.getString(2),kq.getString(4),noidung,thoigian,hinh,kq2.getString(7)));
                            }
                        }
                        kq3.close();
                    }
                    else
                    {
                        Cursor kq3=db.DB_GetData("SELECT * FROM banbe where id="+kq.getString(1));
                        while (kq3.moveToNext())
                        {
                            byte[] hinh=kq3.getBlob(1);
                            if(khachhang_id.equals(nguoigui_id))
                            {
                                mangBanBe.add(new BanBe(kq.getString(0),kq.getString(1),kq.getString(3),"Bạn: "+noidung,thoigian,hinh,"2"));
                            }
                            else
                            {
                                mangBanBe.add(new BanBe(kq.getString(0),kq.getString(1),kq.getString(3),noidung,thoigian,hinh,kq2.getString(7)));
                            }
                        }
                        kq3.close();
                    }
                }
                kq2.close();

            }
            kq.close();
            // A fresh adapter over the shared list is set after each conversation, so the last one
            // holds every row; if privatechat_detail is empty, no adapter is set at all.
            BanBeAdapter adapter=new BanBeAdapter(getActivity().getApplicationContext(), R.layout.activity_dong_ban_be,mangBanBe);
            lvOne.setAdapter(adapter);
        }
        kq_loc.close();

        return v;
    }
}
