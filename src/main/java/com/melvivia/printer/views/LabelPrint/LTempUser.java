package com.melvivia.printer.views.LabelPrint;

import adapter.AsyncDataLoader;
import adapter.MyListAdapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.kongzue.dialog.v3.CustomDialog;
import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.LabelListItem;
import com.melvivia.printer.views.CustomController.SmoothCheckBox;
import com.melvivia.printer.views.CustomController.SwipeRefListView;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.FileAbout.AdjustPicture;
import com.melvivia.printer.views.FileAbout.ScreenShot;
import com.melvivia.printer.views.FileAbout.StringConvert;
import com.melvivia.printer.views.FileAbout.networkInfoUtil;
import com.melvivia.printer.views.Http.HttpPost;
import com.melvivia.printer.views.oss.app.Config;
import com.melvivia.printer.views.oss.app.view.LabelOperation;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zxing.encoding.EncodingHandler;

public class LTempUser extends Fragment {

    private MyListAdapter<LabelListItem> myListAdapterStr = null;
    private ListView list_app;
    /**
     * Static, so it is shared by every instance of this fragment, and each onViewCreated replaces
     * it. If the constructor throws InterruptedException, the older value or null is kept.
     */
    private static LabelOperation labelOperation;
    private Intent itImage = new Intent();
    public final String[] filePath = new String[]{"/labelapp/" + Config.USERNAME + "/template"};
    public final String[] yunfilePath = new String[]{Config.USERNAME + "/template/"};
    private ArrayList<LabelListItem> listObject = new ArrayList<>();
    private SwipeRefListView srLayoutNewsList;
    public String hh;
    private String prefix;
    private TopBar mTopBar;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ltemp_user, container, false);
        // With no Config.USERNAME, nothing is wired here. The framework's own onViewCreated call
        // still finds the lists and starts the first fetch, but initSwipeRefresh and addListener
        // never run.
        if (Config.USERNAME != null) {
            onViewCreated(v, savedInstanceState);
            initSwipeRefresh();
            addListener();
        }

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreateView calls this method itself, and then the framework calls it again with the
        // same view. The second call finds list_app already pointing at that view's list and
        // returns, so setup and the first fetch are not done twice. A newly inflated view has a
        // different list, so setup runs again for it.
        if (view.findViewById(R.id.list_app) == list_app) return; // set up already by onCreateView
        list_app = view.findViewById(R.id.list_app);
        srLayoutNewsList = view.findViewById(R.id.Main_srLayoutNewsList);
        try {
            labelOperation = new LabelOperation(getActivity().getApplicationContext(), getActivity());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A re-created view starts from an empty list until the first fetch replaces it.
        listObject = new ArrayList<LabelListItem>();
        // mTopBar lives in the parent fragment's view, so this fragment only works nested inside
        // that parent.
        mTopBar = getParentFragment().getView().findViewById(R.id.topbar_LabelTemplate);
        new MyAsyncTask().execute(0);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists only after MyAsyncTask.onPostExecute, so a resume before the initial
        // fetch has finished does nothing here.
        if (myListAdapterStr != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Below 10 items the list is fetched again from the start. From 10 items on,
                    // the entries after the last item are appended. For example, with 12 items the
                    // marker is item 12's path and new entries follow it.
                    if (listObject.size() < 10) {
                        downLoadMarker(null);
                    } else downLoadMarker(listObject.get(listObject.size() - 1).getFilePath());

                    // The adapter and the list view belong to the main thread, so the new list is
                    // handed over through post once the fetch is done.
                    list_app.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                myListAdapterStr.setmData(listObject);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            myListAdapterStr.notifyDataSetChanged();
                        }
                    });
                }
            }).start();
        }
    }


    private void addListener() {
        list_app.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In managed state a tap toggles the item's check mark instead of opening the
                // template.
                if (!myListAdapterStr.isManagedState()) {
                    itImage = new Intent(getActivity(), LabelPrintActivity.class);
                    // The image's tag is passed on as the template reference, so it must hold a
                    // String or the cast fails.
                    itImage.putExtra("LabelUserTemplateMap", (String) view.findViewById(R.id.img_icon).getTag());
                    startActivity(itImage);
                } else {
                    LabelListItem item = (LabelListItem) parent.getAdapter().getItem(position);
                    item.isChecked = !item.isChecked;
                    SmoothCheckBox checkBox = view.findViewById(R.id.label_checkbox);
                    checkBox.setChecked(item.isChecked, true);
                }
            }
        });

    }

    /**
     * Swaps the top bar for the search input. The click listeners are set again on every call, but
     * setOnClickListener replaces the earlier ones, so they don't pile up.
     */
    public void search() {
        mTopBar.setVisibility(View.GONE);
        getParentFragment().getView().findViewById(R.id.label_content_input).setVisibility(View.VISIBLE);
        EditText editText = getParentFragment().getView().findViewById(R.id.input_content);
        TextView cancel = getParentFragment().getView().findViewById(R.id.label_input_cancel);
        TextView confirm = getParentFragment().getView().findViewById(R.id.label_input_confirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTopBar.setVisibility(View.VISIBLE);
                getParentFragment().getView().findViewById(R.id.label_content_input).setVisibility(View.GONE);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTopBar.setVisibility(View.VISIBLE);
                getParentFragment().getView().findViewById(R.id.label_content_input).setVisibility(View.GONE);
                // The query sends an empty path and the typed text as the label name.
                queryFromTable("", editText.getText().toString());
            }
        });
    }

    public void setListMenu(boolean isMenuOpen) {
        if (myListAdapterStr != null) {
            myListAdapterStr.setManagedState(isMenuOpen);
        }

    }

    /**
     * Deletes every checked item in three steps: the server table row, the cloud object, then the
     * local copy. The first two happen even if the local removal throws.
     */
    public void delete() {
        for (int pos = 0; pos < listObject.size(); pos++) {
            if (listObject.get(pos).isChecked) {
                String url = listObject.get(pos).getFilePath();
                delFromTable(url, myListAdapterStr.getTitle(pos));
                labelOperation.delete(url);
                try {
                    myListAdapterStr.removeMemDisk(pos, url);
                    // Stepping back makes the next pass look at index pos again, where the
                    // following item sits once removeMemDisk has taken this one out of the list.
                    // If removeMemDisk throws, pos is not stepped back.
                    pos--;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Shares only the first checked item, because the loop breaks after opening one dialog.
     */
    public void share() {
        for (int i = 0; i < listObject.size(); i++) {
            if (!listObject.get(i).isChecked) continue;
            String path = listObject.get(i).getFilePath();
            String fileName = StringConvert.getLastString(path, "/");
            // Anonymous classes can only capture effectively final locals, so i is copied here for
            // the dialog callback.
            int position = i;
            // The upload runs on its own thread. The dialog opens at once and does not wait for
            // it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String content = new AsyncDataLoader(getContext()).getFromMemDisk(path);
                        //上传
                        shareLabel(fileName, content);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            CustomDialog.build((AppCompatActivity) getActivity(),
                    R.layout.label_share_dialog, new CustomDialog.OnBindView() {
                        @Override
                        public void onBind(CustomDialog dialog, View v) {

                            ImageView qrImage = v.findViewById(R.id.qrcode_img);
                            TextView label_share_title = v.findViewById(R.id.label_share_title);
                            ButtonBgUi save = v.findViewById(R.id.save_qrcode);
                            ButtonBgUi share = v.findViewById(R.id.share_qrcode);
                            LinearLayout shareLayout = v.findViewById(R.id.shared_image);
                            // The QR code carries only the file name. The template content goes to
                            // the server through shareLabel.
                            qrImage.setImageBitmap(EncodingHandler.createQRCode(fileName, 350));

                            String title = myListAdapterStr.getTitle(position);
                            label_share_title.setText(title);
                            save.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Bitmap bitmap = ScreenShot.getInstance().takeScreenShotOfView(shareLayout);
                                    AdjustPicture.saveBitmapFile(getContext(), bitmap, Config.RootFilePath + "/labelapp/share",
                                            title);
                                    dialog.doDismiss();
                                }
                            });

                            share.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bitmap bitmap = ScreenShot.getInstance().takeScreenShotOfView(shareLayout);
                                    // Every share writes to the same sharedlabel.png, replacing
                                    // the previous share's image. This path must name the same
                                    // file that the saveBitmapFile call below writes.
                                    String path = Config.RootFilePath + "/Android/data/com.melvivia.printer/files/Pictures" + "/sharedlabel.png";
                                    AdjustPicture.saveBitmapFile(getContext(), bitmap, Config.RootFilePath + "/Android/data/com.melvivia.printer/files/Pictures",
                                            "sharedlabel");

                                    File file = new File(path);
                                    if (!file.exists()) {
                                        dialog.doDismiss();
                                    }
                                    Uri uri = AdjustPicture.getUriForFile(getContext(), file);
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("image/png");
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    // Lets the app picked in the chooser read the file behind the
                                    // content URI.
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(Intent.createChooser(intent, "share"));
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


    /**
     * Sends the template content under its file name to ShareLabelTemp.php with operation "1". The
     * reply code is read but not used, and every failure is only logged. Both callers run this on
     * a worker thread.
     */
    public void shareLabel(String fileName, String content) {
        JSONObject data = new JSONObject();
        try {
            data.put("labelFileName", fileName);
            data.put("labelContent", content);
            data.put("operation", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = Config.SERVER + "/PrinterServer/ShareLabelTemp.php";

        try {
            HttpPost poster = new HttpPost();

            // 以post的方式发送请求
            JSONObject result = poster.addToTable(url, data);

            result.get("code").toString();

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
     * Posts user name, path and title to addToLabelTable.php with operation "1"; queryFromTable
     * uses the same endpoint with "3". Failures are only logged, so the cloud and local deletes
     * still go ahead.
     */
    public void delFromTable(String url, String title) {
        JSONObject data = new JSONObject();
        try {
            data.put("username", Config.USERNAME);
            data.put("labelUrl", url);
            data.put("labelName", title);
            data.put("operation", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url_s = Config.SERVER + "/PrinterServer/addToLabelTable.php";

        try {
            HttpPost poster = new HttpPost();

            // 以post的方式发送请求
            JSONObject result = poster.addToTable(url_s, data);

            result.get("code").toString();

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
     * Replaces listObject with the server's matches. Only a reply code of "OK" changes the list.
     * Then "message" holds a JSON array whose labelUrl fields become the items, and an empty array
     * empties the list. Any other code or any error leaves the list as it was.
     */
    public void queryFromTable(String url, String title) {
        JSONObject data = new JSONObject();
        try {
            data.put("username", Config.USERNAME);
            data.put("labelUrl", url);
            data.put("labelName", title);
            data.put("operation", "3");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url_s = Config.SERVER + "/PrinterServer/addToLabelTable.php";

        try {
            HttpPost poster = new HttpPost();

            // 以post的方式发送请求
            JSONObject result = poster.queryFromTable(url_s, data);
            String code = result.get("code").toString();
            if (code.equals("OK")) {
                JSONArray array = new JSONArray(result.get("message").toString());
                listObject.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    listObject.add(new LabelListItem(jsonObject.getString("labelUrl")));
                }
                try {
                    myListAdapterStr.setmData(listObject);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                myListAdapterStr.notifyDataSetChanged();
            }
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


    private void initSwipeRefresh() {
        // 下拉刷新
        // 设置下拉刷新时的颜色值,颜色值请在colors.xml中配置
        srLayoutNewsList.setColorSchemeResources(R.color.AppMainColor);
        // 添加下拉刷新监听
        srLayoutNewsList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While the adapter is not built yet, or items are being selected, a pull only
                // cancels the spinner, so the list can't change under a selection.
                if (myListAdapterStr == null || myListAdapterStr.isManagedState()) {
                    srLayoutNewsList.setRefreshing(false);
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // A refresh always restarts from the first entry and drops items paged
                            // in earlier.
                            downLoadMarker(null);
                            srLayoutNewsList.post(new Runnable() {
                                // 刷新执行的方法
                                @Override
                                public void run() {
                                    try {
                                        myListAdapterStr.setmData(listObject);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    myListAdapterStr.notifyDataSetChanged();
                                    // 更新数据完成，将下拉刷新给隐藏
                                    srLayoutNewsList.setRefreshing(false);
                                }
                            });
                        }
                    }).start();

                }
            }
        });

        // 加载新数据
        srLayoutNewsList.setOnLoadListener(new SwipeRefListView.OnLoadListener() {
            @Override
            public void onLoad() {
                if (myListAdapterStr == null || myListAdapterStr.isManagedState()) {
                    srLayoutNewsList.setLoading(false);
                } else {
                    // The load starts 2000 ms after the pull. The loading indicator stays until
                    // the posted update below clears it.
                    srLayoutNewsList.postDelayed(new Runnable() {
                        // 加载执行的方法
                        @Override
                        public void run() {
                            Log.e("run: ", "hdfasf");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Without a user name nothing is fetched, but the loading
                                    // state is still cleared below.
                                    if (Config.USERNAME != null) {
                                        // Unlike onResume, more than one item is enough to
                                        // continue from the last item's path. With 0 or 1 item the
                                        // list is fetched from the start.
                                        if (listObject.size() > 1) {
                                            downLoadMarker(listObject.get(listObject.size() - 1).getFilePath());
                                        } else {
                                            downLoadMarker(null);
                                        }
                                    }
                                    srLayoutNewsList.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                myListAdapterStr.setmData(listObject);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            myListAdapterStr.notifyDataSetChanged();
                                            srLayoutNewsList.setLoading(false);
                                        }
                                    });
                                }
                            }).start();
                        }
                    }, 2000);
                }

            }
        });

    }


    /**
     * Fetches the first entries off the main thread, then builds the adapter on it.
     * myListAdapterStr stays null until onPostExecute, and the null checks elsewhere depend on
     * that.
     */
    public class MyAsyncTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Integer... integers) {

            downLoadMarker(null);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The adapter gets listObject as downLoadMarker left it, which is a new list object
            // when the fetch ran.
            myListAdapterStr = new MyListAdapter<LabelListItem>(getContext(), labelOperation, listObject, R.layout.label_template_list) {
                @Override
                public void bindView(final ViewHolder holder, final LabelListItem item) {
                    try {
                        holder.loadViewAsync(R.id.img_icon, R.id.txt_aname, item.getFilePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    holder.setOnClickListener(R.id.label_checkbox, new View.OnClickListener() {
                        @Override
                        public void onClick(@NonNull View v) {
                            // 1.更改bean的标志位
                            item.isChecked = !item.isChecked;
                            //2.更改checkbox的标志位
                            SmoothCheckBox checkBox = v.findViewById(R.id.label_checkbox); // 获取当前的checkbox实例
                            checkBox.setChecked(item.isChecked, true);
                        }
                    });
                    holder.setOnClickListener(R.id.deleteView, new View.OnClickListener() {
                        @Override
                        public void onClick(@NonNull View v) {
                            // The position is read at click time, not at bind time, since
                            // deletions shift the rows below.
                            int pos = holder.getItemPosition();
                            delFromTable(listObject.get(pos).getFilePath(), holder.getText(R.id.txt_aname));
                            labelOperation.delete(listObject.get(pos).getFilePath());
                            try {
                                // The local copy is removed by the path stored as the image tag,
                                // while the server and cloud deletes use the path from listObject.
                                myListAdapterStr.removeMemDisk(pos, (String) holder.getView(R.id.img_icon).getTag());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    holder.setOnClickListener(R.id.shareView, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same share flow as share(), for this row only.
                            String fileName = StringConvert.getLastString(item.getFilePath(), "/");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String content = new AsyncDataLoader(getContext()).getFromMemDisk(item.getFilePath());
                                        //上传
                                        shareLabel(fileName, content);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                            CustomDialog.build((AppCompatActivity) getActivity(),
                                    R.layout.label_share_dialog, new CustomDialog.OnBindView() {
                                        @Override
                                        public void onBind(CustomDialog dialog, View v) {

                                            ImageView qrImage = v.findViewById(R.id.qrcode_img);
                                            TextView label_share_title = v.findViewById(R.id.label_share_title);
                                            ButtonBgUi save = v.findViewById(R.id.save_qrcode);
                                            ButtonBgUi share = v.findViewById(R.id.share_qrcode);
                                            LinearLayout shareLayout = v.findViewById(R.id.shared_image);
                                            qrImage.setImageBitmap(EncodingHandler.createQRCode(fileName, 350));

                                            label_share_title.setText(holder.getText(R.id.txt_aname));
                                            save.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    Bitmap bitmap = ScreenShot.getInstance().takeScreenShotOfView(shareLayout);
                                                    AdjustPicture.saveBitmapFile(getContext(), bitmap, Config.RootFilePath + "/labelapp/share",
                                                            holder.getText(R.id.txt_aname));
                                                    dialog.doDismiss();
                                                }
                                            });

                                            share.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Bitmap bitmap = ScreenShot.getInstance().takeScreenShotOfView(shareLayout);
                                                    String path = Config.RootFilePath + "/Android/data/com.melvivia.printer/files/Pictures" + "/sharedlabel.png";
                                                    AdjustPicture.saveBitmapFile(getContext(), bitmap, Config.RootFilePath + "/Android/data/com.melvivia.printer/files/Pictures",
                                                            "sharedlabel");

                                                    File file = new File(path);
                                                    if (!file.exists()) {
                                                        dialog.doDismiss();
                                                    }
                                                    Uri uri = AdjustPicture.getUriForFile(getContext(), file);
                                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                                    intent.setType("image/png");
                                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    startActivity(Intent.createChooser(intent, "share"));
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

            // 布局初始化
            list_app.setAdapter(myListAdapterStr);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }


    /**
     * Loads template paths from the cloud listing. A null marker starts from the first entry and
     * builds a fresh list. A non-null marker, the path of the last shown item, appends the entries
     * after it to a copy of the current list. Every caller runs this on a worker thread.
     */
    public void downLoadMarker(String marker) {
        // Without a network connection listObject is left as it was, so a refresh just redisplays
        // the old items.
        if (networkInfoUtil.isNetworkConnected(getContext())) {
            // A list of its own: the adapter keeps showing the old one until setmData.
            ArrayList<LabelListItem> list = marker == null ? new ArrayList<>() : new ArrayList<>(listObject);
            for (int i = 0; i < yunfilePath.length; i++) {
                // yunfilePath has a single entry, Config.USERNAME + "/template/", and prefix keeps
                // the last one listed.
                prefix = yunfilePath[i];
                List<String> templist = labelOperation.listWithMarker(prefix, marker);

                //添加到数据容器当中
                for (int t = 0; t < templist.size(); t++)
                    list.add(new LabelListItem(templist.get(t)));
            }
            // The finished list is swapped in with a single assignment. The adapter only sees it
            // once setmData is posted to the main thread.
            listObject = list;
        }
    }

}
