/*
 * Lets the user edit and save the label paper size that LabelPrinterDiscoverySession later offers
 * as its default media. onCreate binds the views, and loadFile then fills the three number fields
 * from the settings file. The save button parses the fields back, writes the whole settings object
 * as JSON to the same file and reads it back. The settings object is static, so edits made here
 * stay in memory across instances of this activity.
 */
package com.melvivia.printer.views.LabelPrint.Settings;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.oss.app.Config;

import java.io.IOException;

public class LabelServiceSet extends AppCompatActivity {

    @BindView(R.id.paperWidth)
    EditText paperWidth;
    @BindView(R.id.paperHeight)
    EditText paperHeight;
    @BindView(R.id.actualWidth)
    EditText actualWidth;
    @BindView(R.id.qr_type)
    TextView qrType;
    @BindView(R.id.btn_h)
    ButtonBgUi btnH;
    @BindView(R.id.topbar_papersize)
    TopBar topbarPapersize;
    private final String TAG = LabelServiceSet.class.toString();
    /**
     * Holds every setting read from the file, not only the sizes, so a save writes the language,
     * login and printer fields back unchanged.
     */
    private static LabelSettings labelSettings = new LabelSettings();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.label_service_set);
        // Must run before loadFile, which writes into the bound fields.
        ButterKnife.bind(this);
        loadFile();
        // The top bar's left button closes the screen without saving, and its right button does
        // nothing.
        topbarPapersize.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                finish();
            }

            @Override
            public void clickRightButton() {

            }
        });
    }

    /**
     * Empty; the binding attaches this as the top bar view's own click listener.
     */
    @OnClick(R.id.topbar_papersize)
    public void onClick() {
    }

    public void loadFile() {
        String labelSettingsFilePath = Config.RootFilePath + "/melvivia/local/labelSettings";
        String labelSaved = null;
        try {
            labelSaved = ReadWriteFile.readFromSDString(labelSettingsFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // With no readable file the fields show the defaults 100, 200 and 100.
        labelSettings = new LabelSettings(labelSaved);
        paperWidth.setText(String.valueOf(labelSettings.paperDisplayWidth));
        paperHeight.setText(String.valueOf(labelSettings.paperDisplayHeight));
        actualWidth.setText(String.valueOf(labelSettings.paperActualWidth));
    }

    /**
     * Saves the three sizes. Empty or non-numeric text is rejected: nothing is saved.
     */
    @OnClick(R.id.btn_h)
    public void onBtnHClicked() {
        String labelSettingsFilePath = Config.RootFilePath + "/melvivia/local/labelSettings";
        // The directory plus the name "labelSettings" make the same path that loadFile and the
        // discovery session read.
        String filePath = Config.RootFilePath + "/melvivia/local";
        try {
            // The fields are assigned one at a time. If a later field fails to parse, the earlier
            // ones are already changed in memory, though nothing is written.
            labelSettings.paperDisplayWidth = Integer.parseInt(paperWidth.getText().toString());
            labelSettings.paperDisplayHeight = Integer.parseInt(paperHeight.getText().toString());
            labelSettings.paperActualWidth = Integer.parseInt(actualWidth.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, R.string.prompt, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            ReadWriteFile.saveStringToFile(filePath, "labelSettings", labelSettings.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The content read is discarded, so this only logs a failure to read the file just
            // written.
            ReadWriteFile.readFromSDString(labelSettingsFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
