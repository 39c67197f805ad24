/*
 * Shows the label template files found in a local folder as a list. Each row can be checked,
 * deleted or shared. `labelFilePath` holds absolute paths and `mData1` holds the row models, and
 * both are filled in the same order, so index i means the same template in each. Deleting a row
 * removes the file, its Realm record (keyed by the name relative to the template folder) and the
 * row. Sharing uploads the file name and content on a background thread, then opens a dialog with
 * a QR code of that relative name. `onResume`, pull-to-refresh and search rebuild both lists, and
 * the top bar and search bar live in the parent fragment's view.
 */
package com.melvivia.printer.views.LabelPrint;

import adapter.MyListAdapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.kongzue.dialog.v3.CustomDialog;
import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.LabelListItem;
import com.melvivia.printer.views.CustomController.SmoothCheckBox;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.FileAbout.AdjustPicture;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.FileAbout.RealmHelper;
import com.melvivia.printer.views.FileAbout.ScreenShot;
import com.melvivia.printer.views.FileAbout.StringConvert;
import com.melvivia.printer.views.Http.HttpPost;
import com.melvivia.printer.views.oss.app.Config;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zxing.encoding.EncodingHandler;

/**
 * List page for local templates. It must be hosted as a child fragment, because it looks up the
 * top bar and search input in `getParentFragment().getView()`.
 */
public class LTempLocal extends Fragment {
    private ListView list_app = null;
    private SwipeRefreshLayout srLayoutNewsList;
    /**
     * Built in `onViewCreated` over `mData1`. Its managed state decides whether a row tap opens
     * the print screen or toggles the checkbox.
     */
    private MyListAdapter<LabelListItem> myListAdapter1 = null;
    /**
     * Row models, one per entry of `labelFilePath` at the same index. `isChecked` on each item is
     * read by `delete()` and `share()`.
     */
    private List<LabelListItem> mData1 = null;
    /**
     * Absolute template paths from `ReadWriteFile.findLabelFile`. It is replaced by a fresh scan
     * in `onResume` and refresh, and cleared and refilled by `findFromRealm`.
     */
    private ArrayList<String> labelFilePath = new ArrayList<>();
    public String hh = null;
    /**
     * Replaced with a new `LabelPrintActivity` intent on each normal-mode row tap.
     */
    private Intent itImage = new Intent();
    /**
     * Folder relative to `Config.RootFilePath`. Joined with `Config.RootFilePath` and a trailing
     * "/", it is also the prefix stripped from a path to get its Realm key.
     */
    public final String[] filePath = {"/melvivia/local/template"};
    private HashMap<String, String> myMap = new HashMap<>();
    /**
     * Opened when the fragment object is created and closed in `onDestroy`. It is handed to each
     * row so the row can load its image and name.
     */
    private Realm mRealm = Realm.getDefaultInstance();
    /**
     * Each Realm helper method creates a new helper here and closes it before returning.
     */
    private RealmHelper mRealmHelper;
    private String TAG = "label local";
    /**
     * Found at the end of `onViewCreated`. `search()` hides it, and the cancel and confirm actions
     * show it again.
     */
    private TopBar mTopBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // `onViewCreated` is called here by hand so that `list_app` and `srLayoutNewsList` are set
        // before `addListener` attaches to them. The framework calls `onViewCreated` again after
        // this method returns, which rescans the folder and rebuilds the adapter. The listeners
        // read the fields, so they use the newer objects.
        View view = inflater.inflate(R.layout.fragment_ltemp_local, container, false);
        onViewCreated(view, savedInstanceState);
        addListener();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list_app = view.findViewById(R.id.list_app);
        srLayoutNewsList = view.findViewById(R.id.Main_srLayoutNewsList);
        // Scans the template folder. Each path found becomes one `LabelListItem` in the same
        // order, which keeps the two lists parallel.
        labelFilePath = ReadWriteFile.findLabelFile(Config.RootFilePath + filePath[0]);
        mData1 = new ArrayList<LabelListItem>();
        for (int i = 0; i < labelFilePath.size(); i++) {
            mData1.add(new LabelListItem(labelFilePath.get(i)));
        }

        myListAdapter1 = new MyListAdapter<LabelListItem>((ArrayList) mData1, R.layout.label_template_list) {
            @Override
            public void bindView(ViewHolder holder, final LabelListItem obj) {
                try {
                    // Loads the row's image and name from the template file, using `mRealm`. Any
                    // failure is printed and the row stays bound without them.
                    holder.setImageByGlide(R.id.img_icon, R.id.txt_aname, obj.getFilePath(), mRealm);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                holder.setOnClickListener(R.id.label_checkbox, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the model's flag and animates the checkbox to match. The flag is
                        // what `delete()` and `share()` later read.
                        obj.isChecked = !obj.isChecked;
                        ((SmoothCheckBox) v.findViewById(R.id.label_checkbox)).setChecked(obj.isChecked, true);
                    }
                });
                holder.setOnClickListener(R.id.deleteView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read from the holder when the button is clicked, not
                        // captured at bind time. That way it still points to the right path after
                        // earlier rows were removed. The array has one element, so the loop runs
                        // once.
                        File[] deleteFile = {new File(labelFilePath.get(holder.getItemPosition()))};
                        for (int i = 0; i < deleteFile.length; i++) {
                            // If the file is already gone, nothing is removed. The Realm record
                            // and the row both stay.
                            if (deleteFile[i].exists()) {
                                if (deleteFile[i].isDirectory())//判断是否是目录
                                {
                                    ReadWriteFile.deleteDirWihtFile(deleteFile[i]);//删除文件夹
                                } else {
                                    deleteFile[i].delete();//删除文件
                                }
                                // Realm stores templates by file name relative to the template
                                // folder. For example, RootFilePath +
                                // "/melvivia/local/template/a.lbl" is stored as "a.lbl". The
                                // position is used here before the removals below change it.
                                deleFromRealm(StringConvert.delPrefix(labelFilePath.get(holder.getItemPosition()),
                                        Config.RootFilePath + filePath[0] + "/"));
                                // `labelFilePath` and the adapter are trimmed at the same index so
                                // that row positions and paths stay aligned.
                                labelFilePath.remove(holder.getItemPosition());
                                myListAdapter1.remove(holder.getItemPosition());
                            }
                        }
                    }
                });

                holder.setOnClickListener(R.id.shareView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reading the file and posting it to the server run on a new thread,
                        // keeping network work off the UI thread. The dialog below opens at once
                        // and does not wait for the upload.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String jsContent = ReadWriteFile.readFromSDString(labelFilePath.get(holder.getItemPosition()));
                                    shareLabel(StringConvert.delPrefix(labelFilePath.get(holder.getItemPosition()),
                                            Config.RootFilePath + filePath[0] + "/"), jsContent);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }

                            }
                        }).start();
                        CustomDialog.build((AppCompatActivity) getActivity(), R.layout.label_share_dialog, new CustomDialog.OnBindView() {
                            @Override
                            public void onBind(CustomDialog dialog, View rootView) {
                                ImageView imageView = rootView.findViewById(R.id.qrcode_img);
                                TextView titleView = rootView.findViewById(R.id.label_share_title);
                                ButtonBgUi save = rootView.findViewById(R.id.save_qrcode);
                                ButtonBgUi share = rootView.findViewById(R.id.share_qrcode);
                                LinearLayout image = rootView.findViewById(R.id.shared_image);
                                // The QR code, 350 in size, encodes only the file name relative to
                                // the template folder. For example, `RootFilePath +
                                // "/melvivia/local/template/a.lbl"` gives `"a.lbl"`.
                                imageView.setImageBitmap(
                                        EncodingHandler.createQRCode(StringConvert.delPrefix(labelFilePath.get(holder.getItemPosition()),
                                                Config.RootFilePath + filePath[0] + "/"), 350)
                                );
                                // The dialog title is copied from the name already shown in the
                                // row.
                                titleView.setText(holder.getText(R.id.txt_aname));
                                save.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Saves a screenshot of the dialog's `shared_image` layout
                                        // (the QR code and its surroundings) under
                                        // `/melvivia/share`, named after the label.
                                        Bitmap bitmap = ScreenShot.getInstance().takeScreenShotOfView(image);
                                        AdjustPicture.saveBitmapFile(getContext(), bitmap, Config.RootFilePath + "/melvivia/share", holder.getText(R.id.txt_aname));
                                        dialog.doDismiss();
                                    }
                                });
                                share.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Bitmap bitmap = ScreenShot.getInstance().takeScreenShotOfView(image);
                                        // The share image always goes to the fixed name
                                        // `sharedlabel.png` in the app's Pictures folder, so each
                                        // share overwrites the previous image.
                                        String file = Config.RootFilePath + "/Android/data/com.melvivia.printer/files/Pictures/sharedlabel.png";
                                        AdjustPicture.saveBitmapFile(getContext(), bitmap, Config.RootFilePath + "/Android/data/com.melvivia.printer/files/Pictures", "sharedlabel");
                                        File shareimage = new File(file);
                                        if (!shareimage.exists()) {//判断文件是否存在
                                            dialog.doDismiss();
                                        }
                                        // A content URI from `AdjustPicture` is passed instead of
                                        // a file path, and the read-permission flag below lets the
                                        // app chosen in the chooser open it.
                                        Uri contentUri = AdjustPicture.getUriForFile(getContext(), shareimage);//获取文件的Uri
                                        Intent shareIntent = new Intent();
                                        shareIntent.setAction(Intent.ACTION_SEND);//设置分享行为
                                        shareIntent.setType("image/png");//设置分享内容的类型
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);//添加分享内容
                                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(Intent.createChooser(shareIntent, "share"));
                                        dialog.doDismiss();
                                    }
                                });
                            }
                        })
                                .setAlign(CustomDialog.ALIGN.DEFAULT)
                                .setCancelable(true)
                                .show();
                    }
                });
            }
        };
        list_app.setAdapter(myListAdapter1);
        // This needs the parent fragment's view to exist already, or the lookup fails on null.
        mTopBar = getParentFragment().getView().findViewById(R.id.topbar_LabelTemplate);
    }

    @Override
    public void onResume() {
        // Rebuilds the list from disk each time the page returns, so templates saved elsewhere,
        // for example on the print screen, appear here.
        super.onResume();
        // The adapter is null only before `onViewCreated` has run. In that case there is nothing
        // to refresh.
        if (null != myListAdapter1) {
            mData1.clear();
            labelFilePath = ReadWriteFile.findLabelFile(Config.RootFilePath + filePath[0]);
            // `mData1` was just cleared, so this compares against 0. With 3 files, 3 differs from
            // 0 and three items are added. With an empty folder, the loop is skipped and the list
            // stays empty.
            if (labelFilePath.size() != mData1.size()) {
                for (int i = 0; i < labelFilePath.size(); i++) {
                    mData1.add(new LabelListItem(labelFilePath.get(i)));
                }
            }
            myListAdapter1.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the Realm instance obtained when the fragment was created.
        mRealm.close();
    }

    /**
     * Swaps the parent's top bar for its search input row. Each call sets new cancel and confirm
     * listeners. Confirm passes the typed text to `findFromRealm`, which replaces the list with
     * the matches.
     */
    public void search() {
        mTopBar.setVisibility(View.GONE);
        getParentFragment().getView().findViewById(R.id.label_content_input).setVisibility(View.VISIBLE);
        EditText editText = getParentFragment().getView().findViewById(R.id.input_content);
        TextView CancelView = getParentFragment().getView().findViewById(R.id.label_input_cancel);
        TextView ConfirmView = getParentFragment().getView().findViewById(R.id.label_input_confirm);
        CancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTopBar.setVisibility(View.VISIBLE);
                getParentFragment().getView().findViewById(R.id.label_content_input).setVisibility(View.GONE);
            }
        });

        ConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTopBar.setVisibility(View.VISIBLE);
                getParentFragment().getView().findViewById(R.id.label_content_input).setVisibility(View.GONE);
                findFromRealm(editText.getText().toString());
            }
        });
    }

    /**
     * Turns the list's selection mode on or off. In that mode, row taps toggle checkboxes instead
     * of opening the print screen.
     */
    public void setListMenu(boolean value) {
        myListAdapter1.setManagedState(value);
    }

    /**
     * Deletes every checked row's file or folder, Realm record and list entry. After each removal
     * the index is stepped back by one, so the loop's increment revisits the same slot, which now
     * holds the next row. Example with `[a, b, c, d]` where `b` and `c` are checked: at i=1, `b`
     * is removed and i becomes 0. The loop moves to 1, now `c`, which is removed too, leaving `[a,
     * d]`.
     */
    public void delete() {
        for (int i = 0; i < mData1.size(); i++) {
            if (mData1.get(i).isChecked) {
                File[] deleteFile = {new File(labelFilePath.get(i))};
                int j = i;
                for (int k = 0; k < deleteFile.length; k++) {
                    // When the file no longer exists, `j` keeps its value. The row stays and the
                    // loop moves on to the next index.
                    if (deleteFile[k].exists()) {
                        if (deleteFile[k].isDirectory())//判断是否是目录
                        {
                            ReadWriteFile.deleteDirWihtFile(deleteFile[k]);//删除文件夹
                        } else {
                            deleteFile[k].delete();//删除文件
                        }
                        deleFromRealm(StringConvert.delPrefix(labelFilePath.get(i),
                                Config.RootFilePath + filePath[0] + "/"));
                        labelFilePath.remove(i);
                        myListAdapter1.remove(i);
                        j = j - 1;
                    }
                }
                i = j;
            }
        }

    }

    /**
     * Shares only the first checked row, stopping at the break below. It runs the same upload and
     * QR dialog as a row's share button, but takes the title from the adapter by position.
     */
    public void share() {
        for (int i = 0; i < mData1.size(); i++) {
            if (mData1.get(i).isChecked) {
                // The index is copied into a final local so the background thread and dialog
                // callbacks can read it.
                final int position = i;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String jsContent = ReadWriteFile.readFromSDString(labelFilePath.get(position));
                            shareLabel(StringConvert.delPrefix(labelFilePath.get(position),
                                    Config.RootFilePath + filePath[0] + "/"), jsContent);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
                CustomDialog.build((AppCompatActivity) getActivity(), R.layout.label_share_dialog, new CustomDialog.OnBindView() {
                    @Override
                    public void onBind(CustomDialog dialog, View rootView) {
                        ImageView imageView = rootView.findViewById(R.id.qrcode_img);
                        TextView titleView = rootView.findViewById(R.id.label_share_title);
                        ButtonBgUi save = rootView.findViewById(R.id.save_qrcode);
                        ButtonBgUi share = rootView.findViewById(R.id.share_qrcode);
                        LinearLayout image = rootView.findViewById(R.id.shared_image);
                        imageView.setImageBitmap(
                                EncodingHandler.createQRCode(StringConvert.delPrefix(labelFilePath.get(position),
                                        Config.RootFilePath + filePath[0] + "/"), 350)
                        );
                        String labelName = myListAdapter1.getTitle(position);
                        titleView.setText(labelName);
                        save.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bitmap bitmap = ScreenShot.getInstance().takeScreenShotOfView(image);
                                AdjustPicture.saveBitmapFile(getContext(), bitmap, Config.RootFilePath + "/melvivia/share", labelName);
                                dialog.doDismiss();
                            }
                        });
                        share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bitmap bitmap = ScreenShot.getInstance().takeScreenShotOfView(image);
                                String file = Config.RootFilePath + "/Android/data/com.melvivia.printer/files/Pictures/sharedlabel.png";
                                AdjustPicture.saveBitmapFile(getContext(), bitmap, Config.RootFilePath + "/Android/data/com.melvivia.printer/files/Pictures", "sharedlabel");
                                File shareimage = new File(file);
                                if (!shareimage.exists()) {//判断文件是否存在
                                    dialog.doDismiss();
                                }
                                Uri contentUri = AdjustPicture.getUriForFile(getContext(), shareimage);//获取文件的Uri
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);//设置分享行为
                                shareIntent.setType("image/png");//设置分享内容的类型
                                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);//添加分享内容
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(Intent.createChooser(shareIntent, "share"));
                                dialog.doDismiss();
                            }
                        });
                    }
                })
                        .setAlign(CustomDialog.ALIGN.DEFAULT)
                        .setCancelable(true)
                        .show();
                break;
            }
        }
    }

    /**
     * Builds a JSON body with the file name, the file content and `operation` `"1"`, then posts it
     * to `ShareLabelTemp.php` on `Config.SERVER`. The post runs on the calling thread, so callers
     * here invoke it from a background thread. The response's `code` field is compared to `"OK"`,
     * and any exception, including a JSON build error, is only printed.
     */
    public void shareLabel(String fileName, String jsContent) {
        JSONObject shareLabel = new JSONObject();
        try {
            shareLabel.put("labelFileName", fileName);
            shareLabel.put("labelContent", jsContent);
            shareLabel.put("operation", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isShared;
        try {
            HttpPost httpPost = new HttpPost();
            isShared = httpPost.addToTable(Config.SERVER + "/PrinterServer/ShareLabelTemp.php", shareLabel).get("code").toString().equals("OK");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes Realm records matched by label name, using a helper that is opened and closed within
     * this call.
     */
    public void deleFromRealm2(String labelName) {
        mRealmHelper = new RealmHelper(getContext());
        mRealmHelper.delByLabelName(labelName);
        mRealmHelper.close();
    }

    /**
     * Removes the Realm record whose key is the file name relative to the template folder, such as
     * `"a.lbl"`.
     */
    public void deleFromRealm(String fileName) {
        mRealmHelper = new RealmHelper(getContext());
        mRealmHelper.deletelabelFile(fileName);
        mRealmHelper.close();
    }

    /**
     * Returns true when Realm has a record for the given relative file name.
     */
    public boolean findFromRealmByUrl(String url) {
        mRealmHelper = new RealmHelper(getContext());
        labelFile labelFile = mRealmHelper.queryByFileName(url);
        mRealmHelper.close();
        return labelFile != null;
    }

    /**
     * Replaces the list with templates whose label name matches the query. Records whose file is
     * missing on disk are removed from Realm instead of being listed. Example: if the matches are
     * `a.lbl` and `b.lbl` but only `a.lbl` exists, the list shows `a` and `b`'s record is deleted.
     */
    public void findFromRealm(String labelName) {
        mRealmHelper = new RealmHelper(getContext());
        List<labelFile> labelFiles = mRealmHelper.queryByLabelName(labelName);
        mData1.clear();
        labelFilePath.clear();
        for (int i = 0; i < labelFiles.size(); i++) {
            // Rebuilds the absolute path from the stored relative name. This is the reverse of the
            // prefix stripping used when records are deleted.
            String filePath2 = Config.RootFilePath + filePath[0] + "/" + labelFiles.get(i).getFileName();
            if (ReadWriteFile.fileIsExists(filePath2)) {
                labelFilePath.add(filePath2);
                mData1.add(new LabelListItem(filePath2));
            } else {
                deleFromRealm(labelFiles.get(i).getFileName());
            }
        }
        myListAdapter1.notifyDataSetChanged();
        mRealmHelper.close();
    }

    /*事件处理，点击进入打印标签界面*/
    private void addListener() {
        // Normal mode opens `LabelPrintActivity` with the tapped template's absolute path under
        // the `"LabelLocalTemplateMap"` extra. Managed mode only toggles the row's check flag and
        // its checkbox.
        list_app.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!myListAdapter1.isManagedState()) {
                    itImage = new Intent(getActivity(), LabelPrintActivity.class);
                    // The tap position indexes `labelFilePath` directly, which is correct only
                    // while it stays parallel to the adapter's rows.
                    itImage.putExtra("LabelLocalTemplateMap", labelFilePath.get(position));
                    startActivity(itImage);
                } else {
                    LabelListItem item = (LabelListItem) parent.getAdapter().getItem(position);
                    item.isChecked = !item.isChecked;
                    ((SmoothCheckBox) view.findViewById(R.id.label_checkbox)).setChecked(item.isChecked, true);
                }
            }
        });
        srLayoutNewsList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A pull gesture rescans the folder and rebuilds `mData1` in the same
                        // order as the paths.
                        labelFilePath = ReadWriteFile.findLabelFile(Config.RootFilePath + filePath[0]);
                        mData1.clear();
                        for (int i = 0; i < labelFilePath.size(); i++) {
                            mData1.add(new LabelListItem(labelFilePath.get(i)));
                        }
                        myListAdapter1.notifyDataSetChanged();
                        // Hides the refresh spinner once the list has been rebuilt. Without this,
                        // the indicator would keep spinning.
                        srLayoutNewsList.setRefreshing(false);
                    }
                });
            }
        });
    }

}
