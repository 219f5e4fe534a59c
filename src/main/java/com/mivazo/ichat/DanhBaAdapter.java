/*
 * Turns each DanhBa into a list row by reusing or inflating the row layout, then showing the
 * avatar decoded from its bytes and the name.
 */
package com.mivazo.ichat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class DanhBaAdapter extends ArrayAdapter<DanhBa> {

    public DanhBaAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public DanhBaAdapter(Context context, int resource, List<DanhBa> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when available, and the layout is inflated only when
        // convertView is null.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.activity_dong_danh_ba, null);
        }
        DanhBa d = getItem(position);
        if (d != null) {
            CircleImageView imgAvatar = (CircleImageView) v.findViewById(R.id.viewAvatarDanhBa);
            TextView tvTen = (TextView) v.findViewById(R.id.textViewTenDanhBa);
            byte[] hinh = d.avatar;
            // The avatar must be non-null because its length is read, and undecodable bytes give a
            // null bitmap, which leaves the image empty.
            Bitmap bitmap = BitmapFactory.decodeByteArray(hinh, 0, hinh.length);
            imgAvatar.setImageBitmap(bitmap);
            tvTen.setText(d.tenkh);
        }
        return v;
    }
}
