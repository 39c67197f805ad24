/*
 * Shows saved label templates in a grid with pull-to-refresh and pull-up paging, and opens
 * LabelPrintActivity for a tapped item. Config.USERNAME chooses the source each time: when it is
 * null, template files are scanned from a local folder into mData1 and shown by myListAdapterApp;
 * otherwise keys are listed page by page from the remote prefix in yunfilePath through
 * labelOperation into listObject and shown by myListAdapterStr. The first load runs in
 * MyAsyncTask, which builds the matching adapter in onPostExecute. onResume, refresh and load-more
 * then reload on worker threads and post adapter updates back through srl.
 */
package com.melvivia.printer.views.LabelPrint;

import adapter.MyListAdapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.GridViewWithHeaderAndFooter;
import com.melvivia.printer.views.CustomController.LabelListItem;
import com.melvivia.printer.views.CustomController.SwipeRefGridView;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.FileAbout.AdjustPicture;
import com.melvivia.printer.views.FileAbout.AppUtils;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.FileAbout.networkInfoUtil;
import com.melvivia.printer.views.oss.app.Config;
import com.melvivia.printer.views.oss.app.view.LabelOperation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;

public class SavedLabelFragment extends Fragment {
	public String hh;
	/**
	 * Local-mode items, one per path in labelFilePath and in the same order; after the adapter is
	 * built it is cleared and refilled in place.
	 */
	private List<LabelListItem> mData1 = null;
	private MyListAdapter<LabelListItem> myListAdapterApp=null;//本地app情况下的listview适配器
	private MyListAdapter<String> myListAdapterStr=null;//用户登录情况下的listview适配器
	private GridViewWithHeaderAndFooter listView;
	/**
	 * Paths from the last local scan; item clicks index into it by position, which lines up with
	 * mData1 because both are built in the same order.
	 */
	private ArrayList<String> labelFilePath = new ArrayList<>();
	private Intent itImage =new Intent();
	/**
	 * Static, so one instance is shared by all SavedLabelFragment objects, and each view setup
	 * replaces it.
	 */
	private static LabelOperation labelOperation=null;//操作类
	private String prefix;
	private ImageView logo_imageView;
	private SwipeRefGridView srl;
	/**
	 * Relative folder that stays unchanged; onCreateView builds the absolute paths in filePath
	 * from it.
	 */
	public final String[] filePath1 = new String[] {
			"/template"
	};
	public final String[] filePath = new String[] {
			"/template"
	};
	/**
	 * Evaluated once, when the fragment object is created; unlike filePath it is not rebuilt, so
	 * it keeps the user name of that moment.
	 */
	public final String[] yunfilePath = new String[] {
			Config.USERNAME+"/template/"
	};
	/**
	 * Remote keys in listing order; its last entry is the marker for the next page.
	 */
	private ArrayList<String>listObject =new ArrayList<>();
	private TopBar mTopbar;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_saved_label,container, false);
		// filePath is rebuilt from filePath1 on every view creation, so the folder always matches
		// the current login state. Without a user it points to "/melvivia/local/template", otherwise
		// to "/melvivia/<user>/template".
		if (Config.USERNAME == null) {// 如果username为null,则获得内部数据文件下的文件，否则获得用户名下的文件夹
			for (int i=0;i<filePath.length;i++){
				filePath[i]="/melvivia/local"+filePath1[i];
			}
		} else {
			for (int i=0;i<filePath.length;i++){
				filePath[i]="/melvivia/"+Config.USERNAME+filePath1[i];
			}
		}
		// onViewCreated is called directly here and is invoked again by the framework after this
		// returns; that second call finds the view set up and ends at once.
		onViewCreated(view, savedInstanceState);
		// These use srl and listView, which onViewCreated has just looked up, so they must come
		// after it.
		initSwipeRefresh();
		addListener();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (view.findViewById(R.id.list_app) == listView) return; // set up already by onCreateView
		//===========================指定标题==============================
		mTopbar = view.findViewById(R.id.topbar_savedLabel);
		mTopbar.setOnClickTopBar(new TopBar.OnClickTopBar() {
			@Override
			public void clickLeftButton() {

			}

			@Override
			public void clickRightButton() {

			}
		});
		logo_imageView = view.findViewById(R.id.saved_label_image1);
		String packageName = AppUtils.getPackageName(getContext());
		// The default logo is kept only for the package com.melvivia.printer; under any other
		// package name the eml image replaces it.
		if (!Objects.equals(packageName, "com.melvivia.printer")){
			logo_imageView.setImageBitmap(AdjustPicture.drawable2Bitmap(getResources().getDrawable(R.mipmap.eml)));
		}
		//查找 listview的id
		listView = view.findViewById(R.id.list_app);
		srl = view.findViewById(R.id.Main_srLayoutNewsList);
		//为listview添加脚布局
		View footview = LayoutInflater.from(getContext()).inflate(R.layout.listview_pullup_footer_blank, null, false);
		listView.addFooterView(footview);
		//局部变量初始化
		mData1 = new ArrayList<LabelListItem>();
		try {
			// Made with or without a network: downLoadMarker relies on it once there is one.
			labelOperation=new LabelOperation(getActivity().getApplicationContext(),getActivity());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		listObject =new ArrayList<>();

		// Adapters exist only after this task finishes, so until then onResume skips its refresh
		// because the adapter it checks is still null.
		MyAsyncTask asyncTask=new MyAsyncTask();
		asyncTask.execute(0);

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume only refreshes after the first load has created the adapter of the current login state.
		if(Config.USERNAME != null ? myListAdapterStr != null : myListAdapterApp != null){
			if (Config.USERNAME != null) {//User存在时
				new Thread(new Runnable() {
					@Override
					public void run() {
						// With fewer than 10 keys the first page is reloaded and replaces the
						// list; with 10 or more the last key becomes the marker, so with 12 keys
						// listing resumes after listObject.get(11) and new keys are appended.
						if(listObject.size()<10){
							downLoadMarker(null);
						}else{
							downLoadMarker(listObject.get(listObject.size()-1));
						}
						srl.post(new Runnable() {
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
			} else {
				mData1.clear();
				// 遍历所有图片，并更新UI
				labelFilePath = ReadWriteFile.findLabelFile(Config.RootFilePath + filePath[0]);
				// mData1 was just cleared, so this test passes whenever the scan found any file,
				// and the list is rebuilt in place.
				if(labelFilePath.size() != mData1.size()){
					for(int i = 0; i < labelFilePath.size(); i++){
						mData1.add(new LabelListItem(labelFilePath.get(i)));
					}
				}
				myListAdapterApp.notifyDataSetChanged();
			}
		}
	}


	//==========设置点击事件=======
	private void addListener(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					itImage =new Intent(getActivity(), LabelPrintActivity.class);
					if (Config.USERNAME!=null){
						View imageView = view.findViewById(R.id.img_icon);
						// In remote mode the key is read from the tag of the tapped item's icon
						// view, not from listObject by position.
						String s=(String)imageView.getTag();
						itImage.putExtra("LabelUserTemplateMap", s);
					}
					else {itImage.putExtra("LabelLocalTemplateMap", labelFilePath.get(position));
					}
					startActivity(itImage);
			}
		});
	}

	private void initSwipeRefresh(){
		srl.setColorSchemeResources(new int[]{R.color.AppMainColor});
		srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						if(Config.USERNAME!=null){
							//请求数据
							downLoadMarker(null);
							srl.post(new Runnable() {
								@Override
								public void run() {
									try {
										myListAdapterStr.setmData(listObject);
										myListAdapterStr.notifyDataSetChanged();
									} catch (IOException e) {
										e.printStackTrace();
									}
									// Stopping the spinner inside the posted Runnable keeps it
									// visible until the adapter has the new data.
									srl.setRefreshing(false);//关闭圈圈
								}
							});
						}else {
							//请求本地数据
							labelFilePath = ReadWriteFile.findLabelFile(Config.RootFilePath + filePath[0]);
							// The scan runs on the worker thread, while mData1 is cleared and
							// refilled inside the posted Runnable, so it changes only on the UI
							// thread.
							srl.post(new Runnable() {
								@Override
								public void run() {
									mData1.clear();
									for(int i = 0; i < labelFilePath.size(); i++){
										mData1.add(new LabelListItem(labelFilePath.get(i)));
									}
									myListAdapterApp.notifyDataSetChanged();
									srl.setRefreshing(false);//关闭圈圈
								}
							});
						}
					}
				}).start();
			}
		});

		/**
		 * 上拉加载更多
		 */
		srl.setOnLoadListener(new SwipeRefGridView.OnLoadListener() {
			@Override
			public void onLoad() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Load-more pages only remote keys and needs at least two; in local mode,
						// or with one key or none, nothing is fetched.
						if(Config.USERNAME!=null&&listObject.size()>1){
							//请求数据
							downLoadMarker(listObject.get(listObject.size()-1));
							srl.post(new Runnable() {
								@Override
								public void run() {
									try {
										myListAdapterStr.setmData(listObject);
									} catch (IOException e) {
										e.printStackTrace();
									}
									myListAdapterStr.notifyDataSetChanged();
									srl.setLoading(false);//关闭加载圈圈
								}
							});
						}
					}
				}).start();
			}
		});
	}


	//====同步请求==
	public void downLoadMarker(String marker)  {
		// Without a network listObject stays as it was, and callers still post its unchanged
		// content.
		if (networkInfoUtil.isNetworkConnected(getContext())) {
			// A new list (empty for the first page): the adapter keeps showing the old one until setmData.
			ArrayList<String> keys = marker==null ? new ArrayList<>() : new ArrayList<>(listObject);
			//遍历所有label，将list结果放到ArrayList里面
			for (int i = 0; i < yunfilePath.length; i++) {
					// yunfilePath holds one entry, so each page costs one listWithMarker call;
					// prefix keeps the last prefix listed.
					prefix = yunfilePath[i];
					List<String> list = labelOperation.listWithMarker(prefix, marker);
					// Results go after the copied keys, so 10 kept keys and 4 returned give a list
					// of 14.
					keys.addAll(list);
			}
			listObject = keys;
		}
	}

	/**
	 * doInBackground fills listObject or mData1 for the current login state off the UI thread, and
	 * onPostExecute builds the matching adapter on the UI thread and attaches it to listView.
	 */
	public class MyAsyncTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Integer... params) {
			// 这里进行耗时的操作，然后该方法会把返回值传入onPostExecute()方法
			if (Config.USERNAME!=null){
				downLoadMarker(null);
			}else {
				// mData1 is filled on this worker thread before any adapter is built from it;
				// myListAdapterApp is created afterwards in onPostExecute.
				mData1.clear();
				// 遍历所有图片，并更新UI
				labelFilePath = ReadWriteFile.findLabelFile(Config.RootFilePath + filePath[0]);
				// A null scan result leaves mData1 empty and gives an empty grid.
				if(labelFilePath!=null){
					for(int i = 0; i < labelFilePath.size(); i++){
						mData1.add(new LabelListItem(labelFilePath.get(i)));
					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// 当在doInBackground()中调用了publishProgress()后，该方法会被调用，参数值就是把传递过来的。（本例中没有使用，仅作展示）
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 如果doInBackground()方法有返回值，则该方法获得的参数就是doInBackground()的返回值，本例中没有使用到返回值
			if (Config.USERNAME!=null) {
				// The remote adapter gets listObject by reference. Later downLoadMarker calls
				// fill a new list, which setmData then hands over.
				myListAdapterStr = new MyListAdapter<String>(getContext(), labelOperation,listObject, R.layout.label_grid_item) {
					@Override
					public void bindView(ViewHolder holder, String obj) throws Exception {
						holder.loadViewAsync(R.id.img_icon, R.id.txt_aname, obj);
					}
				};
				listView.setAdapter(myListAdapterStr);
			}else {
//				 创建自定义Adapter对象
				 myListAdapterApp = new MyListAdapter<LabelListItem>((ArrayList) mData1, R.layout.label_grid_item, getContext()) {
					@Override
					public void bindView(ViewHolder holder, LabelListItem obj) {
						try {
							holder.setImageByGlide(R.id.img_icon, R.id.txt_aname, obj.getFilePath());
						} catch (IOException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				};
				listView.setAdapter(myListAdapterApp);
			}
		}
	}
}
