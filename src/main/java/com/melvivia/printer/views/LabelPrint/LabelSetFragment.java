package com.melvivia.printer.views.LabelPrint;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import application.LocaleManager;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.LabelPrint.Settings.LabelSettings;
import com.melvivia.printer.views.oss.app.Config;

import java.io.IOException;

/**
 * Settings tab of the label home: where new templates are saved (0 this phone, 1 the user's cloud
 * folder, 2 the system templates, for an account of type 0), whether the editor saves without
 * asking and locks placed elements, and logging out. Each change is written at once to the
 * labelSettings file, which the label screens and the launcher read on the next start.
 */
public class LabelSetFragment extends Fragment {
    /** The labelSettings file, and filePath1 its folder. */
    public static String filePath;
    public static String filePath1;
    /** The settings every label screen reads; loadSettings fills it from the file. */
    public static LabelSettings labelSettings = new LabelSettings();

    private TopBar mTopBar;
    private TextView account;
    private Button logout;
    private RadioGroup savedLocation;
    private RadioButton local, cloud, system;
    private Switch autoSave, autoLock;

    /**
     * Reads the labelSettings file under Config.RootFilePath (the defaults when there is none).
     * The language is the one the app shows (LocaleManager), so the two always agree.
     */
    public static void loadSettings() {
        // The paths are rebuilt on every load, so they follow whatever Config.RootFilePath holds
        // at the time of the call.
        filePath1 = Config.RootFilePath + "/melvivia/local";
        filePath = filePath1 + "/labelSettings";
        // A new object replaces the old one, so screens must read labelSettings again after a
        // reload rather than keep a reference to the old one.
        labelSettings = new LabelSettings(readSaved());
        // Set after the file is read, so a language stored in the file never wins over the app's.
        labelSettings.setLanguage(LocaleManager.getLanguage());
    }

    /**
     * Both read failures are printed and turned into null, so callers never see the exception.
     */
    private static String readSaved() {
        try {
            return ReadWriteFile.readFromSDString(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The paper sizes are LabelServiceSet's, which writes the same file: the ones saved there are kept. */
    private static void saveSettings() {
        // Re-read on every save, so a paper size LabelServiceSet wrote while this tab was open is
        // not overwritten with the older in-memory value.
        LabelSettings saved = new LabelSettings(readSaved());
        labelSettings.paperDisplayWidth = saved.paperDisplayWidth;
        labelSettings.paperDisplayHeight = saved.paperDisplayHeight;
        labelSettings.paperActualWidth = saved.paperActualWidth;
        // The file holds labelSettings.toString(), which loadSettings turns back into settings
        // through the LabelSettings(String) constructor.
        ReadWriteFile.saveStringToFile(filePath1, "labelSettings", labelSettings.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_label_set, container, false);
        mTopBar = view.findViewById(R.id.topbar_labelSet);
        mTopBar.vissiableLeftButton(false);
        account = view.findViewById(R.id.labelSet_account);
        logout = view.findViewById(R.id.labelSet_logout);
        savedLocation = view.findViewById(R.id.labelSet_savedLocation);
        local = view.findViewById(R.id.labelSet_local);
        cloud = view.findViewById(R.id.labelSet_cloud);
        system = view.findViewById(R.id.labelSet_system);
        autoSave = view.findViewById(R.id.labelSet_autoSave);
        autoLock = view.findViewById(R.id.labelSet_autoLock);
        // The stored values are shown before the listeners are attached, so checking the buttons
        // here does not write the file back.
        showSettings();
        addListener();
        return view;
    }

    private void showSettings() {
        boolean signedIn = Config.USERNAME != null;
        account.setText(signedIn ? getString(R.string.labelSet_signedIn, Config.USERNAME) : getString(R.string.labelSet_notSignedIn));
        logout.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        // Saving to the cloud needs an account; the system templates are managed by type 0 only.
        cloud.setEnabled(signedIn);
        system.setVisibility(signedIn && Config.USERTYPE == 0 ? View.VISIBLE : View.GONE);
        // Any stored value other than 1 or 2 shows as this phone.
        switch (labelSettings.getSavedLocation()) {
            case 1:
                cloud.setChecked(true);
                break;
            case 2:
                system.setChecked(true);
                break;
            default:
                local.setChecked(true);
                break;
        }
        autoSave.setChecked(labelSettings.isAutoSaveTemp());
        autoLock.setChecked(labelSettings.isAutoLockCtrl());
    }

    private void addListener() {
        savedLocation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button back to the code showSettings reads: cloud 1, system 2,
                // anything else 0.
                if (checkedId == R.id.labelSet_cloud) {
                    labelSettings.setSavedLocation(1);
                } else if (checkedId == R.id.labelSet_system) {
                    labelSettings.setSavedLocation(2);
                } else {
                    labelSettings.setSavedLocation(0);
                }
                saveSettings();
            }
        });
        autoSave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                labelSettings.setAutoSaveTemp(isChecked);
                saveSettings();
            }
        });
        autoLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                labelSettings.setAutoLockCtrl(isChecked);
                saveSettings();
            }
        });
        // Logging out leaves the label branch: the next visit starts at the login screen.
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the account in memory and records the logout in the file before the
                // activity closes.
                Config.USERNAME = null;
                labelSettings.setUserLogin(false);
                saveSettings();
                getActivity().finish();
            }
        });
    }
}
