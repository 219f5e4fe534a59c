/*
 * Turns each BanBe into a list row. It reuses or inflates the row layout, decodes the avatar bytes
 * into a bitmap, and fills in the name and text, with the text in bold when status is "1". It then
 * rewrites the UTC time stamp as hour, minute and date for display.
 */
package com.mivazo.ichat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class BanBeAdapter extends ArrayAdapter<BanBe> {

    public BanBeAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public BanBeAdapter(Context context, int resource, List<BanBe> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list passes one, so a new layout is inflated only when
        // convertView is null.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.activity_dong_ban_be, null);
        }
        BanBe b = getItem(position);
        if (b != null) {
            CircleImageView imgAvatar = (CircleImageView) v.findViewById(R.id.viewAvatarBanBe);
            TextView tvTen = (TextView) v.findViewById(R.id.textViewTenBanBe);
            TextView tvNoiDung = (TextView) v.findViewById(R.id.textViewNoiDungBanBe);
            TextView tvThoiGian = (TextView) v.findViewById(R.id.textViewThoiGianBanBe);
            byte[] hinh = b.avatar;
            // The avatar must be non-null because its length is read, and bytes that are not a
            // decodable image give a null bitmap.
            Bitmap bitmap = BitmapFactory.decodeByteArray(hinh, 0, hinh.length);
            imgAvatar.setImageBitmap(bitmap);
            tvTen.setText(b.tenkh);
            tvNoiDung.setText(b.noidung);
            // The text is set back to normal first because a recycled row may still be bold from
            // an earlier item.
            tvNoiDung.setTypeface(null, Typeface.NORMAL);
            if(b.status.equals("1")){
                tvNoiDung.setTypeface(null, Typeface.BOLD);
            }

            // The time is parsed as UTC but formatted in the device's default zone, so the shown
            // hour shifts by the local offset.
            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            DateFormat outputFormat = new SimpleDateFormat("HH:mm dd-MM-yyyy");
            Date date = null;
            try {
                date = inputFormat.parse(b.thoigian);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // If parsing failed, the raw thoigian string is shown as it is.
            String outputText = date == null ? b.thoigian : outputFormat.format(date);
            tvThoiGian.setText(outputText);
        }
        return v;
    }
}
