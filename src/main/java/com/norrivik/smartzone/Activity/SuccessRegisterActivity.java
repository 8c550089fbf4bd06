/*
 * Shows the screen after a successful registration; its single button opens MainActivity as the
 * root of a new task.
 */
package com.norrivik.smartzone.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norrivik.smartzone.MainActivity;
import com.norrivik.smartzone.R;

public class SuccessRegisterActivity  extends ActivityBase  {
    private Button startNowBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_register);

        startNowBtn = findViewById(R.id.startNowBtn);

        startNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NEW_TASK together with CLEAR_TASK removes every activity in the current task,
                // including this one, so Back from MainActivity cannot return to the registration
                // screens.
                Intent intent = new Intent(getActiviy(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }
}
