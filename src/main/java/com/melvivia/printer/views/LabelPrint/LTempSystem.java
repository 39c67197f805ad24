package com.melvivia.printer.views.LabelPrint;

import adapter.AsyncDataLoader;
import adapter.MyListAdapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.kongzue.dialog.v3.CustomDialog;
import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.Book;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.LabelListItem;
import com.melvivia.printer.views.CustomController.SmoothCheckBox;
import com.melvivia.printer.views.CustomController.SwipeRefListView;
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

import org.json.JSONException;
import org.json.JSONObject;

import zxing.encoding.EncodingHandler;

public class LTempSystem extends Fragment {
    private SwipeRefListView srLayoutNewsList;
    private ListView list_app;
    private ListView groupList;
    public static int currentGroup =0;

    private MyListAdapter<Book> myListAdapter1=null;
    private List<Book> mData1= null;
    private MyListAdapter<LabelListItem> myListAdapterStr=null;
    private Intent itImage = new Intent();
    public final String[] filePath = new String[]{"/melvivia/system/template"};
    public final  String[] yunfilePath = new String[]{"system/template/"};
    private ArrayList<LabelListItem> listObject = new ArrayList<>();
    public static String[] labelGroups;
    private ArrayList<String> dirList = new ArrayList<>();
    private String prefix;
    public  String hh;
    private static LabelOperation labelOperation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ltemp_system,container,false);
        // The folder is chosen before onViewCreated starts the listing that reads it.
        if (LabelSetFragment.labelSettings.language==1){
            yunfilePath[0] = "system/english/template/";
        }
        // onViewCreated is called here directly so the views are bound before initSwipeRefresh and
        // addListener use them. When the framework calls it again afterwards, it returns at the
        // guard.
        onViewCreated(view,savedInstanceState);
        initSwipeRefresh();
        addListener();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view.findViewById(R.id.list_app) == list_app) return; // set up already by onCreateView

        srLayoutNewsList =view.findViewById(R.id.Main_srLayoutNewsList);
        list_app =view.findViewById(R.id.list_app);
        groupList = view.findViewById(R.id.groupList_System);
        try {
            if (networkInfoUtil.isNetworkConnected(getContext())){

                labelOperation= new LabelOperation(getActivity().getApplicationContext(), getActivity());

            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The listing runs even when offline. In that case doInBackground skips all network work
        // and onPostExecute builds only the group list.
        new MyAsyncTask().execute(0);

    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Removes every checked item from remote storage and from the adapter's cache.
     */
    public void delete(){
        for(int i =0;i<listObject.size();i++){

            if(listObject.get(i).isChecked){

                String fileName = listObject.get(i).getFilePath();
                // The remote delete comes first, so it has already happened even if the cache
                // removal below throws.
                labelOperation.delete(fileName);
                try {
                    myListAdapterStr.removeMemDisk(i, fileName);//删除缓存里的文件引用
                    // Stepping back keeps the loop on index i, so it checks the item that moves
                    // into the removed slot. If removeMemDisk throws, i is not stepped back and
                    // the loop goes on to the next index.
                    i--;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Shares only the first checked item. The break after the dialog ends the loop, so any later
     * checked items are ignored.
     */
    public void share() {

        for(int i=0;i<listObject.size();i++){

            if(listObject.get(i).isChecked){
                final String path = listObject.get(i).getFilePath();
                String s = StringConvert.getLastString(path, "/");
                // The upload runs on its own thread because shareLabel makes a blocking HTTP call.
                // The dialog below opens at the same time and does not wait for it.
                new Thread(new Runnable() {
                    String fileName = s;
                    @Override
                    public void run() {
                        String content = null;
                        try {
                           content = new AsyncDataLoader(getContext()).getFromMemDisk(path);
                            shareLabel(fileName, content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

                final int position = i;
                final String s1 = s;
                CustomDialog.build((AppCompatActivity) getActivity(), R.layout.label_share_dialog, new CustomDialog.OnBindView() {
                    @Override
                    public void onBind(final CustomDialog dialog, View v){

                        ImageView qrcode_img = v.findViewById(R.id.qrcode_img);
                        TextView label_share_title =v.findViewById(R.id.label_share_title);
                        ButtonBgUi save = v.findViewById(R.id.save_qrcode);
                        ButtonBgUi share = v.findViewById(R.id.share_qrcode);
                        LinearLayout shared_image = v.findViewById(R.id.shared_image);
                        // The QR code holds only the file name, meaning the part of the path after
                        // the last "/", drawn at size 350.
                        qrcode_img.setImageBitmap(EncodingHandler.createQRCode(s1, 350));
                        // The title comes from the adapter at the same index as listObject, so
                        // both must list items in the same order.
                        String name = myListAdapterStr.getTitle(position);
                        label_share_title.setText(name);
                        save.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ScreenShot screenShot = ScreenShot.getInstance();
                                Bitmap bitmap =screenShot.takeScreenShotOfView(shared_image);//截图
                                AdjustPicture.saveBitmapFile(getContext(),bitmap, Config.RootFilePath+"/melvivia/share",name);
                                dialog.doDismiss();
                            }
                        });
                        share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ScreenShot screenShot = ScreenShot.getInstance();
                                Bitmap bitmap =screenShot.takeScreenShotOfView(shared_image);//截图
                                // This path must stay in step with the folder and name passed to
                                // saveBitmapFile on the next line, plus ".png". Every share writes
                                // to the same file and replaces the previous image.
                                String savePath = Config.RootFilePath+"/Android/data/com.melvivia.printer/files/Pictures/sharedlabel.png";
                                AdjustPicture.saveBitmapFile(getContext(),bitmap, Config.RootFilePath + "/Android/data/com.melvivia.printer/files/Pictures","sharedlabel");
                                File file = new File(savePath);
                                if (!file.exists()){
                                    dialog.doDismiss();
                                }
                                Uri imageUri = AdjustPicture.getUriForFile(getContext(),file);//包装文件
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.setType("image/png");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                // Lets the app chosen in the chooser read the content URI from
                                // getUriForFile.
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(Intent.createChooser(shareIntent, "share"));
                                dialog.doDismiss();
                            }
                        });
                    }
                }).
                        setAlign(CustomDialog.ALIGN.DEFAULT)
                        .setCancelable(true)
                        .show();
                break;
            }

        }
    }
    /**
     * ListView的事件
     */
    private void addListener() {
        list_app.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Outside manage mode a tap opens the print screen with the icon's tag. In manage
                // mode the same tap only toggles the item's check mark.
                if(!myListAdapterStr.isManagedState()){
                    itImage = new Intent(getActivity(), LabelPrintActivity.class);
                    itImage.putExtra("LabelSystemTemplateMap",(String) view.findViewById(R.id.img_icon).getTag());
                    startActivity(itImage);
                }else {
                    LabelListItem dataItem = (LabelListItem) parent.getAdapter().getItem(position);//得到点击在listView上的item
                    dataItem.isChecked = !dataItem.isChecked;
                    SmoothCheckBox checkBox = view.findViewById(R.id.label_checkbox);
                    checkBox.setChecked(dataItem.isChecked, true);//实现动画
                }

            }
        });
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // currentGroup is static, so every instance of this fragment shares the last
                // selected group.
                currentGroup = position;
                myListAdapter1.setSelectedPosition(position);
                  // A null marker starts the group from its first keys and replaces listObject.
                  // Check marks from the previous group are dropped.
                  downLoadMarker(dirList.get(position),null);
                  try {
                      myListAdapterStr.setmData(listObject);//每次点击都更新一下数据
                  } catch (IOException e) {
                      e.printStackTrace();
                  }
                  myListAdapterStr.notifyDataSetChanged();//刷新数据

            }
        });
    }

    /**
     * 滑动刷新和加载
     */
    private void initSwipeRefresh() {

        srLayoutNewsList.setColorSchemeResources(R.color.AppMainColor);
        srLayoutNewsList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh is refused until the first listing has built the item adapter, and also
                // in manage mode, where reloading would replace the checked items.
                if (myListAdapterStr==null)//避免异常
                {
                    srLayoutNewsList.setRefreshing(false);
                    return;
                }
                else if (myListAdapterStr.isManagedState()){
                    srLayoutNewsList.setRefreshing(false);
                    return;
                }else {

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty dirList means the group listing never succeeded, so the
                            // full listing is run again instead of reloading one group.
                            if (dirList.size()==0) {
                                new MyAsyncTask().execute(0);//第一次进入
                                srLayoutNewsList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        srLayoutNewsList.setRefreshing(false);
                                    }
                                });
                            }else {
                                int positionList = myListAdapter1.getSelectedPosition();
                                // This runs on the worker thread. Only the adapter update below is
                                // posted to the UI thread.
                                downLoadMarker(dirList.get(positionList), null); //更新listObject，怕有新文件
                                srLayoutNewsList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            myListAdapterStr.setmData(listObject);//每次开始更新一下数据
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        myListAdapterStr.notifyDataSetChanged();//刷新数据
                                        srLayoutNewsList.setRefreshing(false);
                                    }
                                });

                            }

                        }
                    }).start();
                    srLayoutNewsList.setRefreshing(false);
                }
            }
        });

        // Loading more follows the same rules as refresh but continues the list instead of
        // restarting it.
        srLayoutNewsList.setOnLoadListener(new SwipeRefListView.OnLoadListener() {
            @Override
            public void onLoad() {
                //加载数据
                if (myListAdapterStr==null)//避免异常
                {
                    srLayoutNewsList.setRefreshing(false);
                    return;
                }
                else if (myListAdapterStr.isManagedState()){
                    srLayoutNewsList.setRefreshing(false);
                    return;
                }else {

                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            if (dirList.size()==0) {
                                new MyAsyncTask().execute(0);//第一次进入
                                srLayoutNewsList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        srLayoutNewsList.setRefreshing(false);
                                    }
                                });
                            }else {
                                // The last loaded path is the marker, so the next page starts
                                // right after it and is appended to a copy of the current items.
                                // If the list is empty, loading starts from the group's first key.
                                if (listObject.size()>0&&dirList.size()>0){
                                    downLoadMarker(dirList.get(myListAdapter1.getSelectedPosition()),listObject.get(listObject.size()-1).getFilePath());
                                }else {
                                    downLoadMarker(dirList.get(myListAdapter1.getSelectedPosition()),null);
                                }

                                srLayoutNewsList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            myListAdapterStr.setmData(listObject);//每次开始更新一下数据
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        myListAdapterStr.notifyDataSetChanged();//刷新数据
                                        srLayoutNewsList.setLoading(false);
                                        srLayoutNewsList.setRefreshing(false);
                                    }
                                });

                            }
                        }
                    }).start();

                }

            }
        });
    }

    //////////////////////
    //下载文件线程
    public class  MyAsyncTask extends AsyncTask<Integer,Integer,String>{

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Integer... integers) {

            // Offline, dirList, mData1 and labelGroups keep their previous values.
            if (networkInfoUtil.isNetworkConnected(getContext())){
                dirList = new ArrayList<>();
                dirList.addAll(labelOperation.listDirWithMarker(yunfilePath[0], null));
                mData1 = new ArrayList<>();
                labelGroups = new String[dirList.size()];
                if (dirList.size()>0){
                    for (int i = 0 ; i< dirList.size();i++){
                        // The group name is the last non-empty segment of the key. For example,
                        // "system/template/food/" splits into "system", "template", "food",
                        // because split drops trailing empty strings, so the name is "food".
                        String[] splitTemp = dirList.get(i).split("/");
                        mData1.add(new Book(splitTemp[splitTemp.length-1]));
                        // labelGroups uses the same order as dirList, so index i in either one
                        // names the same group.
                        labelGroups[i]=splitTemp[splitTemp.length-1];
                    }
                    listObject = new ArrayList<>();
                    // The first group is the one shown at start, whatever currentGroup holds.
                    downLoadMarker(dirList.get(0), null); //得到第一个新的list
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The group adapter is always rebuilt, even with no groups, so the group list gets
            // cleared.
            myListAdapter1 = new MyListAdapter<Book>(getContext(), true, (ArrayList<Book>) mData1, R.layout.label_group_listitem) {
                @Override
                public void bindView(ViewHolder holder, Book obj) {
                    holder.setText(R.id.text_group_listitem, obj.getbName());
                }
            };
            groupList.setAdapter(myListAdapter1);//刷新分组列表
            // With no groups, myListAdapterStr stays null. The refresh, load and setListMenu paths
            // check for that.
            if (dirList.size()>0){  //没有分组时不刷新
                myListAdapterStr = new MyListAdapter<LabelListItem>(getContext(),labelOperation,listObject, R.layout.label_template_list) {
                    @Override
                    public void bindView(ViewHolder holder, LabelListItem obj) {//obj拿到集合里面对应的值
                        try {
                            holder.loadViewAsync(R.id.img_icon,R.id.txt_aname, obj.getFilePath());
                        }catch (Exception e){e.printStackTrace();}
                        holder.setOnClickListener(R.id.label_checkbox, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // obj is the item bound to this row when it was bound, not looked
                                // up again at click time.
                                final LabelListItem dataItem = obj;//得到点击在listView上的item
                                dataItem.isChecked = !dataItem.isChecked;
                                SmoothCheckBox checkBox = v.findViewById(R.id.label_checkbox);
                                checkBox.setChecked(dataItem.isChecked, true);//实现动画

                            }
                        });
                        holder.setOnClickListener(R.id.deleteView, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                               // The position is read at click time because rows are reused. The
                               // remote delete uses the path from listObject, while the cache
                               // removal uses the icon's tag.
                               int position = holder.getItemPosition();
                               labelOperation.delete(listObject.get(position).getFilePath());
                                try {
                                   myListAdapterStr.removeMemDisk(position,(String)holder.getView(R.id.img_icon).getTag());
                               } catch (IOException e) {
                                   e.printStackTrace();
                               }
                            }
                        });
                        holder.setOnClickListener(R.id.shareView, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same flow as share(), but for this row only, whether or not it
                                // is checked.
                                String s = StringConvert.getLastString(obj.getFilePath(), "/");
                                new Thread(new Runnable() {
                                    String fileName = s;
                                    @Override
                                    public void run() {
                                        String content = null;
                                        try {
                                            content = new AsyncDataLoader(getContext()).getFromMemDisk(obj.getFilePath());
                                            shareLabel(fileName, content);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                                CustomDialog.build((AppCompatActivity) getActivity(), R.layout.label_share_dialog, new CustomDialog.OnBindView() {
                                    @Override
                                    public void onBind(final CustomDialog dialog, View v){

                                        ImageView qrcode_img = v.findViewById(R.id.qrcode_img);
                                        TextView label_share_title =v.findViewById(R.id.label_share_title);
                                        ButtonBgUi save = v.findViewById(R.id.save_qrcode);
                                        ButtonBgUi share = v.findViewById(R.id.share_qrcode);
                                        LinearLayout shared_image =v.findViewById(R.id.shared_image);
                                        qrcode_img.setImageBitmap(EncodingHandler.createQRCode(s, 350));
                                        String title = holder.getText(R.id.txt_aname);
                                        label_share_title.setText(title);
                                        save.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ScreenShot screenShot = ScreenShot.getInstance();
                                                Bitmap bitmap =screenShot.takeScreenShotOfView(shared_image);//截图
                                                // The saved image takes the row's current title as
                                                // its file name.
                                                AdjustPicture.saveBitmapFile(getContext(),bitmap, Config.RootFilePath+"/melvivia/share",holder.getText(R.id.txt_aname));
                                                dialog.doDismiss();
                                            }
                                        });
                                        share.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ScreenShot screenShot = ScreenShot.getInstance();
                                                Bitmap bitmap =screenShot.takeScreenShotOfView(shared_image);//截图
                                                String savePath = Config.RootFilePath+"/Android/data/com.melvivia.printer/files/Pictures/sharedlabel.png";
                                                AdjustPicture.saveBitmapFile(getContext(),bitmap, Config.RootFilePath + "/Android/data/com.melvivia.printer/files/Pictures","sharedlabel");
                                                File file = new File(savePath);
                                                if (!file.exists()){
                                                    dialog.doDismiss();
                                                }
                                                Uri imageUri = AdjustPicture.getUriForFile(getContext(),file);//包装文件
                                                Intent shareIntent = new Intent();
                                                shareIntent.setAction(Intent.ACTION_SEND);
                                                shareIntent.setType("image/png");
                                                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                startActivity(Intent.createChooser(shareIntent, "share"));
                                                dialog.doDismiss();
                                            }
                                        });
                                    }
                                }).
                                        setAlign(CustomDialog.ALIGN.DEFAULT)
                                        .setCancelable(true)
                                        .show();

                            }
                        });
                    }
                };
                list_app.setAdapter(myListAdapterStr);
            }


        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }
    /**
     * A null marker returns a fresh list of the group's first keys. Any other marker returns a
     * copy of listObject with the keys after that marker added. Offline, listObject is left
     * unchanged.
     */
    public void downLoadMarker(String groupName, String marker){
        if (networkInfoUtil.isNetworkConnected(getContext())) {
            // A list of its own: the adapter keeps showing the old one until setmData.
            ArrayList<LabelListItem> list = marker==null ? new ArrayList<>() : new ArrayList<>(listObject);
            List<String> keys = labelOperation.listWithMarker(groupName, marker);
            for (int i=0;i<keys.size();i++){
                list.add(new LabelListItem(keys.get(i)));
            }
            // The reference is swapped only after the list is filled, so listObject is never seen
            // half-built.
            listObject = list;
        }
    }
    /**
     * This makes a blocking network call, so both callers run it off the UI thread. Any failure is
     * only printed and never reported to the user.
     */
    public void shareLabel(String fileName,String content){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("labelFileName",fileName);
            jsonObject.put("labelContent",content);
            // The key names and values must match what ShareLabelTemp.php expects.
            jsonObject.put("operation","1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpPost PostUtils = new  HttpPost();
        JSONObject jsonO = null;
        try {
            jsonO = PostUtils.addToTable(Config.SERVER + "/PrinterServer/ShareLabelTemp.php", jsonObject);

           boolean result = (jsonO.get("code").toString().equals("OK"))?true:false;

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
    ///////////实现外部修改状态功能
    public void setListMenu(boolean yes){
        if (myListAdapterStr!=null){
            myListAdapterStr.setManagedState(yes);
        }

    }
}
