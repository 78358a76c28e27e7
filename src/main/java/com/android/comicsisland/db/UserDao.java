/*
 * Loads the signed-in user's profile from the first row of the USER table and keeps a JSON copy of
 * the account on external storage under VisitActivity/usercache. Writing and deleting the cache
 * require writable storage, while reading also works on read-only media. readUserAccount reads the
 * cached JSON back and turns its info object into a UserAccountBean.
 */
package com.android.comicsisland.db;

import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;

import com.android.comicsisland.bean.User;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;

public class UserDao{

	public static User loadUser(DatabaseOperator operator){
		Cursor c = null;
		// Never returns null: if there is no USER row or the query fails, the caller gets a User
		// whose fields are all unset.
		User user = new User();
		try{
			c = operator.rawQuery("select * from USER", null);
			if(c.getCount() > 0){
				c.moveToFirst();
				user.uid = c.getString(c.getColumnIndex("UID"));
				user.zhuishuId = c.getString(c.getColumnIndex("ZHUISHUID"));
				user.userno = c.getString(c.getColumnIndex("USERNO"));
				user.otherUid = c.getString(c.getColumnIndex("OTHERUID"));
				user.islogintype = c.getString(c.getColumnIndex("ISLOGINTYPE"));
				user.postbox = c.getString(c.getColumnIndex("POSTBOX"));
				user.discusscount = c.getString(c.getColumnIndex("DISCUSSCOUNT"));
				user.islogout = c.getString(c.getColumnIndex("ISLOGOUT"));
				user.screenname = c.getString(c.getColumnIndex("SCREENNAME"));
				user.profileimageurl = c.getString(c.getColumnIndex("PROFILEIMAGEURL"));
				user.gender = c.getString(c.getColumnIndex("GENDER"));
				user.accesstoken = c.getString(c.getColumnIndex("ACCESSTOKEN"));
				user.platform = c.getString(c.getColumnIndex("PLATFORM"));
				user.lastlogindevicename = c.getString(c.getColumnIndex("LASTLOGINDEVICENAME"));
				user.lastloginsystemversion = c.getString(c.getColumnIndex("LASTLOGINSYSTEMVERSION"));
				user.fromarea = c.getString(c.getColumnIndex("ADDRESS"));
				user.birthday = c.getString(c.getColumnIndex("BIRTHDAY"));
				user.signatures = c.getString(c.getColumnIndex("SIGNATURES"));
				user.userlevel = c.getString(c.getColumnIndex("USERLEVEL"));
				user.newusertime = c.getString(c.getColumnIndex("NEWUSERTIME"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c != null){
				c.close();
			}
		}
		return user;
	}

	/**
	 * 删除缓存用户信息
	 */
	
	public static void deleteUserCache(){
		// Does nothing unless external storage is mounted writable.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				CommonUtils.deleteFile(Environment.getExternalStorageDirectory()+"/VisitActivity/usercache"+"/userString.txt");
		}
	}
	
	
	/**
	 * 缓存用户信息
	 */
	
	public static void saveUserCache(String userInfo){
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			// Writes into the same directory that readUserCache and deleteUserCache use.
			CommonUtils.saveTextFile(Environment.getExternalStorageDirectory()+"/VisitActivity/usercache", "userString", userInfo);
		}
	}
	
	/**
	 * 读取缓存的用户信息
	 */
	
	public static String readUserCache(){
		String savePath=null;
		String state = Environment.getExternalStorageState();
		// Returns null when storage is unavailable; otherwise it returns whatever
		// CommonUtils.readFile gives for the cached file.
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)){
			savePath = Environment.getExternalStorageDirectory()+"/VisitActivity/usercache";
			return CommonUtils.readFile(savePath+"/userString.txt");
		}
		return null;
	}
	
	/**
	 * 读取缓存的用户账号信息
	 */
	
	public static UserAccountBean readUserAccount(){
		String savePath=null;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)){
			savePath = Environment.getExternalStorageDirectory()+"/VisitActivity/usercache";
			String userBean = CommonUtils.readFile(savePath+"/userString.txt");
			if(!TextUtils.isEmpty(userBean)){
				try{
					// Only content whose code field is the string "200" and whose info field is
					// non-empty is parsed. Any other content, a parse failure or unavailable
					// storage yields null.
					String code = JsonUtils2.getJsonValue(userBean, "code");
					if("200".equals(code)){
						String info = JsonUtils2.getJsonValue(userBean, "info");
						if(!TextUtils.isEmpty(info))
							return JsonUtils2.parseObject(info, UserAccountBean.class);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
