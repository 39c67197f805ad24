/*
 * Keeps a list of saved logins in the private SharedPreferences file "user", as a Gson JSON array
 * of User objects under the key "user". saveLoginInfo reads that array, drops any entry with the
 * same name, appends the new entry and writes the whole list back. getUserInfo reads the same
 * array and returns its last entry as a JSONObject. Because each save puts the saved user at the
 * end, getUserInfo yields the most recently saved login.
 */
package com.melvivia.printer.views.FileAbout;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoSharedPre {

    /**
     * Gson writes and reads these three fields by their field names. The text "userType" that
     * saveLoginInfo looks for in stored data therefore comes from this field, and renaming any
     * field changes the stored format.
     */
    public static  class User  implements Serializable {
        private String name;
        private String pwd;
        private String userType;


        User(String name,String pwd,String userType){
            this.name=name;
            this.pwd=pwd;
            this.userType =userType;

        }

        public String getUserType() {
            return userType;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPwd() {
            return pwd;
        }

        public void setPwd(String pwd) {
            this.pwd = pwd;
        }


    }

    /**
     * Runs on the caller's thread and writes with commit(), so the data is on disk when it
     * returns. Example: stored [a, b] and a call for a gives [b, a], where a has the new password
     * and type.
     */
    public static void saveLoginInfo(Context context, String username, String pwd, String userTYPE) throws JSONException{
        // 步骤一：创建一个SharedPreferences对象
        SharedPreferences sharedPreferences= context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String json = null;
        List<User> users = new ArrayList<>();
        // 步骤2： 实例化SharedPreferences.Editor对象
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String str=sharedPreferences.getString("user",null);
        // Stored text lacking "userType" is treated as an older format: it is cleared and json
        // stays null, so the list starts empty. A null str takes the else branch and also leaves
        // json null.
        if (str !=null && !str.contains("userType")){
            editor.putString("user",null);
            editor.commit();
        }else {
            json=str;
        }
        Gson gson=new Gson();
        Type type= new TypeToken<List<User>>(){}.getType();
        if (json!=null && !json.isEmpty()){
            users=gson.fromJson(json,type);
        }
        // Names are collected in list order, so indexOf below gives the position in users of the
        // first user with that name.
        List<String> objectList = new ArrayList<>();
        for (int i=0;i<users.size();i++){
            objectList.add(users.get(i).getName());
        }
        if (!objectList.contains(username)){
            users.add(new User(username,pwd,userTYPE));
            json =gson.toJson(users);
            editor.putString("user",json );
            editor.commit();
        }else {
            // Removing and then re-adding moves this user to the end of the list, which is the
            // entry getUserInfo returns.
            users.remove(objectList.indexOf(username));
            users.add(new User(username,pwd,userTYPE));
            json =gson.toJson(users);
            // 步骤3：将获取过来的值放入文件
            editor.putString("user",json );
            // 步骤4：提交
            editor.commit();
        }

    }

    /**
     * Returns username, password and userType of the last stored user. With nothing stored, every
     * put has a null value, and org.json's put with null leaves no mapping, so the object comes
     * back empty.
     */
    public static JSONObject getUserInfo(Context context)throws JSONException{
        JSONObject jsonObject =new JSONObject();
        // 步骤1：创建一个SharedPreferences对象
        SharedPreferences sharedPreferences= context.getSharedPreferences("user", Context.MODE_PRIVATE);
        List<User> users=new ArrayList<>();
        String str=sharedPreferences.getString("user",null);
        if (null!=str && !str.isEmpty()){
            Gson gson=new Gson();
            Type type= new TypeToken<List<User>>(){}.getType();
            users=gson.fromJson(str,type);
            try {
                // An empty stored array such as "[]" skips this block and also returns an empty
                // object.
                if (!users.isEmpty()){
                    Log.e("share", "getUserInfo: "+users.get(users.size()-1).toString());
                    jsonObject.put("username", users.get(users.size() - 1).getName());
                    jsonObject.put("password", users.get(users.size() - 1).getPwd());
                    jsonObject.put("userType", users.get(users.size() - 1).getUserType());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else {
            jsonObject.put("username",null);
            jsonObject.put("password",null);
            jsonObject.put("userTypr",null);
        }
        return jsonObject;
    }

}
