/*
 * Lets the user edit the thermal printer's paper display width and height, actual paper width, and
 * the cash drawer, logo print and cut option choices, and stores them in a settings file under
 * Config.RootFilePath. onCreate finds the views and calls loadFile, which rebuilds the shared
 * static thermalSettings from that file and copies its values into the fields and spinners. A
 * click on btnH runs onBtnHClicked, which rebuilds thermalSettings from the file again, overwrites
 * the edited values from the screen and writes thermalSettings.toString() back to the same file.
 */
package com.melvivia.printer.views.PrinterSetting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.MainInterface.ThermalSettings;
import com.melvivia.printer.views.oss.app.Config;

import java.io.IOException;

import org.json.JSONException;

public class PaperSizeSetActivity extends BaseAndPermission {
    private final String TAG = PaperSizeSetActivity.class.toString();
    EditText paperHeight, paperWidth, actualWidth;
TextView qrType;
ButtonBgUi btnH;
 Spinner cash, logo, cut;
TopBar topbarPapersize;
//you must new a ThermalSettings object
public static ThermalSettings thermalSettings=new ThermalSettings();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper_size_set);
        paperWidth = findViewById(R.id.paperWidth);
        paperHeight = findViewById(R.id.paperHeight);
        actualWidth = findViewById(R.id.actualWidth);
        qrType= findViewById(R.id.qr_type);
        btnH = findViewById(R.id.btn_h);
        cash= findViewById(R.id.spinner_cashDrawer);
        logo= findViewById(R.id.spinner_logoPrint);
        cut= findViewById(R.id.spinner_cutopt);
        topbarPapersize= findViewById(R.id.topbar_papersize);
        btnH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnHClicked();
            }
        });
        topbarPapersize.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                finish();
            }

            @Override
            public void clickRightButton() {

            }
        });
        // Must come after the findViewById calls, because loadFile writes into the fields and
        // spinners.
        loadFile();
    }

    public void onBtnHClicked() {
        String ceshi=null;
        String path=Config.RootFilePath + "/melvivia/thermalSettings/thermalSettings";
        try {
            ceshi = ReadWriteFile.readFromSDString(path);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Rebuilding from the saved file before applying the screen values means any settings this
        // screen does not edit keep their saved values in the string written below.
        try {
            thermalSettings = new ThermalSettings(ceshi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The three numbers are parsed in order and the method returns before saving if any fails:
        // width "80" with an empty height sets paperDisplayWidth to 80, then shows SetFailed and
        // writes nothing, leaving that width on the shared object.
        try {
            thermalSettings.paperDisplayWidth = Integer.parseInt(paperWidth.getText()
                    .toString());
            thermalSettings.paperDisplayHeight = Integer.parseInt(paperHeight.getText()
                    .toString());
            thermalSettings.paperActualWidth = Integer.parseInt(actualWidth.getText()
                    .toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, R.string.SetFailed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Positions are stored as plain indices and loadFile restores them by the same index, so
        // each spinner's entries must keep their order.
        thermalSettings.cashDrawer = cash.getSelectedItemPosition();
        thermalSettings.logoPrint = logo.getSelectedItemPosition();
        thermalSettings.cutOption = cut.getSelectedItemPosition();
        // Directory plus file name give the same path that both methods read.
        ReadWriteFile.saveStringToFile(Config.RootFilePath + "/melvivia/thermalSettings", "thermalSettings", thermalSettings.toString());
        Toast.makeText(this, R.string.SetSuccess,
                Toast.LENGTH_SHORT).show();
    }

    public void loadFile() {
       String ceshi=null;
        String path=Config.RootFilePath + "/melvivia/thermalSettings/thermalSettings";
       try {
           ceshi = ReadWriteFile.readFromSDString(path);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            thermalSettings = new ThermalSettings(ceshi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A width of zero or less counts as no saved size and leaves all three text fields as the
        // layout sets them; height and actual width are filled only under this width check.
        if (thermalSettings.paperDisplayWidth > 0) {
            paperWidth.setText(String.valueOf(thermalSettings.paperDisplayWidth));
            paperHeight.setText(String.valueOf(thermalSettings.paperDisplayHeight));
            actualWidth.setText(String.valueOf(thermalSettings.paperActualWidth));
        }
        if(thermalSettings.cashDrawer>=0){
            cash.setSelection(thermalSettings.cashDrawer);
        }
        if(thermalSettings.logoPrint>=0){
            logo.setSelection(thermalSettings.logoPrint);
        }
        if(thermalSettings.cutOption>=0){
            cut.setSelection(thermalSettings.cutOption);
        }
    }
}
