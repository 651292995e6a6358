/*
 * Shows a chat image, passed as a byte array in the "image" extra, under the partner name taken
 * from ChatActivity.partnerName. The header with the back button stays hidden until the image area
 * is tapped. isBack tells onPause whether the screen is being left on purpose; any other pause
 * closes the whole task.
 */
package com.ralsaren.Chat_App_Files;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsaren.Intro_Page_Activity;
import com.ralsaren.R;

public class ShowImg extends Activity {
    ImageView imgChat;
    TextView tvPartnerName;
    LinearLayout layout, imgLayout;
    Button back;
    boolean isBack = false;
    static Bitmap bm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_chat_img);

        imgChat = findViewById(R.id.imgChat);
        layout = findViewById(R.id.layoutImage);
        imgLayout = findViewById(R.id.layoutShow);
        tvPartnerName = findViewById(R.id.tvChatPartnerName);
        back = findViewById(R.id.btnChatBack);
        tvPartnerName.setText(ChatActivity.partnerName);
        layout.setVisibility(View.GONE);
        isBack = false;
        // The "image" extra is required: without it byteArray is null and reading its length
        // throws.
        byte[] byteArray = getIntent().getByteArrayExtra("image");
        Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0,byteArray.length);
        imgChat.setImageBitmap(bmp);
        imgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.setVisibility(View.VISIBLE);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isBack first keeps onPause from closing the rest of the task.
                isBack = true;
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this screen; Intro_Page_Activity is then opened as
        // well.
        super.onBackPressed();
        isBack = true;
        Intent iBack = new Intent(getApplicationContext(), Intro_Page_Activity.class);
        finish();
        startActivity(iBack);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(!isBack) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                finishAffinity();
            }
        }
    }
}
