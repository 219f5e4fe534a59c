/*
 * Shows and edits the user's display name and avatar, then sends both to the server. The stored
 * name and picture come from the local khachhang row with id 1. Two toggle buttons switch the name
 * between viewing and editing and reveal the gallery and camera pickers. A picked or captured
 * image is resized and checked against a size limit before it is shown. Saving reads the name and
 * the avatar view's current image and emits them with the session string as
 * client-gui-CapNhatTaiKhoan.
 */
package com.mivazo.ichat.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.github.nkzawa.socketio.client.Socket;
import com.mivazo.ichat.CircleImageView;
import com.mivazo.ichat.Database;
import com.mivazo.ichat.R;
import com.mivazo.ichat.StarterApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class TaiKhoanFragment extends Fragment{

    StarterApplication st;
    Database db;
    ImageButton ibAvatar,ibName,ibCamera,ibPhoto;
    CircleImageView imgAvatar;
    TextView tvName;
    EditText edtName;
    BootstrapButton btnLuuTK;
    /**
     * The two request codes tell onActivityResult whether a result came from the gallery chooser
     * or from the camera.
     */
    int PICK_IMAGE_REQUEST = 1;
    int PICK_CAMERA_REQUEST = 8888;
    Socket mSocket;
    String session_data;
    /**
     * True while the avatar pickers are shown; flipped by the avatar button and reset after an
     * image is accepted.
     */
    Boolean check_avatar=false;
    /**
     * True while the name field is in edit mode; Save reads the edit text only in that state.
     */
    Boolean check_name=false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_taikhoan, container, false);
        db = new Database(getActivity().getApplicationContext());

        st = (StarterApplication) getActivity().getApplicationContext();
        session_data=st.getSessionString();
        mSocket= st.getmSocket();

        imgAvatar=(CircleImageView) v.findViewById(R.id.viewAvatar);
        ibAvatar=(ImageButton) v.findViewById(R.id.imageButtonAvatarEdit);
        ibName=(ImageButton) v.findViewById(R.id.imageButtonNameEdit);
        ibCamera=(ImageButton) v.findViewById(R.id.imageButtonCameraEdit);
        ibPhoto=(ImageButton) v.findViewById(R.id.imageButtonPhotoEdit);
        tvName=(TextView) v.findViewById(R.id.textViewName);
        edtName=(EditText) v.findViewById(R.id.editTextName);
        btnLuuTK=(BootstrapButton) v.findViewById(R.id.buttonLuuTaiKhoan);

        // The pickers and the name editor stay hidden until their toggle is pressed.
        ibCamera.setVisibility(View.INVISIBLE);
        ibPhoto.setVisibility(View.INVISIBLE);
        edtName.setVisibility(View.INVISIBLE);

        ibAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!check_avatar) {
                    check_avatar=true;
                    ibAvatar.setImageResource(R.drawable.cancel);
                    ibPhoto.setVisibility(View.VISIBLE);
                    ibCamera.setVisibility(View.VISIBLE);
                }
                else {
                    check_avatar=false;
                    ibAvatar.setImageResource(R.drawable.pencil);
                    ibPhoto.setVisibility(View.INVISIBLE);
                    ibCamera.setVisibility(View.INVISIBLE);
                }
            }
        });
        ibName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!check_name)
                {
                    check_name=true;
                    ibName.setImageResource(R.drawable.cancel);
                    tvName.setVisibility(View.INVISIBLE);
                    // Editing starts from the name currently shown.
                    edtName.setText(tvName.getText().toString().trim());
                    edtName.setVisibility(View.VISIBLE);
                }
                else
                {
                    check_name=false;
                    ibName.setImageResource(R.drawable.pencil);
                    tvName.setVisibility(View.VISIBLE);
                    // Cancelling clears the draft; with check_name false again, Save uses tvName
                    // anyway.
                    edtName.setText("");
                    edtName.setVisibility(View.INVISIBLE);
                }
            }
        });

        ibPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileChooser();
            }
        });
        ibCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                // With no output location given, the camera app returns a small bitmap under the
                // "data" extra, which onActivityResult reads.
                startActivityForResult(cameraIntent, PICK_CAMERA_REQUEST);
            }
        });
        btnLuuTK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tenkh=tvName.getText().toString().trim();
                // A blank or whitespace-only entry falls back to the displayed name.
                if(check_name && !edtName.getText().toString().trim().equals(""))
                {
                    tenkh=edtName.getText().toString().trim();
                }
                JSONObject taikhoan = new JSONObject();
                // Sends whatever the avatar view holds, including the placeholder drawable when no
                // picture was chosen or stored.
                byte[] hinh=ImageView_To_Byte(imgAvatar);
                try {
                    taikhoan.put("session",session_data);
                    taikhoan.put("avatar",hinh);
                    taikhoan.put("tenkh",tenkh);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mSocket.emit("client-gui-CapNhatTaiKhoan",taikhoan);
            }
        });

        // Only the row with id 1 is read; column 3 holds the name and column 4 the avatar bytes.
        Cursor kq=db.DB_GetData("SELECT * FROM khachhang where id=1");
        while (kq.moveToNext())
        {
            tvName.setText(kq.getString(3));
            byte[] hinh=kq.getBlob(4);
            // Blobs of 20 bytes or fewer are treated as having no picture, and the placeholder is
            // shown instead of decoding them.
            if(hinh.length>20)
            {
                Bitmap bitmap = BitmapFactory.decodeByteArray(hinh, 0, hinh.length);
                imgAvatar.setImageBitmap(bitmap);
            }
            else
            {
                imgAvatar.setImageResource(R.drawable.noavatar);
            }

        }
        kq.close();

        return v;
    }

    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled gallery results, or results with no data, are ignored.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == getActivity().RESULT_OK && data != null && data.getData() != null)
        {
            Uri filePath = data.getData();
            try {
                //Getting the Bitmap from Gallery
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), filePath);
                // Scaling ignores the source aspect ratio: landscape images become 320x180, while
                // square and portrait ones become 180x320. Example: 4000x3000 gives 320x180, and
                // 1000x1000 gives 180x320.
                double i=bitmap.getWidth();
                double j=bitmap.getHeight();
                if(i>j)
                {
                    bitmap=Bitmap.createScaledBitmap(bitmap, 320, 180, true);
                }
                else
                {
                    bitmap=Bitmap.createScaledBitmap(bitmap, 180, 320, true);
                }
                // The limit is checked on the Base64 text of a quality-100 JPEG, counting the line
                // breaks that Base64.DEFAULT inserts. A longer result is rejected with a toast,
                // and the pickers stay open.
                String kt_img = getStringImage(bitmap);
                int dodai = kt_img.length();
                if (dodai <= 380000)
                {
                    imgAvatar.setImageBitmap(bitmap);
                    // Accepting the image also closes the avatar editing state, the same as
                    // pressing the cancel toggle.
                    check_avatar=false;
                    ibAvatar.setImageResource(R.drawable.pencil);
                    ibPhoto.setVisibility(View.INVISIBLE);
                    ibCamera.setVisibility(View.INVISIBLE);
                }
                else {
                    Toast.makeText(getActivity().getApplicationContext(), "File hình quá lớn, vui lòng chọn hình khác", Toast.LENGTH_LONG).show();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(requestCode==PICK_CAMERA_REQUEST && resultCode == getActivity().RESULT_OK)
        {
            Bitmap bitmap = (Bitmap)data.getExtras().get("data");
            // Applies the same resize and size check as the gallery path to the camera's returned
            // bitmap.
            double i=bitmap.getWidth();
            double j=bitmap.getHeight();
            if(i>j)
            {
                bitmap=Bitmap.createScaledBitmap(bitmap, 320, 180, true);
            }
            else
            {
                bitmap=Bitmap.createScaledBitmap(bitmap, 180, 320, true);
            }
            String kt_img = getStringImage(bitmap);
            int dodai = kt_img.length();
            if (dodai <= 380000)
            {
                imgAvatar.setImageBitmap(bitmap);
                check_avatar=false;
                ibAvatar.setImageResource(R.drawable.pencil);
                ibPhoto.setVisibility(View.INVISIBLE);
                ibCamera.setVisibility(View.INVISIBLE);
            }
            else {
                Toast.makeText(getActivity().getApplicationContext(), "File hình quá lớn, vui lòng chọn hình khác", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Encodes the view's current image as PNG. The drawable must be a BitmapDrawable, or the cast
     * throws ClassCastException.
     */
    public byte[] ImageView_To_Byte(ImageView h)
    {
        BitmapDrawable drawable = ( BitmapDrawable )h.getDrawable();
        Bitmap bmp = drawable.getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        return byteArray;
    }
    /**
     * Compresses to JPEG at quality 100 and returns Base64 text. It is used here only to measure
     * size, while Save sends PNG bytes.
     */
    public String getStringImage(Bitmap bmp)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG,100, baos);
        String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        return encodedImage;
    }
}
