/*
 * Wraps object storage access for labels behind one class that a caller constructs once and then
 * uses to upload, download, delete and list objects. The constructor builds an off-screen progress
 * bar, log text view and image view, hands them to a UIDisplayer, and on a worker thread creates
 * two storage services: one for the main storage endpoint with a server callback address, and one
 * for an image endpoint wrapped in an ImageService. Both services live in static fields, so every
 * instance and any other class share whichever pair was built last. The public operations delegate
 * straight to the main service.
 */
package com.melvivia.printer.views.oss.app.view;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.melvivia.printer.views.FileAbout.StringConvert;
import com.melvivia.printer.views.oss.app.Config;
import com.melvivia.printer.views.oss.app.service.ImageService;
import com.melvivia.printer.views.oss.app.service.OssService;

import java.io.File;
import java.util.List;

public class LabelOperation {


    private static final int RESULT_LOAD_IMAGE = 1;
    private static final String FILE_DIR = Config.RootFilePath + File.separator + "oss/";
    private static final String FILE_PATH = LabelOperation.FILE_DIR + "wangwang.zip";
    private String mImgEndpoint = "http://img-cn-hangzhou.aliyuncs.com";
    private final String mBucket = "label-bucket";
    private String mRegion = "";
    private String mPicturePath = "";

    private Context context;
    private UIDisplayer mUIDisplayer;
    private MaterialDialog mLoadingDialog;
    public static OssService mService;
    public static ImageService mIMGService;

    /**
     * Throws InterruptedException because it waits on the worker thread; the caller is blocked
     * until both services exist, so methods on the new instance can use mService as soon as
     * construction returns.
     */
    public LabelOperation(Context context, Activity parentActivity) throws InterruptedException {
        this.context = context;


        ProgressBar mProgressBar  =new ProgressBar(this.context);
        TextView mLogTextView=new TextView(this.context);
        ImageView mImageView=new ImageView(this.context);

        // A full-width strip 20 pixels high pinned to the top of the layout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        RelativeLayout.LayoutParams logTvParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        logTvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        logTvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);


        // The layout is never attached to a window here; it only gives the three views a parent
        // before they reach the UIDisplayer.
        RelativeLayout relativeLayout = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams layoutParams01= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT );
        layoutParams01.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.setLayoutParams(layoutParams01);

        relativeLayout.addView(mProgressBar,layoutParams);
        relativeLayout.addView(mLogTextView,logTvParams);
        relativeLayout.addView(mImageView,layoutParams);

        mUIDisplayer = new UIDisplayer(mImageView, mProgressBar, mLogTextView, parentActivity);

         Thread thread1 = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the calling thread; both services receive the same UIDisplayer, so
                // progress and log output from either go to the same views.
                mService = initOSS(Config.STORAGE, "label-bucket", mUIDisplayer);
                mService.setCallbackAddress(Config.SERVER + "/sts-server/callback.php");//可以接受服务器提供的回调参数
                mIMGService = new ImageService(initOSS(mImgEndpoint, "label-bucket", mUIDisplayer));
            }
        });
        thread1.start();
        // Joining here means the static fields are assigned before initDialog runs and before the
        // constructor returns.
        thread1.join();


        initDialog();

    }

    /**
     * Builds the indeterminate loading dialog (progress(true, 0)) without showing it.
     */
    private void initDialog() {
        mLoadingDialog = new MaterialDialog.Builder(context)
                .content("上传中...")
                .progress(true, 0)
                .build();
    }

    /**
     * 初始化oss服务
     * 存储空间始终使用 mBucket，bucket 参数不参与
     *
     * @param endPoint
     * @param bucket
     * @param uiDisplayer
     */
    public OssService initOSS(final String endPoint, final String bucket, final UIDisplayer uiDisplayer) {
        //从STS服务获取临时凭证
       OSSAuthCredentialsProvider credentialProvider =new OSSAuthCredentialsProvider(Config.SERVER + "/sts-server/sts.php");

        // Timeouts are in milliseconds, so 15 * 1000 gives 15 seconds each for connecting and for
        // socket reads; at most 5 requests run at once and a failed one is retried up to 2 times.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);

        // Each call creates a new client for the given endpoint that obtains its credentials
        // through the STS provider built above.
        OSSClient oss = new OSSClient(context, endPoint, credentialProvider, conf);
        OSSLog.enableLog();
        return new OssService(oss, mBucket, uiDisplayer);
    }


    public void  uploadFile(String name,String path){
        mService.asyncPutFile(name,path);
    }

   public void  uploadString(String name,String content){
       mService.asyncPutString(name,content);
   }

    /**
     * Forwards to the service's image fetch for the object name and local path and returns its
     * string result unchanged.
     */
    public String download(final String name, final String path){
       return mService.asyncGetImage(name,path);
    }

    /**
     * The one-argument overload fetches the object's data rather than an image and returns the
     * service's string.
     */
    public String download(final String name){
       return mService.asyncGetData(name);
    }

    public void delete(final String object_name){
        mService.deleteFile(object_name);
    }

    /**
     * Removes objects matching the prefix, while delete above takes one exact object name.
     */
    public void deletePrefixFile(final String prefix){
        mService.deletePrefixFile(prefix);
    }

    public void listButton() {
        mService.asyncListObjectsWithBucketName();
    }

    /**
     * Lists objects under the prefix and passes the service's list through
     * StringConvert.deepCopyList before returning it.
     */
    public List<String> listButton(final  String prefix){
      return (StringConvert.deepCopyList(mService.asyncListObjectsWithprefix(prefix)));
    }

    /**
     * The marker is forwarded with the prefix, so a caller can continue a listing from a given
     * key.
     */
    public List<String> listWithMarker(String prefix,String marker){
        return  StringConvert.deepCopyList(mService.asyncListObjectsWithMarker(prefix,marker));
    }

    public List<String> listDirWithMarker(String prefix,String marker){
        return StringConvert.deepCopyList(mService.asyncListObjectsDir(prefix,marker));
    }


}
