package com.norrivik.smartzone.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norrivik.smartzone.R;

/**
 * Closing screen of the password reset, leading back to the login screen.
 */
public class SuccessResetPasswordActivity extends ActivityBase {
    private Button loginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_reset_password);

        loginBtn = findViewById(R.id.loginBtn);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActiviy(), LoginActivity.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the login screen
                // cannot return to the reset screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }
}
