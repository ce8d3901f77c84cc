/*
 * Singleton helper for checking, downloading and installing app updates, and for building common
 * statistics parameters. The first getInstance call reads a channel id from a raw resource, or
 * falls back to the default id, and derives the version-JSON and APK URLs from it into static
 * fields. canUpdate fetches a JSON array from the update server and compares each entry's verCode
 * with the installed version code. download saves a URL's body to external storage, and update
 * opens that file in the package installer only when its package name and signatures match the
 * installed app.
 */
package com.talvirio.harassblock.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.http.Response;
import com.talvirio.harassblock.http.ResponseException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatUpdateUtil {

	public static final String COMMENTS = "http://203.0.113.10/userstatnew/comments.php";
	public static final String INSTALLCOUNT = "http://203.0.113.10/userstatnew/installcount.php";
	public static final String STARTCOUNT = "http://203.0.113.10/userstatnew/startcount.php";
	public static final String STATPATH = "http://203.0.113.10/userstatnew/starttimekeycount.php";

	public static final String UPDATE_VERSION_JSON = "version.json";
	public static final String UPDATE_SERVER = "http://update-cdn.example/lmstation/shoujiweishi/";
	public static final String UPDATE_APK_NAME = "17FoxGuard.apk";
	/**
	 * Channel id used when the raw channel resource cannot be read.
	 */
	public static final String DEFAULT_APPLICATION_ID = "700000";
	

	public static String jsonFileURL;
	public static String apkFileURL;
	public static String applicationId;
	/**
	 * Holds the descriptionArray of the last newer entry parsed by parseServerVer.
	 */
	public static JSONArray jsonArray;
	/**
	 * Built by the first getInstance call and kept with that call's Context; later calls ignore
	 * their argument.
	 */
	private static StatUpdateUtil instance;
	/**
	 * Filled by getServerVer and read by parseServerVer; canUpdate runs them in that order.
	 */
	public JSONArray mVersionJSONArray = null;
	public Context mContext;
	public boolean mHaveNewVersion = false;

	private StatUpdateUtil(Context context) {

		mContext = context;

		try {
			InputStream is = context.getResources().openRawResource(
					R.raw.channel);
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);

			// Only the first line of the resource is taken as the channel id.
			applicationId = br.readLine();
			br.close();
			isr.close();
			is.close();

		} catch (Exception e) {

			applicationId = DEFAULT_APPLICATION_ID;
		}

		// With the default id, jsonFileURL becomes UPDATE_SERVER followed by
		// "700000/version.json", and apkFileURL ends in "700000/17FoxGuard.apk".
		jsonFileURL = UPDATE_SERVER + applicationId + "/" + UPDATE_VERSION_JSON;
		apkFileURL = UPDATE_SERVER + applicationId + "/" + UPDATE_APK_NAME;
	}

	public static StatUpdateUtil getInstance(Context context) {
		if (instance == null) {
			instance = new StatUpdateUtil(context);
		}

		return instance;
	}

	/**
	 * The && short-circuit means parsing runs only after a JSON array was fetched. The fetch is a
	 * blocking HTTP request, which Android does not allow on the main thread.
	 */
	public boolean canUpdate() {
		if (getServerVer(jsonFileURL) && parseServerVer())
			return true;
		else
			return false;
	}

	private boolean getServerVer(String url) {
		System.out.println("getServerVer");
		boolean bool = false;
		// A null response means the request failed or the status was not 200.
		Response response = httpGetResponse(url);
		if (response == null)
			System.out.println("getServerVer response == null");
		else {
			try {
				mVersionJSONArray = response.asJSONArray();
				if (mVersionJSONArray != null) {
					bool = true;
				}
			} catch (ResponseException e) {
				e.printStackTrace();
			}
		}
		return bool;
	}

	private boolean parseServerVer() {
		int currentVerCode = getVerCode(); //获取当前的版本号
		System.out.println("currentVerCode  = " + currentVerCode);
		// getVerCode returns -1 when the package lookup fails, so no update is reported.
		if (currentVerCode < 0)
			return false; // -1代表错误
		else {
			StringBuffer stringbuffer = new StringBuffer();
			int length = mVersionJSONArray.length();
			stringbuffer.append(mContext.getResources().getText(
					R.string.current_version)); // 加入当前版本描述
			stringbuffer.append(getVerName()); // 获取当前版本名字
			stringbuffer.append("\n\n");
			mHaveNewVersion = false;
			// Example: with installed verCode 5 and entries 4, 6 and 7, entries 6 and 7 are added
			// to the message in array order and mHaveNewVersion becomes true.
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject;
				try {
					jsonObject = mVersionJSONArray.getJSONObject(i);
					if (jsonObject == null) {
						return false;
					}
					int newVerCode = jsonObject.getInt("verCode");
					System.out.println("newVerCode = " + newVerCode);

					// Entries may come in any order; every entry newer than the installed code is
					// described, not only the newest.
					if (newVerCode > currentVerCode) {
						if (mHaveNewVersion == false) {
							mHaveNewVersion = true;
						}
						String verName = jsonObject.getString("verName");

						// A newer entry missing verName, descriptionArray or a description throws
						// JSONException, and the whole check returns false even if a newer version
						// was already seen.
						jsonArray = jsonObject
								.getJSONArray("descriptionArray");

						StringBuffer desStringBuffer = new StringBuffer();
						if (jsonArray != null) {
							for (int j = 0; j < jsonArray.length(); j++) {
								// Descriptions are numbered from 1, giving lines such as "1 text"
								// and "2 text".
								desStringBuffer.append(j + 1);
								desStringBuffer.append(" ");
								desStringBuffer.append(jsonArray
										.getJSONObject(j).getString(
												"description"));
								desStringBuffer.append("\n");
							}
						}

						stringbuffer.append(mContext.getResources().getText(
								R.string.update_message)); // 加入新版本描述
						stringbuffer.append(verName);
						stringbuffer.append("\n");
						stringbuffer.append(desStringBuffer);

					}

				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
			}
			// The assembled text is only printed; the result depends on mHaveNewVersion alone.
			String message = stringbuffer.toString();
			System.out.println(message);
			return mHaveNewVersion;
		}

	}

	 private Response httpGetResponse(String url){

		// Each request uses a new client, so no connection or cookie state carries over between
		// calls.
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
			try {
				HttpResponse response = client.execute(get);
				System.out.println("status = " + response.getStatusLine().getStatusCode());
				// Only status 200 yields a Response; redirect or error statuses return null like a
				// network failure.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return new Response(response);
				}
			} catch (ClientProtocolException e) {
				
				e.printStackTrace();
			} catch (IOException e) {
			
				e.printStackTrace();
			}
			return null;
	 }
	 
	 public int getVerCode() {
			int verCode = -1;
			try {
				verCode = mContext.getPackageManager().getPackageInfo(
						mContext.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
			
				e.printStackTrace();
			}
			return verCode;
		}
		
		/**
		 * Returns an empty string when the package lookup fails, but passes a null versionName
		 * through.
		 */
		public String getVerName() {
			String verName = "";
			try {
				verName = mContext.getPackageManager().getPackageInfo(
						mContext.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
			
				e.printStackTrace();
			}
			return verName;
		}
		 /**
		  * Copies the body of url into filename at the external storage root and replaces any
		  * existing file. It returns true only after the full copy has been flushed, and false on
		  * a failed request, an unreadable body or a file that cannot be opened.
		  */
		 public boolean download(String url,String filename) {
			Response response = httpGetResponse(url);
			if(response != null)
			{
				InputStream inputStream = null;
				try {
					inputStream = response.asStream();
				} catch (ResponseException e1) {
					
					e1.printStackTrace();
					return false;
				}
				File file = new File(Environment.getExternalStorageDirectory(),filename);
				FileOutputStream fileOutputStream = null;
				try {
					fileOutputStream = new FileOutputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return false;
				}
				
				byte[] buf = new byte[1024];
				try {
					int ch;
					int count = 0;
					while ((ch = inputStream.read(buf))!= -1) {
						fileOutputStream.write(buf,0,ch);
						count += ch;
					}
					fileOutputStream.flush();
					fileOutputStream.close();
				
					return true;
				} catch (IOException e) {
					
					e.printStackTrace();
				} finally {
					try {
						fileOutputStream.close();
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return false;
		}
		 
		 /**
		  * Expects filename to match the file saved by download. It returns without any notice
		  * when the signature check fails.
		  */
		 public void update(Context context,String filename)
		 {
			 File apkFile = new File(Environment.getExternalStorageDirectory(),filename);
			 if (!isSignedLikeInstalled(context, apkFile)) {
				 return;
			 }
			 Intent intent = new Intent(Intent.ACTION_VIEW); 
			 intent.setDataAndType(Uri.fromFile(apkFile),"application/vnd.android.package-archive"); 
			 context.startActivity(intent); 
		 }

		 /**
		  * Returns false when the archive cannot be read, has no signatures or declares a
		  * different package name. It then compares signatures with the installed package, and any
		  * exception also gives false.
		  */
		 private boolean isSignedLikeInstalled(Context context, File apkFile) {
			 try {
				 PackageManager pm = context.getPackageManager();
				 PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
				 if (archive == null || archive.signatures == null || archive.signatures.length == 0
						 || !context.getPackageName().equals(archive.packageName)) {
					 return false;
				 }
				 PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
				 // Arrays.equals requires both arrays to have the same length and equal signatures
				 // in the same order.
				 return Arrays.equals(archive.signatures, installed.signatures);
			 } catch (Exception e) {
				 e.printStackTrace();
				 return false;
			 }
		 }
		
		/**
		 * Hands the APK URL to whichever activity handles viewing it, instead of downloading it
		 * here.
		 */
		public void startDownload(Context c) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkFileURL));
			c.startActivity(intent);
		}
		
		/**
		 * Unlike getVerName, this maps a null or empty versionName and any exception to an empty
		 * string.
		 */
		public String getAppVersionName(){
			String versionName = "";
			try {
				PackageManager pm = mContext.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
				versionName = pi.versionName;
				
				if (versionName == null || versionName.length() <= 0) {
					versionName = "";
				}
			} catch (Exception e) {
			}

			return versionName;
			
		}
		
		
		
		public ArrayList<BasicNameValuePair> getCommonParams() {
	        
	        String phoneModel = Build.MODEL;
	        String version = getAppVersionName();
	        String uuid;
	        // A new random UUID is made on every call, so the value does not identify the device
	        // across calls.
	        uuid = UUID.randomUUID().toString();
	        String vendor = Build.MANUFACTURER;
	        
	        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

	        params.add(new BasicNameValuePair("uuid", uuid));
	        // imei, tmsi and mobilenumber are always sent as empty strings.
	        params.add(new BasicNameValuePair("imei", ""));
	        params.add(new BasicNameValuePair("tmsi",""));

	        // gameid carries the channel id read by the constructor, or the default id.
	        params.add(new BasicNameValuePair("gameid", applicationId));
	        
	        params.add(new BasicNameValuePair("clientversion", version));
	        params.add(new BasicNameValuePair("mobilemodel", phoneModel));
	        params.add(new BasicNameValuePair("mobilenumber", ""));

	        params.add(new BasicNameValuePair("vendor", vendor));
	        return params;

	    }
}
