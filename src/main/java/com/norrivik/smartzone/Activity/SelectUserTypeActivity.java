/*
 * Lets the user choose between a client and a place-owner account type, highlighting the chosen
 * image and label, and saves the choice through UtilityApp on confirm. When started for a result
 * it returns the login referer it was given; otherwise it opens registration. Either path finishes
 * this screen.
 */
package com.norrivik.smartzone.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.R;

public class SelectUserTypeActivity extends ActivityBase {
    private ImageView clientImg;
    private TextView clientTxt;
    private ImageView placeOwnerImg;
    private TextView placeOwnerTxt;
    private Button confirmBtn;
    private LinearLayout backBtn;
    /**
     * Holds "client" or "owner"; set by the image click handlers and saved on confirm.
     */
    String userType;
    /**
     * Referer received in extras and handed back unchanged in the result intent; it is null if not
     * supplied.
     */
    String referer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_user_type);

        clientImg=(ImageView) findViewById(R.id.clientImg);
        clientTxt=(TextView) findViewById(R.id.clientTxt);
        placeOwnerImg=(ImageView) findViewById(R.id.placeOwnerImg);
        placeOwnerTxt=(TextView) findViewById(R.id.placeOwnerTxt);
        confirmBtn=(Button) findViewById(R.id.confirmBtn);
        backBtn=(LinearLayout) findViewById(R.id.backBtn);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Bundle extras=getIntent().getExtras();
        if(extras!=null){
            referer=extras.getString("key_login_referer");
        }

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UtilityApp.setUserType(userType);

                // getCallingActivity is non-null only when this screen was started with
                // startActivityForResult, so such a caller gets RESULT_OK plus the referer instead
                // of a new registration screen.
                if(getCallingActivity()!=null) {
                    Intent intent = new Intent();
                    intent.putExtra("key_login_referer", referer);
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    Intent intent = new Intent(getActiviy(), RegisterActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        clientImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAccount("client");
                userType="client";
            }
        });

        placeOwnerImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAccount("owner");
                userType="owner";
            }
        });

        // Simulates a client tap so the client styling is shown and userType is "client" before
        // any confirm; without it, confirm could save a null type.
        clientImg.performClick();
    }

    private void selectAccount(String selectType){
        // Any value other than "owner" falls into the client branch. Each branch colors the chosen
        // label with colorPrimary and the other with header1, and swaps both images to their
        // selected or unselected drawables.
        if(selectType.equals("owner")){
            placeOwnerTxt.setTextColor(ContextCompat.getColor(getActiviy(),R.color.colorPrimary));
            clientTxt.setTextColor(ContextCompat.getColor(getActiviy(),R.color.header1));

            placeOwnerImg.setImageDrawable(ContextCompat.getDrawable(getActiviy(),R.drawable.ic_user_owner_select));
            clientImg.setImageDrawable(ContextCompat.getDrawable(getActiviy(),R.drawable.ic_user_normal));
        }else{
            clientTxt.setTextColor(ContextCompat.getColor(getActiviy(),R.color.colorPrimary));
            placeOwnerTxt.setTextColor(ContextCompat.getColor(getActiviy(),R.color.header1));

            placeOwnerImg.setImageDrawable(ContextCompat.getDrawable(getActiviy(),R.drawable.ic_user_owner));
            clientImg.setImageDrawable(ContextCompat.getDrawable(getActiviy(),R.drawable.ic_user_normal_select));
        }
    }

}
