/*
 * Hosts four pages in a pager driven by a tab bar and sets three public static flags that other
 * screens can read. onCreate builds the adapter, binds the views, resets the flags and then
 * applies intent extras. The extra num picks the starting page. The extra Labelprintactivity set
 * to 1 or 2 hides the tab bar, disables paging and marks label printing; the value 2 also marks
 * label editing. The first-launch consent check runs only when the package name equals one fixed
 * value.
 */
package com.melvivia.printer.views.MainInterface;

import adapter.MyGenericFragmentAdapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.melvivia.printer.R;
import com.melvivia.printer.views.AdvancedFunc.advanced;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.CustomViewPager;
import com.melvivia.printer.views.CustomController.TabMenuLayout;
import com.melvivia.printer.views.FileAbout.AppUtils;
import com.melvivia.printer.views.PrinterSetting.PrinterSetSelectActivity;
import com.melvivia.printer.views.ThermalPrint.ThermalPrintSelect;
import com.melvivia.printer.views.ThermalPrint.ThermalPrintService;
import com.melvivia.printer.views.oss.app.Config;

import java.util.Objects;

public class MainActivity extends BaseAndPermission {
    /**
     * These statics outlive this activity, which is why onCreate resets them before reading the
     * intent.
     */
    public static boolean labelPrinter, cantClosePort, labelEdit;
    private MyGenericFragmentAdapter mAdapter;

    private TabMenuLayout alphaTabsIndicator;
    private CustomViewPager vpager;
    private Context context = this;
    private static final int REQUEST_WRITE_STORAGE_PERMISSION = 1;
    private String mUpdateUrl = Config.SERVER + "/AppUpdate/json/json.txt";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Array order fixes page indices: 0 is PortSelectFra, 1 ThermalPrintSelect, 2
        // PrinterSetSelectActivity and 3 advanced.
        Fragment[] fragments = new Fragment[]{
                new PortSelectFra(),
                new ThermalPrintSelect(),
                new PrinterSetSelectActivity(),
                new advanced(),
        };
        mAdapter = new MyGenericFragmentAdapter(getSupportFragmentManager(), fragments);
        // Must come after mAdapter is created, since it hands the adapter to the pager. Must also
        // come before the intent handling, which uses vpager and alphaTabsIndicator.
        bindViews();

        labelPrinter = false;
        labelEdit = false;
        cantClosePort = false;

        Intent intent = getIntent();

        // 0 is both the default and the first page, so it needs no call; for example, num=2 opens
        // PrinterSetSelectActivity.
        if (intent.getIntExtra("num", 0) != 0) {
            vpager.setCurrentItem(intent.getIntExtra("num", 0));
        }

        if (intent.hasExtra("Labelprintactivity")) {
            if (intent.getIntExtra("Labelprintactivity", 0) == 1) {
                cantClosePort = true;
                alphaTabsIndicator.setVisibility(View.GONE);
                vpager.setPagingEnabled(false);
                labelPrinter = true;
            }
        }

        // Values other than 1 or 2 leave every flag false and the tabs visible.
        if (intent.hasExtra("Labelprintactivity")) {
            if (intent.getIntExtra("Labelprintactivity", 0) == 2) {
                cantClosePort = true;
                alphaTabsIndicator.setVisibility(View.GONE);
                vpager.setPagingEnabled(false);
                labelPrinter = true;
                labelEdit = true;// 标签编辑
            }
        }

        String packageName = AppUtils.getPackageName(this);
        if (Objects.equals(packageName, "com.melvivia.printer")) {
            // The instance is not kept; its constructor alone decides whether to show the consent
            // dialog or mark the first launch as done.
            new FirstEnterApp(this, this);
        }

    }

    private void startPrintService() {
        startService(new Intent(this, ThermalPrintService.class));
    }

    private void bindViews() {
        vpager = findViewById(R.id.vpager);
        vpager.setAdapter(mAdapter);
        alphaTabsIndicator = findViewById(R.id.alphaIndicator);
        alphaTabsIndicator.setViewPager(vpager, null, null);
        alphaTabsIndicator.setOnTabMenuChangedListener(new TabMenuLayout.OnTabMenuChangedListener() {
            @Override
            public void onTabMenuChange(boolean isScrolling, boolean isBeginDragged, boolean isEndDragged, int moveType) {

            }
        });
    }

    public void checkPermission() {
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };
        requestPermissions(
                this,
                permissions,
                getString(R.string.File_Permission),
                new RequestPermissionCallBack() {
                    @Override
                    public void granted() {
                    }

                    @Override
                    public void denied() {
                        Toast.makeText(MainActivity.this, getString(R.string.permissionFailed), Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("", "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
    }

    public void updateDiy() {
    }
}
