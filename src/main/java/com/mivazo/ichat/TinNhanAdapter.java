/*
 * ArrayAdapter that builds one chat row per TinNhan. Items with isMe use activity_dong_tin_nhan
 * and all others use activity_dong_tin_nhan2. Inside a row, loai_id picks the content: "1" shows
 * the text, "2" decodes data into the image view and hides the text, and "3" shows a fixed
 * audio-message label. thoigian is parsed as a UTC timestamp and shown in the device's time zone
 * as hour:minute followed by day-month-year.
 */
package com.mivazo.ichat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class TinNhanAdapter extends ArrayAdapter<TinNhan> {

    //khoi tao adapter
    public TinNhanAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    //khoi tao adapter voi danh sach tin nhan
    public TinNhanAdapter(Context context, int resource, List<TinNhan> items) {
        super(context, resource, items);
    }

    //dat view cua item trong list
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // v is returned as convertView only when the item is null; otherwise each branch inflates
        // a fresh row and discards it.
        View v = convertView;
        LayoutInflater vi = LayoutInflater.from(getContext());
        TinNhan p = getItem(position);
        if (p != null) {
            if (p.isMe) {
                v = vi.inflate(R.layout.activity_dong_tin_nhan, null);
                TextView tvTinNhan = (TextView) v.findViewById(R.id.txtTinNhan1);
                TextView tvThoiGian = (TextView) v.findViewById(R.id.txtThoiGian1);
                ImageView imgHinhTN = (ImageView) v.findViewById(R.id.imageViewHinhTN1);
                // Only status "2" reveals the seen label; any other value leaves the label as the
                // layout defines it.
                if (p.status.equals("2")) {
                    TextView tvDaXem = (TextView) v.findViewById(R.id.txtDaXem);
                    tvDaXem.setVisibility(View.VISIBLE);
                }

                CircleImageView avatar = (CircleImageView) v.findViewById(R.id.viewAvatarPC1);
                avatar.setImageBitmap(p.hinh_kh);

                // Image hidden and text shown as the starting state, so only the type "2" branch
                // below has to swap them.
                imgHinhTN.setVisibility(View.GONE);
                tvTinNhan.setVisibility(View.VISIBLE);

                //su ly tin nhan theo cac loai tin nhan
                if (p.loai_id.equals("1")) {
                    tvTinNhan.setText(p.noidung);
                } else if (p.loai_id.equals("2")) {
                    tvTinNhan.setText("");
                    tvTinNhan.setVisibility(View.GONE);

                    imgHinhTN.setVisibility(View.VISIBLE);
                    byte[] hinh = p.data;
                    // Decodes the whole array; p.data must be non-null here, because hinh.length
                    // is read directly.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(hinh, 0, hinh.length);
                    imgHinhTN.setImageBitmap(bitmap);
                } else if (p.loai_id.equals("3")) {
                    // Type "3" shows only this label; a loai_id outside "1" to "3" leaves the text
                    // view with the layout's own content.
                    tvTinNhan.setText("Tin nhắn âm thanh (chọn để nghe)");
                }

                //su ly phan thoi gian tin nhan
                DateFormat inputFormat = new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                // The T and Z are quoted literals, so the zone is not read from the string; fixing
                // UTC here makes a time part of 14:05:00.000 become 21:05 on a device at UTC+7.
                inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                // No zone is set on this formatter, so it prints in the device's default time
                // zone, with two spaces between the time and the date.
                DateFormat outputFormat = new SimpleDateFormat("HH:mm  dd-MM-yyyy");

                Date parsed = null;
                try {
                    // A string that does not match the pattern only prints a stack trace; parsed
                    // stays null and the time view keeps its layout text.
                    parsed = inputFormat.parse(p.thoigian);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (parsed != null) {
                    String outputText = outputFormat.format(parsed);
                    tvThoiGian.setText(outputText);
                }
            } else {
                // Received row: the same type and time handling as above, but this layout has no
                // seen label, so status is not checked.
                v = vi.inflate(R.layout.activity_dong_tin_nhan2, null);
                TextView tvTinNhan = (TextView) v.findViewById(R.id.txtTinNhan2);
                TextView tvThoiGian = (TextView) v.findViewById(R.id.txtThoiGian2);
                ImageView imgHinhTN = (ImageView) v.findViewById(R.id.imageViewHinhTN2);

                CircleImageView avatar = (CircleImageView) v.findViewById(R.id.viewAvatarPC2);
                // The avatar comes from the message itself, so each row can show a different
                // sender's bitmap.
                avatar.setImageBitmap(p.hinh_kh);

                imgHinhTN.setVisibility(View.GONE);
                tvTinNhan.setVisibility(View.VISIBLE);

                //su ly tin nhan theo cac loai tin nhan
                if (p.loai_id.equals("1")) {
                    tvTinNhan.setText(p.noidung);
                } else if (p.loai_id.equals("2")) {
                    tvTinNhan.setText("");
                    tvTinNhan.setVisibility(View.GONE);

                    imgHinhTN.setVisibility(View.VISIBLE);
                    byte[] hinh = p.data;
                    // As in the sent branch, a type "2" message needs non-null data.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(hinh, 0, hinh.length);
                    imgHinhTN.setImageBitmap(bitmap);
                } else if (p.loai_id.equals("3")) {
                    tvTinNhan.setText("Tin nhắn âm thanh (chọn để nghe)");
                }

                //su ly thoi gian tin nhan
                DateFormat inputFormat = new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                DateFormat outputFormat = new SimpleDateFormat("HH:mm  dd-MM-yyyy");

                Date parsed = null;
                try {
                    parsed = inputFormat.parse(p.thoigian);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Formats only when parsing succeeded, matching the sent branch.
                if (parsed != null) {
                    String outputText = outputFormat.format(parsed);
                    tvThoiGian.setText(outputText);
                }
            }

        }
        return v;
    }
}
