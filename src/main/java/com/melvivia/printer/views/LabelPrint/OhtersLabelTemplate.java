/*
 * Turns each label file in the default template folder into a small template record, saves the
 * record under the user folder and uploads it to the cloud template folder, previewing its
 * background picture along the way. A button click drives the whole path: readLabelFiles lists the
 * folder into parallel name and path arrays, ReadTxtFile loads each file as text, and the JSON
 * fields become a one-entry map list. saveFileToSD then writes that list, and LabelOperation
 * uploads the written file. The template list field is shared state reused for every file. Base64
 * helpers convert between bitmaps and strings.
 */
package com.melvivia.printer.views.LabelPrint;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.melvivia.printer.R;
import com.melvivia.printer.views.oss.app.Config;
import com.melvivia.printer.views.oss.app.view.LabelOperation;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class OhtersLabelTemplate extends Fragment {
    /**
     * Folders relative to Config.RootFilePath: index 0 is read from and index 1 is written to.
     */
    public String[] filePath = {"/sampleco/default/default", "/sampleco/me"};
    /**
     * Cloud folder prefix; each upload key becomes this prefix, a slash and the file name.
     */
    public final String[] yunfilePath = {"system/template"};
    public static Gson gson = new Gson();
    private String[] allFiles;
    private String[] labelFileNames;
    private String[] labelFilePaths;
    private ImageView image;
    private ImageView image2;
    private Button button;
    /**
     * Stays null if the LabelOperation constructor throws InterruptedException, which is only
     * logged.
     */
    private LabelOperation labelOperation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_ohters_label_tmeplate, container, false);
        onViewCreated(view,savedInstanceState);
        addListener();
        return view;
    }
    /**
     * Cleared and refilled for each label, so it holds one map at a time when saveFileToSD
     * serializes it.
     */
    private List<HashMap<String, String>> template = new ArrayList<>();
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        image = (ImageView)view. findViewById(R.id.image);
        image2 = (ImageView)view. findViewById(R.id.image2);
        button = (Button)view. findViewById(R.id.btn);
        try {
            labelOperation = new LabelOperation(getActivity().getApplicationContext(),getActivity());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public  void addListener(){
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // readLabelFiles fills labelFilePaths and labelFileNames. If the folder is empty it returns early,
                // and both arrays keep length 0.
                readLabelFiles();

                // Paths and names share indices, so labelFileNames[i] is the bare name of
                // labelFilePaths[i]. Any exception for one file is logged and the loop goes on to
                // the next file.
                for (int i=0;i<labelFilePaths.length;i++){
                    try {
                        String s = ReadTxtFile(labelFilePaths[i]);
                        // Files whose text contains this marker string are skipped. An empty read
                        // returns "", which then fails JSON parsing and is absorbed by the catch.
                        if (!s.contains("示例科技")){
                            JSONObject obj = new JSONObject(s);
                            String labelTitle = "";

                            // 判断标签名称是否带宽高，如果没有带宽高在标签名称上统一加上宽和高
                            if (isStartWithNumber(obj.get("labelName").toString())){
                                labelTitle = obj.get("labelName").toString();
                            }else{
                                // Example: width 40, height 30 and labelName "Tag" give
                                // "40*30Tag", while a name already starting with a digit, such as
                                // "40*30Tag", is kept as is.
                                labelTitle = obj.get("width").toString() + "*" + obj.get("height").toString() + obj.get("labelName").toString();
                            }

                            template.clear();
                            HashMap<String, String> map = new HashMap<>();
                            map.put("DragWidth", obj.get("width").toString());
                            map.put("DragHeight", obj.get("height").toString());
                            if(obj.has("backgroundBitmap")){
                                // s is reused here: it now holds the Base64 background picture,
                                // which is decoded for the preview below. Without this key, s
                                // still holds the whole file text, and stringToBitmap then returns
                                // null.
                                s = obj.get("backgroundBitmap").toString();
                                map.put("BackgroundPicture", s);

                            }

                            map.put("LabelName", labelTitle);
                            if(obj.has("labelViewBack")){
                                map.put("Thumbnail", obj.get("labelViewBack").toString());
                            }
                            template.add(map);
                            saveFileToSD(labelFileNames[i],template);
                            // The local source path is the same folder and name that saveFileToSD
                            // just wrote, so the upload sends the record saved a step earlier.
                            labelOperation.uploadFile(yunfilePath[0] + "/" + labelFileNames[i], Config.RootFilePath + filePath[1] + "/" + labelFileNames[i]);
                            Bitmap bitmap = stringToBitmap(s);
                            image2.setImageBitmap(bitmap);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        });
    }
    /**
     * Writes the list's JSON through ObjectOutputStream, so the file holds a Java-serialized
     * String rather than plain JSON text and must be read back with ObjectInputStream. When
     * external storage is not mounted, only a toast is shown and nothing is written. Open and
     * write failures propagate to the caller.
     */
    public void saveFileToSD(String filename, List<HashMap<String, String>> template) throws Exception {
        String filePath = "";
        // 如果sdcard可用，保存到sdcard
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            filePath = Config.RootFilePath + this.filePath[1];
            File dir = new File(filePath);
            if (!dir.exists())
                dir.mkdirs();
            File file = new File(filePath + "/" + filename);
            FileOutputStream out = new FileOutputStream(file);
            ObjectOutputStream op = new ObjectOutputStream(out);
            op.writeObject(gson.toJson(template));
            op.flush();
            op.close();
        } else {
            Toast.makeText(getContext(), "No SDCard or SDCard can't read and write",
                    Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Checks only the first character: "[0-9]*" applied to one character matches exactly when it
     * is a digit, so "40*30Tag" gives true and "Tag" gives false. An empty string makes charAt(0)
     * throw StringIndexOutOfBoundsException.
     */
    public static boolean isStartWithNumber(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher matcher = pattern.matcher(str.charAt(0)+"");
        return matcher.matches();
    }

    public Bitmap stringToBitmap(String string) {
        // 将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which is caught
            // below, and bytes that are not an image make decodeByteArray return null. Either way
            // the method returns null.
            byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    public String bitmaptoString(Bitmap bitmap) {
        // 将Bitmap转换成字符串
        String string = null;
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; Base64.DEFAULT also inserts
        // line breaks into the encoded output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
        byte[] bytes = bStream.toByteArray();
        string = Base64.encodeToString(bytes, Base64.DEFAULT);
        return string;
    }
    /**
     * Creates the folder under Config.RootFilePath if needed, then overwrites the file with the
     * text plus a trailing CRLF. Write failures are only logged.
     */
    private void writeTxtToFile(String strcontent, String filePath, String fileName) {
        String strFilePath = Config.RootFilePath + filePath;
        File file = new File(strFilePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        File objFileName = new File(file + "/" + fileName);
        String strContent = strcontent + "\r\n";
        try {
            FileOutputStream outputStream = new FileOutputStream(objFileName);
            outputStream.write(strContent.getBytes());
            outputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads line by line and rejoins with "\n", so non-empty content ends in a newline and CRLF
     * endings become LF. Returns "" for a directory, a missing file or a read error, after
     * logging.
     */
    public String ReadTxtFile(String strFilePath)
    {
        String path = strFilePath;
        String content = ""; //文件内容字符串
        //打开文件
        File file = new File(path);
        //如果path是传递过来的参数，可以做一个非目录的判断
        if (file.isDirectory())
        {
            Log.d("TestFile", "The File doesn't not exist.");
        }
        else
        {
            try {
                InputStream instream = new FileInputStream(file);
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line = "";
                //分行读取
                while (( line = buffreader.readLine()) != null) {
                    content += line + "\n";
                }
                instream.close();
            }
            catch (java.io.FileNotFoundException e)
            {
                Log.d("TestFile", "The File doesn't not exist.");
            }
            catch (IOException e)
            {
                Log.d("TestFile", e.getMessage());
            }
        }
        return content;
    }
    private void readLabelFiles() {
        int i = 0;
        String filepath = Config.RootFilePath + this.filePath[0];
        File dir = new File(filepath);
        if (dir.exists() == false) {
            dir.mkdirs();
        }
        // The arrays are sized and replaced before the early return, so an empty folder leaves
        // fresh empty arrays rather than those from an earlier click.
        allFiles = new String[dir.list().length];
        labelFilePaths = new String[allFiles.length];
        labelFileNames = new String[allFiles.length];
        allFiles = dir.list();
        if (allFiles.length == 0) {
            return;
        }
        // labelFileNames shares the same array as allFiles, holding bare file names. labelFilePaths holds the
        // full paths at the same indices.
        labelFileNames = allFiles;

        // i and j advance together, so each full path lands at the same index as its bare name.
        // dir.list() returns every entry, so subfolders are included as well as files.
        for (int j = 0; j < allFiles.length; j++) {
            String filename = filepath + "/" + allFiles[j];
            labelFilePaths[i] = filename;
            i++;
        }

    }
}
