/*
 * Background service that re-sends every message the local encrypted database holds as unsent,
 * after optionally pulling client settings from the server and then pushing offline client
 * settings. The unique id of each unsent message is queued on a single-thread executor, so
 * messages go out one at a time in list order. Each worker reloads its message, builds the JSON
 * (uploading attachments that exist as local image files and substituting the returned server file
 * name), posts it, and writes the server's reply back into the secureTexts and StaffMap tables.
 * After every worker has finished, the database is closed, the camera image folder on external
 * storage is deleted, and a local OFFLINE_MESSAGE_SEND broadcast is sent.
 */
package com.telderio.util;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telderio.R;
import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.json.JSONHelper;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.json.JsonTokens;
import com.telderio.logs.VSTLogger;
import com.telderio.ui.managers.VSTActivityMgr;
import com.telderio.ui.settings.SettingsController;
import com.telderio.wrapper.SecureText;
import com.telderio.wrapper.SecureTextAttachments;
import com.telderio.wrapper.SecureTextContactInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Service checks whether there are any unsent messages in the Db. If so, it sends them to the server.
 */

public class OfflineMessageSendService extends IntentService 
{
	/**
	 * helper, parser and database are assigned at the start of each onHandleIntent call, before
	 * any WorkerThread is queued, and the workers read them from the executor thread.
	 */
	private JSONHelper helper;
	private JSONParse parser;
	private DBHelper database;
	private static final String TAG = OfflineMessageSendService.class.getSimpleName();

	public OfflineMessageSendService() 
	{
		super("OfflineMessageSendService");
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		// The settings fetch runs only when the UpdateClientSettings extra is present and true,
		// and it happens before the database is opened.
		if(intent != null && intent.hasExtra("UpdateClientSettings") && intent.getBooleanExtra("UpdateClientSettings", false))
		{
			getClientSettingsFromServer();
		}
		helper = new JSONHelper(getApplicationContext());
		parser = new JSONParse();

		// The SQLCipher native libraries are loaded before the database object is obtained and its
		// tables are checked.
		SQLiteDatabase.loadLibs(UtilityClass.getAppContext());
		database = DBHelper.getDatabaseObj();
		Utils.checkDb_CreateTable(DBHelper.getInstance().openDatabase(), database,false);

		// Unsent messages are read before offline client settings are pushed. Only their unique
		// ids go to the workers, which reload each row themselves.
		List<SecureText> msgObjs = database.getUnSentMessages();
		updateOfflineClientSettingsToServer();
		if(msgObjs.size() > 0)
		{
			// A single-thread executor runs the workers strictly one after another. Each
			// successful send then sleeps 5 s, so three successful sends spend at least 15 s
			// sleeping.
			ExecutorService executor = Executors.newSingleThreadScheduledExecutor();
			for(int i=0;i<msgObjs.size();i++)
			{
				SecureText sta=msgObjs.get(i);
				String uniqueId=sta.getUniqueId();
				executor.execute(new WorkerThread(uniqueId));
			}//end of for
			executor.shutdown();
			// Spins until every queued worker has ended, so the close, folder deletion and
			// broadcast below happen only after all sends.
			while(!executor.isTerminated()){}
			DBHelper.getInstance().closeDatabase();
			// The folder named by the camera_docBeatImages string resource is removed only when
			// there was at least one unsent message.
			File sdcard=new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.camera_docBeatImages));
			if (sdcard.isDirectory())
				deleteDirectory(sdcard,OfflineMessageSendService.this);
			// Receivers registered through LocalBroadcastManager learn that the batch is done.
			// Nothing is broadcast when there were no unsent messages.
			Intent nofifyFinish = new Intent("OFFLINE_MESSAGE_SEND");
			LocalBroadcastManager.getInstance(this).sendBroadcast(nofifyFinish);

		}//end of if

	}

	/**
	 * WorkerThread class for sending message to server.
	 */
	public class WorkerThread implements Runnable 
	{
		/**
		 * The worker holds only the message's unique id. The full row is fetched when the worker
		 * runs, so it reflects the row as stored at that moment.
		 */
		private String uniqueId;
		public WorkerThread(String unique)
		{
			this.uniqueId = unique;
		}

		@Override
		public void run() 
		{
			SecureText sTObj = null;
			sTObj = database.getUniqueIdMessages(uniqueId);
			JSONObject secureMsg = null;
			try {
				secureMsg = createSecureMessage(sTObj);
				SecureText sTxt  = null;
				String url = JSONServiceURL.BASE_URL + "/secure-text.json";

				String responseString = null;
				try {
					// Posts to BASE_URL plus /secure-text.json. A socket timeout is only logged,
					// and responseString stays null for the parse below.
					responseString = helper.sendSecureText(url, secureMsg, 2);
				} catch (SocketTimeoutException e) {

					VSTLogger.i("OfflineMessageSendService",e.getMessage());

				}
				// The reply is parsed into a SecureText whose mode is set to SEND. Its unique id
				// selects the secureTexts row to overwrite with the server's values.
				JSONObject output = new JSONObject(responseString);
				sTxt = parser.getSecureTextData(output);
				sTxt.setMode("SEND");
				ContentValues cv = DBQueries.updateOfflineMessage(sTxt);
				String[] whereArgs = {sTxt.getUniqueId()};
				DBHelper.getInstance().openDatabase().update("secureTexts", cv, JsonTokens.SECURETEXT_UNIQUEID+"=?", whereArgs);
				// Each staff entry in the reply is updated by staffId when checkStaffId returns
				// true, and inserted into StaffMap otherwise.
				for(int i=0;i<sTxt.getStaffMap().size();i++)
				{
					SecureTextContactInfo contactInfo = sTxt.getStaffMap().get(i);
					Boolean check = database.checkStaffId(contactInfo.getStaffId(),"StaffMap", "staffId");
					if(check){
						String[] whereArgs2 = {contactInfo.getStaffId()};
						ContentValues contentValues1=DBQueries.insertStaffMap(contactInfo);
						database.dbCreateUpdateBind(contentValues1,"StaffMap","staffId=?",whereArgs2);
					}
					else
					{
						ContentValues contentValues1=DBQueries.insertStaffMap(contactInfo);
						database.dbCreateInsertBind(contentValues1,"StaffMap");
					}
				}
				// This is reached only after the row and the staff entries are written, and it
				// pauses this worker before the executor starts the next one.
				processCommand();
			} catch (JSONException e) {
				VSTLogger.i("OfflineMsgSendService",e.getMessage());
			} catch (IOException e) {
				VSTLogger.i("OfflineMsgSendService",e.getMessage());
			} catch (URISyntaxException e) {
				VSTLogger.i("OfflineMsgSendService",e.getMessage());
			}
		}
		/**
		 * Fixed 5000 ms pause. An interrupt is logged and ends the pause early.
		 */
		private void processCommand() 
		{
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				VSTLogger.i("OfflineMsgSendService",e.getMessage());
			}
		}

		@Override
		public String toString() {
			return uniqueId ;
		}
	}

	public static boolean deleteDirectory(File path,Context ctx) 
	{
		if( path.exists() ) 
		{
			File[] files = path.listFiles();
			for(int i=0; i<files.length; i++) 
			{
				if(files[i].isDirectory()) 
				{
					deleteDirectory(files[i],ctx);
				}
				else 
				{
					files[i].delete();
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + files[i]));
					ctx.sendBroadcast(intent);
				}
			}
		}
		return(path.delete());
	}

	/**
	 * This methods creates a JSONObject to send to server.
	 * @param obj
	 * @return JSONObject
	 */
	private JSONObject createSecureMessage(SecureText obj) throws JSONException
	{
		SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		df1.setTimeZone(TimeZone.getTimeZone("GMT"));
		// from is written both as from and as owner. The fields written last in this method are
		// always present, and the optional ones are added only when set.
		JSONObject responseMsg = new JSONObject();
		JSONObject metadata = new JSONObject();
		SecureText secureTxtObj = null;
		String from = obj.getFrom();
		if (obj != null) 
		{
			secureTxtObj = obj;
			String to = secureTxtObj.getTo();
			responseMsg.put("from",from);
			responseMsg.put("to",to);
			responseMsg.put("owner",from);
			responseMsg.put("otherParty",secureTxtObj.getOtherParty());
			responseMsg.put("threadID",secureTxtObj.getThreadId());
			responseMsg.put("threadSubject",secureTxtObj.getThreadSubject());
			// Only latitude is checked; longitude is copied beside it as stored.
			if (secureTxtObj.getMetaDataLatitude() != null && !(secureTxtObj.getMetaDataLatitude().equalsIgnoreCase("null") ) ) 
			{
				metadata.put("longitude",secureTxtObj.getMetaDataLongitude());
				metadata.put("latitude",secureTxtObj.getMetaDataLatitude());
				responseMsg.put("metadata",metadata);
			}
			// priority is skipped when it is null or empty, whereas expiration and scheduled below
			// are skipped when they are null or the literal text null.
			if (secureTxtObj.getPriority() != null && !(secureTxtObj.getPriority().equalsIgnoreCase("")))
				responseMsg.put("priority", secureTxtObj.getPriority());
			if (secureTxtObj.getExpiration() != null && !(secureTxtObj.getExpiration().equalsIgnoreCase("null")))
				responseMsg.put("expirationSpan", secureTxtObj.getExpiration());
			if (secureTxtObj.getScheduled() != null && !(secureTxtObj.getScheduled().equalsIgnoreCase("null")))
				responseMsg.put("scheduled", secureTxtObj.getScheduled());
			responseMsg.put("uniqueId",secureTxtObj.getUniqueId());
			ArrayList<SecureTextAttachments> attachmentList=new ArrayList<SecureTextAttachments>();
			attachmentList=secureTxtObj.getSecureTxtAttachment();
			// Attachments are sent only when there is a first entry with a non-empty filename; a
			// text-only message has none.
			if(!attachmentList.isEmpty() && !attachmentList.get(0).getFilename().equalsIgnoreCase(""))
			{
				JSONObject temp = null;
				JSONArray tempArray = new JSONArray();
				// An attachment whose filename names an existing local file is compressed and
				// uploaded, and the returned server name replaces the path; any other filename is
				// sent as is. If the upload returns null, org.json put with a null value leaves
				// filename out of that entry.
				for(int i=0;i<attachmentList.size();i++)
				{
					temp = new JSONObject();
					SecureTextAttachments sta=attachmentList.get(i);
					String fileName = attachmentList.get(i).getFilename();
					File sdcard=new File(fileName);
					if(sdcard.exists())
					{
						String imagePathString=sta.getFilename();
						String encodedString=uploadAttachmentImage(byteArrayImage(imagePathString));
						temp.put("filename",encodedString);
						tempArray.put(temp);
					}
					else
					{
						temp.put("filename",fileName);
						tempArray.put(temp);
					}
				}
				responseMsg.put("attachments", tempArray);
			}
			responseMsg.put("type", secureTxtObj.getType());
			responseMsg.put("created", secureTxtObj.getCreated());
			
			responseMsg.put("message", secureTxtObj.getMessage());
		}
		return responseMsg;
	}

	/**
	 * Decodes the image at a reduced sample size, applies a 90 or 180 degree EXIF rotation, and
	 * returns JPEG bytes at quality 50.
	 */
	public byte[] byteArrayImage(String imagePath)
	{
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();

		// This first decode is used here only for bmOptions.outWidth.
		BitmapFactory.decodeFile(imagePath, bmOptions);
		// Sample the image down towards the desired width
		float llr = bmOptions.outWidth / getDesiredWidth();
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = (int) llr; 
		Bitmap bitmap=null;
		
		// Paths naming the gallery3d provider are copied to a local file through getBitmap;
		// bmOptions is not applied on that branch.
		if(imagePath.contains("com.google.android.gallery3d.provider") )
		{
			// The same fixed file name is reused, so each call overwrites the previous copy.
			bitmap = getBitmap("image_file_name.jpg", Uri.parse(imagePath));
		}
		else
		{
			bitmap = BitmapFactory.decodeFile(imagePath, bmOptions);
		}

			
		 // EXIF is read from imagePath. If it cannot be opened, the bitmap is compressed without
		 // rotation.
		 ExifInterface exif = null;
			try {
				exif = new ExifInterface(imagePath);
			} catch (IOException e) {
				VSTLogger.i("OfflineMsgSendService",e.getMessage());
			}

			if (exif != null) {
				int exifOrientation = exif
						.getAttributeInt(ExifInterface.TAG_ORIENTATION,
								ExifInterface.ORIENTATION_NORMAL);

				// Only 90 and 180 are handled; any other orientation leaves the bitmap as decoded.
				switch (exifOrientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					bitmap = Utils.RotateBitmap(bitmap, 90);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					bitmap = Utils.RotateBitmap(bitmap, 180);
					break;
				}
			}
			
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
		byte[] bb=bos.toByteArray();
		return bb;
	}
	
	
	/**
	 * Copies the data behind uriToParse into fileName, inside a hidden folder on mounted external
	 * storage or else the app cache directory, and decodes that copy. Returns null if opening,
	 * copying or decoding throws.
	 */
	private Bitmap getBitmap(String fileName, Uri uriToParse)
	{
		File dir;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			 dir = new File(Environment.getExternalStorageDirectory(), ".OCFL311");
		}
		else
		{
			 dir = getCacheDir();
		}
		if(!dir.exists())
			dir.mkdirs();
		
		
		File imgFile = new File(dir,fileName);
		Bitmap bitmap = null;

		try
		{
			InputStream streamInput = uriToParse.toString().startsWith("content://com.google.android.gallery3d") ? getContentResolver().openInputStream(uriToParse) : new URL(uriToParse.toString()).openStream();
			OutputStream streamOutput = new FileOutputStream(imgFile);
			Utils.CopyStream(streamInput, streamOutput);
			streamOutput.close();
			bitmap = BitmapFactory.decodeFile(imgFile.toString());
		}
		catch(Exception e)
		{
			VSTLogger.i("OfflineMsgSendService",e.getMessage());
			e.printStackTrace();
		}
		
		return bitmap;
	}
	
	
	/**
	 * Method to return the desired image width in pixels for the screen density
	 * @return
	 */
	public int getDesiredWidth()
	{
		// Maps densityDpi to a base width (mdpi 210, hdpi 240, xhdpi 270, 440 dpi 300, any other
		// value 180) and scales it by the density factor. For example, an xhdpi screen with
		// density 2.0 gives 270 × 2.0 = 540 px. 480 dpi matches no case and uses 180.
		int width;

		float density = getResources().getDisplayMetrics().density;
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
		wm.getDefaultDisplay().getMetrics(metrics); 
		String DisplayDensity = "other";
 
		if(metrics.densityDpi==DisplayMetrics.DENSITY_MEDIUM)
		{
			DisplayDensity = "mdpi";
		}
		else if(metrics.densityDpi==DisplayMetrics.DENSITY_HIGH)
		{
			DisplayDensity = "hdpi";
		}
		else if(metrics.densityDpi==DisplayMetrics.DENSITY_XHIGH)
		{
			DisplayDensity = "xhdpi";
		}
		else if(metrics.densityDpi==DisplayMetrics.DENSITY_440 )
		{
			DisplayDensity = "xxhdpi";
		}
		else
		{
			DisplayDensity = "other";
		}

		
		int result = 180;
		if(DisplayDensity.equalsIgnoreCase("xxhdpi"))
		{
			width = 300;
		}
		else if(DisplayDensity.equalsIgnoreCase("xhdpi"))
		{
			width = 270;
		}
		else if(DisplayDensity.equalsIgnoreCase("hdpi"))
		{
			width = 240;
		}
		else if(DisplayDensity.equalsIgnoreCase("mdpi"))
		{
			width = 210;
		}
		else
		{
			width = 180;
		}
		result = (int) (width*density);
		
		return result;
	}
	
	
	
	/**
	 * method to upload an attachment image to server.
	 * @param ImagePath
	 * @return
	 */
	public String uploadAttachmentImage(byte[] ImagePath)
	{
		// Sends the image bytes as a multipart upload authorized with the stored token and returns
		// the server file name parsed from the JSON reply. Any failure is logged and returns null.
		String imgName = null;
		HttpClientUploadImage client = new HttpClientUploadImage(JSONServiceURL.getSecureTextAttachmentUpload());
		try 
		{
			client.connectForMultipart(VSTPrefMgr.getToken());
			client.addFormPart("Param1", "ab");
			client.addFormPart("Param2", "abc");
			client.addFilePart("file", "ic_launcher.png", ImagePath, null);
			client.finishMultipart();
			String response = client.getResponse(null, ImagePath.length);
			JSONObject jsonObj = new JSONObject(response);
			imgName =  parser.uploadAttachmentImage(jsonObj).getServerFileName();
		}
		catch (Exception e) 
		{
			VSTLogger.i("OfflineMsgSendService",e.getMessage());
		}
		return imgName;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * When given a SecureText in message.obj on the main thread, overwrites its secureTexts row by
	 * unique id and inserts every staff entry into StaffMap with no existence check.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) 
		{
			
			SecureText secureText=(SecureText) message.obj;
			DBHelper syncDBHelper=DBHelper.getInstance();
			SQLiteDatabase sqLiteDatabase=syncDBHelper.openDatabase();
			
			ContentValues cv = DBQueries.updateOfflineMessage(secureText);
			String whereClause=JsonTokens.SECURETEXT_UNIQUEID+"=?";
			String Arg1=secureText.getUniqueId();
			String[] whereArgs= {Arg1};
			
			sqLiteDatabase.update("secureTexts", cv, whereClause, whereArgs);
			for(int i = 0; i<secureText.getStaffMap().size(); i++)
			{
				cv = DBQueries.insertStaffMap(secureText.getStaffMap().get(i));
				sqLiteDatabase.insert("StaffMap", null, cv);
			}
		}
	};
	
	/**
	 * Uses the top fragment activity from VSTActivityMgr. This runs on every handled intent, even
	 * when there are no unsent messages.
	 */
	private void updateOfflineClientSettingsToServer()
	{
		SettingsController.get().updateOfflineClientSettings(VSTActivityMgr.get().getTopFragmentActivity());
	}
	
	private void getClientSettingsFromServer()
	{
		VSTLogger.i(TAG, "Getting saved client settings from server");
		SettingsController.get().getClientSettingsFromServer(VSTActivityMgr.get().getTopFragmentActivity());
	}
}
