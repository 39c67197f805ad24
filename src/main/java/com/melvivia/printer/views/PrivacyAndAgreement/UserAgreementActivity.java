/*
 * Shows the user agreement text from the UserAgreement.txt asset and closes the screen when the
 * top bar's left button is tapped. The right button has no action.
 */
package com.melvivia.printer.views.PrivacyAndAgreement;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;

public class UserAgreementActivity extends AppCompatActivity {

    private TextView text;

    private TopBar topBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        text= findViewById(R.id.tv_content);
        topBar = findViewById(R.id.tv_title);
        // Reads the whole asset synchronously inside onCreate, and whatever readAssets returns is
        // shown as is.
        text.setText(ReadWriteFile.readAssets(this,"UserAgreement.txt"));
        // Only the left button has behaviour. Finishing the activity returns to whichever screen
        // started it.
        topBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                finish();
            }

            @Override
            public void clickRightButton() {

            }
        });
    }
}
