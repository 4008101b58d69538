/*
 * Shows one voice message with its sender, transcription and an audio player, and offers call
 * back, secure text, delete and favorite actions. onCreate reads the message id and sender from
 * the intent. If the audio file is already on disk or there is no connection, the details come
 * straight from the local database. Otherwise the details are first fetched from the server and
 * upserted into the VoiceMessage table, then read back. Showing the details leads to getAudioFile,
 * which plays the stored file or downloads it in the background; playback first decrypts the
 * stored file into a temp mp3 in the app cache for MediaPlayer. Several fields are static, so they
 * are shared by every instance of this screen and overwritten on each launch in onCreate.
 */
package com.telderio.messagecenter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.telderio.CustomFragmentActivity;
import com.telderio.R;
import com.telderio.core.managers.VSTPrefMgr;
import com.telderio.json.JSONLoader;
import com.telderio.json.JSONParse;
import com.telderio.json.JSONServiceURL;
import com.telderio.json.JsonTokens;
import com.telderio.loaders.AddRemoveFavoriteContactLoader;
import com.telderio.phone.VoicemailTwilioScreen;
import com.telderio.securetext.SecureTextChatActivity;
import com.telderio.ui.components.RoundedPhotoBuilder;
import com.telderio.ui.components.VSTPhotoPresenceBtn;
import com.telderio.ui.components.VSTSwitcher;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.UserPresenceHelper;
import com.telderio.ui.managers.VSTActivityMgr;
import com.telderio.util.ConnectionDetector;
import com.telderio.util.DBHelper;
import com.telderio.util.DBQueries;
import com.telderio.util.Utils;
import com.telderio.wrapper.OrganizationalGroup;
import com.telderio.wrapper.SearchResponseGeneral;
import com.telderio.wrapper.SecureTextContactInfo;
import com.telderio.wrapper.UserContactDetail;
import com.telderio.wrapper.VoiceMessage;
import com.telderio.wrapper.VoiceMessageContactInfo;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.crypto.Cipher;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the player's completion listener and the seek bar listener, which onPlayButtonClicked
 * attaches on play, plus the hang-up callback of the voice-call fragment.
 */
public class MessageDetailScreen extends CustomFragmentActivity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener, VoicemailTwilioScreen.onHangupButtonClick
{
	View.OnClickListener callBackHandler;
    IAction favoriteHandler;
    View.OnClickListener sendSecureTextHandler;
    View.OnClickListener deleteHandler;
    View.OnClickListener speakerHandler;
    View.OnClickListener playHandler;
    View.OnClickListener backButtonHandler;

	private VSTSwitcher favoriteSwitcher;
	private RelativeLayout favoriteLayout;
	private ImageView btnBack;
	Button btnSpeaker;
	Button btnDelete;
	private ImageButton btnPlay;
	
	private VSTPhotoPresenceBtn senderImage;
	private TextView senderName;
	private TextView organizationNameText;
	private TextView jobTitleText;
	private TextView senderStatusMessageText;
	public SeekBar seekBar;
	
	private TextView totalDurationText;
	private TextView txtMessageTranscription;
	/**
	 * Path of the external docBeatAudio folder, set in init; being static, it is shared by every
	 * instance and rebuilt on each launch.
	 */
	private static String PATH;
	private File cacheDir;
	private AudioManager myAudioManager;
	/**
	 * Server's opened flag for the message, kept as a string; playDecryptFile sends the read
	 * update only while it equals "false" ignoring case.
	 */
	private static String msgRead;
	private UserContactDetail response;
	private VoiceMessage voiceMsg;
	/**
	 * Sender id from the FROM_ID extra; it serves as the contact id for favorites, the secure text
	 * chat and the phone number lookup.
	 */
	private static String fromId;
	private File file;
	private static String senderStaffId;
	private String phoneNumber;
	private static String mVoiceType;
	private VoiceMessage voiceMessage;
	Button btnCallBack;
	Button btnSecureText;

	private TextView errorText;
	private noNetworkConnection noNetwork;
	private RelativeLayout relativeOffline;
	
	SharedPreferences sharedpreferences;
	/**
	 * Set true once the server accepts the read update; onBackPressed then saves this screen's
	 * list position in the VOICEMAIL_READ preferences.
	 */
	private static boolean msgUpdateToRead = false;
	
	private DBHelper mDBHelper;
	private boolean mIsFavorite;
	private SecureTextContactInfo staffMapDetails;
	
	/**
	 * Loader ids for LoaderManager; each callback destroys its loader by id when done, so a later
	 * initLoader with the same id starts a new request instead of redelivering the finished
	 * result.
	 */
	private int MESSAGE_DETAIL_LOADER= 118003777; // message detail from server
	private int MESSAGE_DELETE_LOADER=43010113; // message delete from server
	private int USERDETAIL_LOADER=35735617;
	private int VOICEMAIL_TOKEN_LOADER=8538177;
	private int MESSAGE_READ_LOADER=35735617; // message read updation from server
	private int PHONE_LOADER=7895093; // load phone number from server
	
	/**
	 * Playback position in milliseconds, saved in onPause while audio is playing or paused by the user. A value of
	 * 0 means onRestart has nothing to restore.
	 */
	private int lengthMediaPlayer=0;
	/**
	 * True after the user pauses with the play button, false after pressing play; onPause and
	 * onRestart use it to choose between resuming playback and only restoring the position.
	 */
	private static boolean MP_PAUSE;
	private String imageURL;
	/**
	 * Cipher from Utils.initEcipher, created in init and handed to Utils.encrypt when a download
	 * is written to disk.
	 */
	private static Cipher ecipher;
	private  MediaPlayer mMediaPlayer;
	private OnAudioFocus audioFocusListener;
	private String audioUrl;
	
	/**
	 * Folder under external storage for downloaded messages, each named docBeat_ plus message id
	 * plus owner staff id with no separator, e.g. id "12" and owner "345" give docBeat_12345.
	 */
	private static String VOICE_FOLDER = "docBeatAudio";
	
	/**
	 * List position of the message from the POSITION extra, -100 when absent; it is returned to
	 * the caller after a delete and saved on back after a read update.
	 */
	private int position;
	
	private static String voiceId;
	private String owner;
	
	private String voicMailToken;
	
	private  FrameLayout voiceCallScreen;
	private VoicemailTwilioScreen voiceCallFragment;
	
	
	private final String TAG="MessageDetailScreen";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_details);
		msgUpdateToRead = false;
		Intent i = getIntent();
	      
	 	 if(i!=null)
	 	 {
	 		 voiceId = i.getStringExtra("VOICE_ID"); 
	 	 	fromId = i.getStringExtra("FROM_ID");
	 	    // -100 marks a launch without a POSITION extra.
	 	    position = i.getIntExtra("POSITION",-100);
	 	    senderStaffId=i.getStringExtra("SENDER_STAFF_NAME");
	 	    // Read again in getVoiceMessageDetailsFromDB to decide whether the row is looked up as
	 	    // a voice or a non-voice message.
	 	    mVoiceType = i.getStringExtra("VOICE_TYPE");
	 	 }
	 	 
	 	// Order matters: initUI finds the views that init uses, and init builds file from voiceId
	 	// and owner, which the existence check below needs.
	 	initUI();
		init();
		createHandlers();
		 //to check if file present locally or on server.
		 if(file.exists() || !ConnectionDetector.isConnectingToInternet(this))
		 {
			 // With the audio already on disk or no connection, the details come from the database
			 // alone; otherwise the server fetch stores fresh details first and then reads the
			 // same rows.
			 this.getVoiceMessageDetailsFromDB(MessageDetailScreen.voiceId);
		 }
		 else
		 {
			 getSupportLoaderManager().initLoader(MESSAGE_DETAIL_LOADER, null, MessageDetailsLoader);
		 }
	}
	
	/**
	 * download voice file from server and store it encrypted in local
	 * @return path of the stored file, or null on failure
	 */
	private String Download() 
	{
		String path = null;
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection conn = null;
		try 
		{
			URL url;
			// Creates the docBeatAudio folder on first use so the FileOutputStream below can open
			// its target file.
			if(!cacheDir.exists())
            {
                cacheDir.mkdirs();
            }
			// Request URL has the form BASE_URL/user/<owner>/message/<voiceId>.mp3.
			url = new URL(JSONServiceURL.BASE_URL+"/user/"+owner+"/message/"+MessageDetailScreen.voiceId+".mp3");
			conn = (HttpURLConnection) url.openConnection();
			// The session token from VSTPrefMgr authenticates the download in the x-prana-token
			// header.
			conn.addRequestProperty("x-prana-token", VSTPrefMgr.getToken());	
			input = new BufferedInputStream(conn.getInputStream());
			output = new FileOutputStream(this.file);
			path =  this.file.getAbsolutePath();
			
			
			// Passes the downloaded bytes through Utils.encrypt with the shared cipher and writes
			// the result into this.file.
			Utils.encrypt(input,output,ecipher);
			
			input.close();
			output.flush();
			output.close();

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			Utils.closeQuietly(input);
			Utils.closeQuietly(output);
			if(conn!=null)
				conn.disconnect();
			// Removes a partly written file so that the file.exists() checks in onCreate and
			// getAudioFile do not take it for a complete download; returning null makes
			// onPostExecute disable the controls.
			this.file.delete();
			return null;
		}

		return path;
	}
	
	/**
	 * to update UI members
	 * @param contactDetail
	 */
	private void updateMessageDetails(UserContactDetail contactDetail) 
	{
		// Joins group names by prefixing each with ", " and then dropping the first character, the
		// leading comma; groups A and B give " A, B", which keeps one leading space.
		if (contactDetail.getOrganizationalGroups() != null
				&& contactDetail.getOrganizationalGroups().size() > 0) 
		{

			ArrayList<OrganizationalGroup> ogNameList = new ArrayList<OrganizationalGroup>(
					contactDetail.getOrganizationalGroups());
			StringBuilder test = new StringBuilder();

			for (OrganizationalGroup ogName : ogNameList) 
			{
				test.append(", " + ogName.getGroupName());

			}
			test = test.replace(0, 1, "");
			this.organizationNameText.setText(test);
		} 
		else 
		{
			this.organizationNameText.setText("");
		}
		
	}
	
	/**
	 * Alert dialog message on successful directly message delete
	 */
	protected void deleteAlertDialog() 
	{
		// Shown by the delete loader after the server answers ok; its OK button removes every
		// local copy of the message and returns a result to the caller.
		AlertDialog.Builder builder = new AlertDialog.Builder(MessageDetailScreen.this);
		
	    builder.setTitle("Deleted Successfully");
	    builder.setMessage("")
	           .setCancelable(false)
	           .setPositiveButton("OK",
	                      new DialogInterface.OnClickListener() 
	           {
	        	   @Override
	        	   public void onClick(DialogInterface calledAlertDialog, int id) 
	               {
	        		   // Removes the timer task before releasing the player, because the task
	        		   // reads mMediaPlayer each second.
	        		   if(mHandler!=null && mMediaPlayer!=null)
	        		   {
		        		   mHandler.removeCallbacks(mUpdateTimeTask);
		        		   mMediaPlayer.release();
		        		   mMediaPlayer=null;
	        		   }
	        		   // Deletes the stored file, then the database row, then the decrypted temp
	        		   // mp3 in the cache.
	        		   deleteAudioFile(MessageDetailScreen.PATH+"/docBeat_"+voiceId+owner);
	        		   mDBHelper.deleteVoiceMailRow(MessageDetailScreen.voiceId);
	        		   deleteAudioFile(getCacheDir().getPath()+"/docBeat_"+voiceId+owner+"_temp.mp3");
	        		   
	        		   // The caller receives DELETE=deleteItem and this message's POSITION with
	        		   // RESULT_OK.
	        		   Intent in = new Intent();
	        		   in.putExtra("DELETE", "deleteItem");
	        		   in.putExtra("POSITION", position);
					   setResult(RESULT_OK, in);
	        		   finish();
	                   
	                   }
	               });

	    final AlertDialog alert = builder.create();
	    // Playback stops as soon as the dialog appears, before the user confirms.
	    if(mMediaPlayer!=null)
	    {
	    	mMediaPlayer.stop();
	    }
	    alert.show();
	}
	
	/**
	 * Called right after start from the play button: it shows the pause icon, resets the seek bar
	 * to a 0 to 100 scale and starts the one-second refresh.
	 */
	public void playDecryptFile()
	{
		try 
		{
			
			btnPlay.setImageResource(R.drawable.ic_pause_button);
			
			seekBar.setProgress(0);
			seekBar.setMax(100);
			
			updateProgressBar();
			
			// Updation message status to read from server 
			if((msgRead!=null && msgRead.equalsIgnoreCase("false"))&& (ConnectionDetector.isConnectingToInternet(this)))
			{
				// Sends the read update on each play while msgRead is "false" and a connection
				// exists; its loader is destroyed when done, so the next play can send it again.
				getSupportLoaderManager().initLoader(MESSAGE_READ_LOADER, null, MessageReadLoader);
			} 
			
			
			
		} 
		catch (IllegalArgumentException e) 
		{
			e.printStackTrace();
		} 
		catch (IllegalStateException e) 
		{
			e.printStackTrace();
		} 
	}
	/**
	 * Created with the activity on the main thread, so mUpdateTimeTask runs there and may update
	 * views directly.
	 */
	private  Handler mHandler=new Handler();

	/**
	 * Helper for time text and progress conversion, created in init before any playback.
	 */
	private Utilities utils;
    
    /**
     * Loader to fetch token for accessing voice messages
     */
    private LoaderManager.LoaderCallbacks<JSONObject> getVoiceMailToken=new LoaderManager.LoaderCallbacks<JSONObject>() 
    {

		@Override
		public Loader<JSONObject> onCreateLoader(int id, Bundle args) 
		{	
			// Requests the voicemail token for the owner's account.
			return new JSONLoader(MessageDetailScreen.this, JSONServiceURL.getVoiceTokenURL(owner), null,1,"match_contacts");	
		}

		@Override
		public void onLoadFinished(Loader<JSONObject> loader, JSONObject json) 
		{
			// A TIMEOUT or FILE_NOT_FOUND key marks a failed request; both cases show the same
			// timeout message, and the other loaders in this class check them the same way.
			if(json!=null && json.has("TIMEOUT"))
			{
				 Toast.makeText(MessageDetailScreen.this, MessageDetailScreen.this.getString(R.string.timeout_ErrorMsg),Toast.LENGTH_SHORT).show();
			}
			else if(json!=null && json.has("FILE_NOT_FOUND"))
			{
				 Toast.makeText(MessageDetailScreen.this, MessageDetailScreen.this.getString(R.string.timeout_ErrorMsg),Toast.LENGTH_SHORT).show();
			}
			else if(json!=null )
			{
				try 
				{
					voicMailToken=json.getString("value");
					if(voicMailToken!=null && voicMailToken.length()>0)
					{
						// A non-empty token is handed to SingleTonForPhone together with this
						// activity.
						SingleTonForPhone.getInstance(MessageDetailScreen.this, voicMailToken);
					}	
				}
				catch (JSONException e) {
					e.printStackTrace();
				}	
			}
			
			
			MessageDetailScreen.this.getSupportLoaderManager().destroyLoader(VOICEMAIL_TOKEN_LOADER);
		}

		@Override
		public void onLoaderReset(Loader<JSONObject> loader) 
		{
						
		}
	};
	
	/**
	 * Loader to fetch voice message details from server
	 */
	private LoaderManager.LoaderCallbacks<JSONObject> MessageDetailsLoader=new LoaderManager.LoaderCallbacks<JSONObject>() 
	{

		@Override
		public Loader<JSONObject> onCreateLoader(int id, Bundle args) 
		{	
			// Fetches the details of voiceId under the owner's account.
			return new JSONLoader(MessageDetailScreen.this, JSONServiceURL.getVoiceMessageDetailsURL(MessageDetailScreen.voiceId,owner), null,1,"match_contacts");	
		}

		@Override
		public void onLoadFinished(Loader<JSONObject> loader, JSONObject json) 
		{
			if(json!=null && json.has("TIMEOUT"))
			{
				 Toast.makeText(MessageDetailScreen.this, MessageDetailScreen.this.getString(R.string.timeout_ErrorMsg),Toast.LENGTH_SHORT).show();
			}
			else if(json!=null && json.has("FILE_NOT_FOUND"))
			{
				 Toast.makeText(MessageDetailScreen.this, MessageDetailScreen.this.getString(R.string.timeout_ErrorMsg),Toast.LENGTH_SHORT).show();
			}
			else if(json!=null && json.has("status"))
			{			
				// A reply that carries a status key is treated as an error body, and nothing is
				// stored.
				Toast.makeText(MessageDetailScreen.this.getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Otherwise the reply is parsed and upserted into VoiceMessage before the screen
				// reads it back.
				JSONParse parse=new JSONParse();
				voiceMessage= parse.getDetailVoiceMessage(json);
				if(mDBHelper==null)
					mDBHelper=DBHelper.getDatabaseObj();
				
				if(voiceMessage!=null)
				{
					MessageDetailScreen.msgRead=MessageDetailScreen.this.voiceMessage.getVoiceOpened();
					if(mDBHelper.checkVoiceMessage(voiceMessage.getVoiceMessageId()))
					{
						ContentValues values=DBQueries.insertVoiceMessage(voiceMessage);
						SQLiteDatabase db =DBHelper.getInstance().openDatabase();
						// CONFLICT_IGNORE makes the insert return -1 when a row with the same key
						// exists; the update below then overwrites that row with the fresh values.
						int value =  (int) db.insertWithOnConflict("VoiceMessage", null, values,SQLiteDatabase.CONFLICT_IGNORE);

						if(value == -1)
						{
							db.update("VoiceMessage", values, "messageId=?", new String[]{MessageDetailScreen.this.voiceMessage.getVoiceMessageId()});
						}
						DBHelper.getInstance().closeDatabase();
					}
					else
					{
						ContentValues values=DBQueries.insertVoiceMessage(MessageDetailScreen.this.voiceMessage);
						SQLiteDatabase db =DBHelper.getInstance().openDatabase();
						db.update("VoiceMessage", values, "messageId=?", new String[]{MessageDetailScreen.this.voiceMessage.getVoiceMessageId()});
						DBHelper.getInstance().closeDatabase();
					}
				}	
				// Runs even when parsing gave null, so a row stored earlier is still shown.
				MessageDetailScreen.this.getVoiceMessageDetailsFromDB(MessageDetailScreen.voiceId);
			}
			// Destroyed so that a later initLoader with this id fetches again instead of reusing
			// this result.
			MessageDetailScreen.this.getSupportLoaderManager().destroyLoader(MESSAGE_DETAIL_LOADER);
		}

		@Override
		public void onLoaderReset(Loader<JSONObject> loader) 
		{
						
		}
	};
	
	/**
	 * Updation message status to read from server 
	 */
	private LoaderManager.LoaderCallbacks<JSONObject> MessageReadLoader=new LoaderManager.LoaderCallbacks<JSONObject>() 
	{
		@Override
		public Loader<JSONObject> onCreateLoader(int id, Bundle args) 
		{	
			// Body {"messageId": voiceId, "read": true} is sent to the same details URL as the
			// fetch, with a different mode and tag.
			JSONObject object=new JSONObject();
			try 
			{
				object.put("messageId",MessageDetailScreen.voiceId);
				object.put("read",true);
			}
			catch (JSONException e)
			{
				
				e.printStackTrace();
			}
			return new JSONLoader(MessageDetailScreen.this, JSONServiceURL.getVoiceMessageDetailsURL(MessageDetailScreen.voiceId,owner), object,0,"readVoiceMail");	
		}

		@Override
		public void onLoadFinished(Loader<JSONObject> loader, JSONObject json) 
		{
			if(json!=null && json.has("TIMEOUT"))
			{
				 Toast.makeText(MessageDetailScreen.this, MessageDetailScreen.this.getString(R.string.timeout_ErrorMsg),Toast.LENGTH_SHORT).show();
			}
			else if(json!=null && json.has("FILE_NOT_FOUND"))
			{
				 Toast.makeText(MessageDetailScreen.this, MessageDetailScreen.this.getString(R.string.timeout_ErrorMsg),Toast.LENGTH_SHORT).show();
			}
			else if(json!=null)
			{
				// Success flags the read for onBackPressed and marks the local row through
				// updateVoiceMessage.
				MessageDetailScreen.msgUpdateToRead = true;
				if(mDBHelper==null)
					mDBHelper=DBHelper.getDatabaseObj();
				mDBHelper.updateVoiceMessage(MessageDetailScreen.voiceId);
			}	
			MessageDetailScreen.this.getSupportLoaderManager().destroyLoader(MESSAGE_READ_LOADER);
		}

		@Override
		public void onLoaderReset(Loader<JSONObject> loader) 
		{
		}
	};
	
	
	/**
	 * Delete message from server
	 */
	private LoaderManager.LoaderCallbacks<JSONObject> MessageDeleteLoader= new LoaderManager.LoaderCallbacks<JSONObject>()
	{
		// Opened in onCreateLoader and closed in onLoadFinished whatever the outcome.
		private ProgressDialog progressDialog;

		@Override
		public Loader<JSONObject> onCreateLoader(int id, Bundle args) 
		{
			progressDialog = ProgressDialog.show(MessageDetailScreen.this, "", getString(R.string.please_wait));		
			String url= JSONServiceURL.deleteVoiceMessageURL(MessageDetailScreen.voiceId,owner);
			return new JSONLoader(MessageDetailScreen.this,url,null,3,"match_contacts");
		}

		@Override
		public void onLoadFinished(Loader<JSONObject> arg0, JSONObject json) 
		{
			String userResponseText = "";
			if(json!=null && json.has("TIMEOUT"))
			{
				 Toast.makeText(MessageDetailScreen.this, MessageDetailScreen.this.getString(R.string.timeout_ErrorMsg),Toast.LENGTH_SHORT).show();
			}
			else if(json!=null && json.has("FILE_NOT_FOUND"))
			{
				 Toast.makeText(MessageDetailScreen.this, MessageDetailScreen.this.getString(R.string.timeout_ErrorMsg),Toast.LENGTH_SHORT).show();
			}
			else if(json!=null )
			{
				try 
				{
					// Success means only a response.status of ok, ignoring case; a missing key
					// leaves the text empty, so no dialog appears.
					JSONObject jsonobject=json.getJSONObject("response");
					userResponseText = jsonobject.getString("status");	
				} 
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				if(userResponseText.equalsIgnoreCase("ok"))
		        {
					deleteAlertDialog();	
		        }
			} 
			
			if (this.progressDialog != null	&& this.progressDialog.isShowing()) 
			{
				this.progressDialog.dismiss();
			}
			MessageDetailScreen.this.getSupportLoaderManager().destroyLoader(MESSAGE_DELETE_LOADER);

		}

		@Override
		public void onLoaderReset(Loader<JSONObject> arg0) 
		{
			
		}
		
	};
	
	
    /**
     * Schedules the first refresh one second out; the task then reposts itself every second until
     * its callbacks are removed.
     */
    public void updateProgressBar() 
    {
        mHandler.postDelayed(mUpdateTimeTask, 1000);		
	}
    
    private Runnable mUpdateTimeTask = new Runnable() 
    {
		@Override
		public void run() 
		{
			// Example: a duration of 65000 ms at position 20000 ms shows 45000 ms remaining
			// through milliSecondsToTimer, and the seek bar gets the position as a percentage on
			// its 0 to 100 scale.
			long totalDuration = mMediaPlayer.getDuration();
            long currentDuration = mMediaPlayer.getCurrentPosition();
            long diff = mMediaPlayer.getDuration() - mMediaPlayer.getCurrentPosition();
           
            // Displaying remaining time
            MessageDetailScreen.this.totalDurationText.setText(""+utils.milliSecondsToTimer(diff));
            
            // Updating progress bar            
            int progress = utils.getProgressPercentage(currentDuration, totalDuration);
            seekBar.setProgress(progress);
            
            // Running this thread after 1000 milliseconds
            mHandler.postDelayed(this, 1000);
		}
	};
	
	  /**
	     * When user starts moving the progress handler
	     * */
	    @Override
	    public void onStartTrackingTouch(SeekBar seekBar) {
	        
	        // Refreshing stops while the user drags, so the task does not move the thumb under the
	        // finger.
	        mHandler.removeCallbacks(mUpdateTimeTask);
	    }
	 
	    /**
	     * When user stops moving the progress hanlder
	     * */
	    @Override
	    public void onStopTrackingTouch(SeekBar seekBar) 
	    {
	        mHandler.removeCallbacks(mUpdateTimeTask);	       
	        int totalDuration = mMediaPlayer.getDuration();
	        // Converts the 0 to 100 progress back to milliseconds of the total duration, then
	        // seeks and restarts the refresh.
	        int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
	 
	        // forward or backward to certain seconds
	        mMediaPlayer.seekTo(currentPosition);
	        
	        // update timer progress again
	        updateProgressBar();
	    }
	 
	    @Override
	    public void onCompletion(MediaPlayer mp) 
	    {
	    	// Rewinds to the start instead of stopping, so the prepared player can be started
	    	// again from the play button without another prepare.
	    	mp.pause();
	    	mp.seekTo(0);
	    	btnPlay.setImageResource(R.drawable.ic_play_button);
	    	
		}
	    
	    @Override
		protected void onStop() 
	    {
			super.onStop();
			// Records the stop time through Utils.saveTimeOnStop and shows the play icon, since
			// onPause has paused any playback.
			Utils.saveTimeOnStop(this);
			btnPlay.setImageResource(R.drawable.ic_play_button);
		}
	    
	    @Override
	    protected void onStart() 
	    {
	    	super.onStart();
	    	
	    }
	    @Override
		protected void onDestroy()
	    {
	    	super.onDestroy();
	    	// Stops the timer before releasing the player, deletes the decrypted temp mp3 from the
	    	// cache, and gives up audio focus if it was ever requested.
	    	if(mHandler!=null && mMediaPlayer!=null)
	        {
				    		   mHandler.removeCallbacks(mUpdateTimeTask);
				    		   mMediaPlayer.release();
			}
	    	deleteAudioFile(getCacheDir().getPath()+"/docBeat_"+voiceId+owner+"_temp.mp3");
	    	if(audioFocusListener!=null)
	    	{
	    		myAudioManager.abandonAudioFocus(audioFocusListener);
	    	}
	    	
	    }
	    
	    private void initUI()
	    {
	    	// Looks up every view of message_details, so it must run after setContentView.
	    	this.btnBack = (ImageView) findViewById(R.id.viewHeaderButton);
	    	this.btnBack.setOnClickListener(backButtonHandler);
	    	this.btnSpeaker = (Button) findViewById(R.id.speakerBtn);
			this.btnSpeaker.setOnClickListener(speakerHandler);
			this.senderImage = (VSTPhotoPresenceBtn) findViewById(R.id.ivUserIcon);
	        this.senderImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        this.senderName = (TextView) findViewById(R.id.txtUserName);
	        this.organizationNameText=(TextView) findViewById(R.id.txtOrganizationName);
	        this.jobTitleText=(TextView) findViewById(R.id.txtJobTitle);
	        this.senderStatusMessageText=(TextView) findViewById(R.id.txtUserStatus);
	        this.favoriteSwitcher = (VSTSwitcher) findViewById(R.id.toggleButtonFavorite);
	        favoriteLayout=(RelativeLayout) findViewById(R.id.rlFavorite);
	        this.btnPlay = (ImageButton) findViewById(R.id.ibPlayButton);
	    	this.btnPlay.setOnClickListener(playHandler);
			this.seekBar=(SeekBar)findViewById(R.id.sbProgressBar);
			this.totalDurationText=(TextView)findViewById(R.id.txtTotalDuration);
			this.txtMessageTranscription=(TextView)findViewById(R.id.txtMessageTranscription);
			this.btnCallBack=(Button)findViewById(R.id.btnCallback);
			this.btnCallBack.setOnClickListener(callBackHandler);
			this.btnSecureText=(Button)findViewById(R.id.btnSecureText);
			this.btnSecureText.setOnClickListener(sendSecureTextHandler);
			this.btnDelete=(Button)findViewById(R.id.btnDelete);
			this.btnDelete.setOnClickListener(deleteHandler);
			this.voiceCallScreen=(FrameLayout)findViewById(R.id.voiceCallFragmentDetailScreen);
			this.relativeOffline = (RelativeLayout) findViewById(R.id.offlineHeader);
			this.errorText = (TextView) findViewById(R.id.txtoffline);

	    }
	    
	    private void init()
	    {
	    	// Records the time through Utils.saveTimeOnStop, as onStop and onBackPressed also do.
	    	Utils.saveTimeOnStop(this);

	    	utils = new Utilities();
	    	
	    	myAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			
			mDBHelper=DBHelper.getDatabaseObj();
			sharedpreferences=getSharedPreferences("VOICEMAIL_READ",Context.MODE_MULTI_PROCESS);
			
			// The encrypted copy lives in external storage under docBeatAudio, while decrypted
			// copies go to the app cache.
			cacheDir = new File(Environment.getExternalStorageDirectory(), VOICE_FOLDER);
			PATH = cacheDir.getPath();
			
			ecipher=Utils.initEcipher();
			
			
	    	// Mediaplayer
			mMediaPlayer = new MediaPlayer();
			
			SharedPreferences shared =getSharedPreferences("USER_DETAIL", Context.MODE_MULTI_PROCESS);
			// owner is the signed-in staff id from USER_DETAIL, or empty if missing; it is part of
			// every message URL and file name.
			this.owner = shared.getString("staffId", "");
			
			// The name depends on voiceId, so onCreate has to read the extras before calling init.
			this.file = new File(cacheDir, "/docBeat_"+voiceId+this.owner);
			
			// The switch reports its new state as a Boolean; any other param is ignored.
			favoriteSwitcher.setHandler(new IAction()
	        {
	            @Override
				public void doAction(Object params)
	            {
					if(params!=null && params instanceof Boolean)
	            	{
	            		onFavoriteClicked((Boolean)params);
	            	}
				}
	        });
			
			btnPlay.setOnClickListener(new View.OnClickListener()
	  		{
	  			
				@Override
				public void onClick(View v)
				{
					onPlayButtonClicked();
				}
	  		});
			
			
			btnCallBack.setOnClickListener(new View.OnClickListener()
	  		{
	  			
				@Override
				public void onClick(View v) 
				{					
					onCallBackButtonClicked();
				}
	  		});
			
			btnSecureText.setOnClickListener(new View.OnClickListener()
	  		{
	  			
				@Override
				public void onClick(View v) 
				{	
					onSendSecureTextClicked();
				}
	  		});
			
			btnDelete.setOnClickListener(new View.OnClickListener()
	  		{
	  			
				@Override
				public void onClick(View v) 
				{	
					onDeleteButtonClicked();
				}
	  		});
			
			btnSpeaker.setOnClickListener(new View.OnClickListener()
	  		{
	  			
				@Override
				public void onClick(View v) 
				{	
					onSpeakerButtonClicked();
				}
	  		});
			
			btnBack.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					onBackButtonClicked();
				}
			});

		}
	    
	    private void createHandlers()
	    {
	    	this.favoriteHandler = new IAction()
	        {
	            @Override
				public void doAction(Object params)
	            {
					if(params!=null && params instanceof Boolean)
	            	{
	            		onFavoriteClicked((Boolean)params);
	            	}
				}
	        };
	        
	        callBackHandler = new View.OnClickListener()
	        {

				@Override
				public void onClick(View v)
				{
				}
				
	        };
	        
	        this.playHandler = new View.OnClickListener()
	        {			
				@Override
				public void onClick(View v) 
				{
					onPlayButtonClicked();
				}
			};
			
			sendSecureTextHandler = new View.OnClickListener()
	        {
				@Override
				public void onClick(View v)
				{					
					onSendSecureTextClicked();
				}
	        };
	        
	        
	        deleteHandler=new View.OnClickListener()
	        {
				
				@Override
				public void onClick(View v)
				{
					onDeleteButtonClicked();
					
				}
			};
			
	        
			this.speakerHandler=new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v) 
				{
					onSpeakerButtonClicked();
					
				}
			};
			
			this.backButtonHandler=new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v) 
				{
					onBackButtonClicked();
				}
			};
			
	    	
	    }

	/**
	 * Shows the error message that matches the error type of an API error broadcast
	 */
	private void displayErrorTitle(Context context, Intent intent)
	{
		if(intent!=null && intent.getAction().equals("com.telderio.api.error") && intent.hasExtra("ERROR_TYPE"))
		{
			// ERROR_TYPE 0, 1 and 2 map to the no-network, service-call and SSL-certificate
			// messages; any other value keeps the current text but still shows the offline header.
			int errorType = intent.getIntExtra("ERROR_TYPE", -1);
			if(errorType == 0)
			{
				errorText.setText(context.getResources().getString(R.string.no_network_error_msg));
			}
			else if(errorType == 1)
			{
				errorText.setText(context.getResources().getString(R.string.service_call_error_msg));
			}
			else if(errorType == 2)
			{
				errorText.setText(context.getResources().getString(R.string.ssl_certificate_error_msg));
			}
			relativeOffline.setVisibility(View.VISIBLE);
		}
	}

	private void decryptFileShowTiming() 
	{
		try
		{
			// Decrypts the stored file into the cache as docBeat_<voiceId><owner>_temp.mp3 and
			// prepares the player on it; playback does not start here.
			OutputStream  outputStream = new FileOutputStream(getCacheDir().getPath()+"/docBeat_"+voiceId+owner+"_temp.mp3");
			 if(Utils.decrypt(new FileInputStream(MessageDetailScreen.PATH+"/docBeat_"+voiceId+owner),outputStream))
			 {
				 // reset lets setDataSource run on a player that already has a source, as when
				 // onRestart calls this method again.
				 mMediaPlayer.reset();
				 mMediaPlayer.setDataSource(getCacheDir().getPath()+"/docBeat_"+voiceId+owner+"_temp.mp3");
				 mMediaPlayer.prepare();
				 seekBar.setProgress(0);
				 seekBar.setMax(100);
					
				 updateProgressBar();
			 }
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e) 
		{
			e.printStackTrace();
		} 
		catch (SecurityException e) 
		{
			e.printStackTrace();
		} 
		catch (IllegalStateException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		} 
	}
	
	/**
	 * Play Local File
	 */
	private void playLocalFile()
	{
		// Reads the row again to fill the name, the transcription and the read flag before
		// preparing the audio.
		this.voiceMsg=mDBHelper.getVoiceMessageDetail(MessageDetailScreen.voiceId);
		VoiceMessage vMessage=voiceMsg;
		senderName.setText(vMessage.getVoiceMessageFrom().getFromToName());
		
		// A stored content string of "null", in any case, shows as an empty transcription.
		if(voiceMsg.getVoiceContent()==null || voiceMsg.getVoiceContent().equalsIgnoreCase("null"))
			txtMessageTranscription.setText("");
		else
			txtMessageTranscription.setText(voiceMsg.getVoiceContent());
		MessageDetailScreen.msgRead =voiceMsg.getVoiceOpened();
		decryptFileShowTiming();	
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		// Decrypting and preparing again puts the player back at position 0, so the saved
		// lengthMediaPlayer is sought afterwards.
		decryptFileShowTiming();
		
		if(mMediaPlayer!=null && lengthMediaPlayer>0)
		{
			// Playback resumes if it was running at onPause; after a user pause only the position
			// is restored, and the icon stays on play.
			if(!MP_PAUSE)
			{
				mMediaPlayer.seekTo(lengthMediaPlayer);
				mMediaPlayer.start();
				btnPlay.setImageResource(R.drawable.ic_pause_button);
			}
			
			if(MP_PAUSE)
			{
				mMediaPlayer.seekTo(lengthMediaPlayer);
			}
		}	
	}

	 @Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Do nothing	
		}
	
	 @Override
		protected void onPause() 
	    {
			super.onPause();
			
			// Pauses running playback and saves its position; a user-paused player also gets its
			// position saved, and onRestart uses it in both cases.
			if(mMediaPlayer!=null && mMediaPlayer.isPlaying())
			{
				mMediaPlayer.pause();
				lengthMediaPlayer=mMediaPlayer.getCurrentPosition();		
			}
			else if(mMediaPlayer!=null && MP_PAUSE)
			{
				lengthMediaPlayer=mMediaPlayer.getCurrentPosition();
			}
			// The receiver is registered in onResume and removed here, so it listens only while
			// the screen is in front.
			unregisterNetworkReceiver();
		}
	 @Override
		protected void onResume() 
	    {
			super.onResume();
			registerNetworkReceiver();
		}
	 
	 	private void registerNetworkReceiver()
		{
			this.noNetwork= new noNetworkConnection();
			// Listens for NO_NETWORK and com.telderio.api.error broadcasts.
			IntentFilter networkfilter=new IntentFilter("NO_NETWORK");
			networkfilter.addAction("com.telderio.api.error");
			MessageDetailScreen.this.registerReceiver(this.noNetwork, networkfilter);
		}
		
		private void unregisterNetworkReceiver()
		{
			if(this.noNetwork!=null)
			{
				MessageDetailScreen.this.unregisterReceiver(this.noNetwork);
			}
			
		}
		
		private class noNetworkConnection extends BroadcastReceiver
		{

			@Override
			public void onReceive(Context context, Intent intent) 
			{
				// Shows or hides the offline header by the current connectivity first.
				if(!ConnectionDetector.isConnectingToInternet(MessageDetailScreen.this))
				{
					errorText.setText(context.getResources().getString(R.string.no_network_error_msg));
					relativeOffline.setVisibility(View.VISIBLE);
					relativeOffline.refreshDrawableState();
					relativeOffline.invalidate();
				}
				else
				{
					relativeOffline.setVisibility(View.GONE);
					relativeOffline.refreshDrawableState();
					relativeOffline.invalidate();
				}
				// For API error broadcasts this then replaces the header text with the message for
				// the error type.
				MessageDetailScreen.this.displayErrorTitle(MessageDetailScreen.this, intent);
			}
		
		}
		
		class AsyncTaskDownload extends AsyncTask<String, Void, String>
		{
			private ProgressDialog progressDialogDownload;

			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				// A cancelable progress dialog covers the download, which runs Download on a
				// background thread.
				progressDialogDownload = ProgressDialog.show(MessageDetailScreen.this, "", getString(R.string.please_wait));
				progressDialogDownload.setCancelable(true);
			}
		
			@Override
			protected String doInBackground(String... params) 
			{
				return Download();
			}

			@Override
			protected void onPostExecute(String args) 
			{			
				super.onPostExecute(args);
				                     
				
				// A returned path means the file is complete, so it is decrypted and prepared;
				// null disables play, call back, delete and seeking.
				if(args != null)
				{ 
					
					decryptFileShowTiming();
				}
				else
				{
					btnPlay.setClickable(false);
					btnPlay.setFocusable(false);
					btnPlay.setEnabled(false);
					btnCallBack.setEnabled(false);
					btnDelete.setEnabled(false);
					seekBar.setEnabled(false);
					seekBar.setClickable(false);
					totalDurationText.setVisibility(View.VISIBLE);
				}
				
				if(progressDialogDownload!=null&&progressDialogDownload.isShowing())
				{
					progressDialogDownload.dismiss();
				}
			}
		}
		
		public static boolean isPhoneNumber(String s)
		{
		    // Rejects anything Double.parseDouble cannot read, then parses the string with US as
		    // the default region and requires a national number of 10 or more digits: "4155550123"
		    // passes, while "12345" fails on length.
		    if(isNumeric(s)==false)
		       return false;

		    final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

		    try
		    {
		        PhoneNumber phone = phoneUtil.parse(s, "US");
		        String clean = String.valueOf(phone.getNationalNumber());

		        if(clean.matches("[0-9]+") && clean.length() >= 10)
		          return true;
		    }
		    catch(NumberParseException e){
		    }

		    return false;
		}

		public static boolean isNumeric(String str)
		{
		    try {
		         // Accepts anything Double.parseDouble accepts, including decimals and exponents
		         // such as "1e5"; for null, parseDouble throws NullPointerException, which this
		         // catch does not handle.
		         Double.parseDouble(str);
		        return true;
		    } 
		    catch (NumberFormatException nfe){}

		    return false;
		}

		/**
		 * A hang-up from the voice-call fragment needs no action on this screen.
		 */
		@Override
		public void onHangUp()
		{
			
		}
		
		/**
		 * Adds or removes the sender as a favorite contact
		 * @param isFavorited
		 */
		private void onFavoriteClicked(boolean isFavorited)
		{
			
			// The switch state read here, not the isFavorited argument, decides the request, and
			// that state is written back to the switch.
			boolean favoriteStatus=false;
			Bundle bundle = new Bundle();
			bundle.putString("CONTACT_ID", MessageDetailScreen.fromId);
			
			// Both branches also store the state in mIsFavorite.
			if(this.favoriteSwitcher.isOn())
			{
				this.favoriteSwitcher.switchOnOff(true);
				bundle.putBoolean("IS_FAVORITE", true);
				mIsFavorite = true;
				favoriteStatus=true;
			}
			else
			{
				this.favoriteSwitcher.switchOnOff(false);
				bundle.putBoolean("IS_FAVORITE", false);
				mIsFavorite = false;
				favoriteStatus=false;
			}
			
			
			// The callback only logs the resulting favorite state.
			IAction favoriteCallback = new IAction()
			{
				@Override
				public void doAction(Object params)
				{

					if (params != null && params instanceof Boolean) 
					{
						boolean isFavorite = (Boolean) params;
						Log.d(TAG, "favorite status=" + isFavorite);
					}
				}
			};
			
			
			
			// The contacts tab caches the sender's general response; without it (the tab not yet
			// opened) the sender, a staff member, is taken as a contact, not a group.
			SearchResponseGeneral searchResults = UserPresenceHelper.get().getGeneralresponse(fromId);
			
			// The sender is flagged as a group only when a cached response exists and
			// Utils.isContactGroup accepts its type.
			AddRemoveFavoriteContactLoader	mAddRemoveContactLoader= new AddRemoveFavoriteContactLoader(this, MessageDetailScreen.fromId,favoriteStatus, false, favoriteCallback,searchResults != null && Utils.isContactGroup(searchResults.getType()));
			// restartLoader with a fixed id drops any favorite request still running, so with
			// rapid toggles the last state is the one sent.
			MessageDetailScreen.this.getSupportLoaderManager().restartLoader(120586805, bundle, mAddRemoveContactLoader);
		}
		
		private void onCallBackButtonClicked()
		{
			SharedPreferences shared =getSharedPreferences("USER_DETAIL", Context.MODE_MULTI_PROCESS);
			// Dials only when DIAL_OUT is "Use my Phone", which is also the default; other
			// settings do nothing here.
			String appType = shared.getString("DIAL_OUT", "Use my Phone");
			if(appType.equalsIgnoreCase("Use my Phone"))
			{
				// A known number, set for external voice callers, dials at once; otherwise the
				// number is fetched from the server first.
				if(this.phoneNumber!=null && this.phoneNumber.trim().length()>0)
				{
					launchPhoneDialer(this.phoneNumber);
				}
				else
				{
					getSupportLoaderManager().initLoader(PHONE_LOADER, null, getExternalUserPhoneNumber);
				}
			}
		}
		
		private void onSendSecureTextClicked()
		{
			// Opens a chat with the sender from the activity on top of the app's stack, with
			// FLAG_ACTIVITY_NEW_TASK set.
			Intent secureTextChatIntent = new Intent(MessageDetailScreen.this, SecureTextChatActivity.class);
			secureTextChatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			secureTextChatIntent.putExtra("STAFF_ID", MessageDetailScreen.fromId);
			secureTextChatIntent.putExtra("TYPE", "TEXT");
			secureTextChatIntent.putExtra("ACTIVITY", "MessageDetailScreen");
			secureTextChatIntent.putExtra("INDEX", 0);
			VSTActivityMgr.get().getVSTTopActivity().startActivity(secureTextChatIntent);
		}
		
		private void onPlayButtonClicked()
		{	
			if(mMediaPlayer!=null)
			{
				// Toggles playback: pausing sets MP_PAUSE and shows the play icon.
				if(mMediaPlayer.isPlaying())
				{
					mMediaPlayer.pause();
					MP_PAUSE=true;
					btnPlay.setImageResource(R.drawable.ic_play_button);
				}
				else
				{
					btnPlay.setImageResource(R.drawable.ic_pause_button);
					// The focus listener is created once and reused; focus is requested for the
					// music stream before each start.
					if(audioFocusListener==null)
						audioFocusListener=new OnAudioFocus(MessageDetailScreen.this);
					myAudioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
					mMediaPlayer.start();
					MP_PAUSE=false;
					seekBar.setOnSeekBarChangeListener(this);
					mMediaPlayer.setOnCompletionListener(this);
					playDecryptFile();
				}
			}	
		}
		
		private void onDeleteButtonClicked()
		{
			
			// Deleting needs the server; without a connection the user is offered the Wi-Fi
			// settings instead.
			if(ConnectionDetector.isConnectingToInternet(MessageDetailScreen.this))
			{
				getSupportLoaderManager().
				initLoader(MESSAGE_DELETE_LOADER, null, MessageDeleteLoader);
			}
			else
			{
				
				Utils.alertForWIFISettings("Alert", getResources().getString(R.string.alert_WIFIdisabled_msg), MessageDetailScreen.this);
			}
		}
		
		private void onSpeakerButtonClicked()
		{
			// The button's tag holds the state, "normal" for off and "Pressed" for on;
			// getTag().toString() needs the layout to give the button an initial tag.
			if(btnSpeaker.getTag().toString().equalsIgnoreCase("normal"))
			{
				btnSpeaker.setPressed(true);
				btnSpeaker.setTextColor(android.graphics.Color.GRAY);
				btnSpeaker.setTag("Pressed");
				
				// The in-call audio mode is set together with the speakerphone. The else branch
				// restores MODE_NORMAL.
				myAudioManager.setMode(AudioManager.MODE_IN_CALL);
				myAudioManager.setSpeakerphoneOn(true);
			}
			else
			{
				btnSpeaker.setPressed(false);
				btnSpeaker.setTextColor(android.graphics.Color.WHITE);
				myAudioManager.setSpeakerphoneOn(false);
				btnSpeaker.setTag("normal");
				myAudioManager.setMode(AudioManager.MODE_NORMAL);
				
			}
		}
		
		private void onBackButtonClicked()
		{
			// onBackPressed saves the read position and the stop time, and finish then closes the
			// screen.
			onBackPressed();
			finish();
		}
		
		/**
		 * Loads the stored message details, for voice or staff messages
		 */
		private void getVoiceMessageDetailsFromDB(String messageId)
		{
			DBHelper dbHelper = DBHelper.getInstance();
			// A null type, or one without VOICE in any case, is looked up as a non-voice message;
			// e.g. "voicemail" becomes VOICEMAIL and counts as voice.
			boolean notVoice = MessageDetailScreen.mVoiceType == null || !MessageDetailScreen.mVoiceType.toUpperCase().contains("VOICE");
			updateDetails(dbHelper.getVoiceMessage(messageId, notVoice));
		}
		
		private void updateDetails(VoiceMessageContactInfo info)
		{
			if(info!=null)
			{
				// The contact type "voice", matched exactly, shows an external caller; anything
				// else shows a staff member.
				if(info.getFromContactType().equals("voice"))
				{
					displayVoiceUserData(info);
				}
				else
				{
					displayStaffUserData(info);
				}
				// Either way the read flag comes from the row, and the audio is then played or
				// downloaded.
				MessageDetailScreen.msgRead = info.getOpened();
				getAudioFile();
			}
		}
		
		private void displayVoiceUserData(VoiceMessageContactInfo info)
		{
			senderName.setText(info.getFromName());
			this.imageURL = info.getImageUrl();
			// The image path is relative to BASE_URL, and the voice-user drawable is the fallback.
			RoundedPhotoBuilder.loadPhoto(JSONServiceURL.BASE_URL + this.imageURL, senderImage, R.drawable.ic_voice_user, null, 50);
			// Favorites and secure text apply only to staff, so they are hidden or disabled for
			// external callers.
			favoriteLayout.setVisibility(View.GONE);
			btnSecureText.setBackgroundResource(R.drawable.button_disabled);
			btnSecureText.setFocusable(false);
			btnSecureText.setClickable(false);
			// callers outside the directory are shown by their number
			this.phoneNumber = info.getFromName();
		}
		
		private void displayStaffUserData(VoiceMessageContactInfo info)
		{
			senderName.setText(info.getContactName());
			organizationNameText.setText(info.getOrganizationName());
			senderStatusMessageText.setText(info.getStatusMessage());
			this.imageURL = info.getImageUrl();
			// BASE_URL is prefixed only when the stored URL lacks it, so absolute and relative
			// paths both work.
			if(!this.imageURL.contains(JSONServiceURL.BASE_URL))
			{
				this.imageURL = JSONServiceURL.BASE_URL + this.imageURL;
			}
			// The status type name is turned into a presence id, which is set before the photo
			// loads and applied after it.
			int statusTypeId = Utils.getStatusTypeId(info.getStatusTypeName(), "");
			senderImage.setPresenceDoNotApply(statusTypeId);
			RoundedPhotoBuilder.loadPhoto(this.imageURL, senderImage, R.drawable.missing_profile, null, 50);
			senderImage.setPresenceAndApply(statusTypeId);
			favoriteLayout.setVisibility(View.VISIBLE);
			// The favorite flag is stored as text, and any value containing "true" turns the
			// switch on.
			if(info.getFavorite()!=null && info.getFavorite().contains("true"))
			{
				favoriteSwitcher.switchOnOff(true);
			}
			else
			{
				favoriteSwitcher.switchOnOff(false);
			}
			// An empty number makes call back look the number up on the server.
			this.phoneNumber = "";
		}
		
		/**
		 * Plays the local copy of the message or downloads it first
		 */
		private void getAudioFile()
		{
			// There are three outcomes: a file on disk plays locally, a connection starts a
			// download, and otherwise the controls are disabled.
			if(this.file!=null)
			{
				if(this.file.exists())
				{
					playLocalFile();
				}
				else if(ConnectionDetector.isConnectingToInternet(this))
				{
					new AsyncTaskDownload().execute(new String[]{""});
				}
				else
				{
					hideAllButtons();
				}
			}
		}
		
		private void hideAllButtons()
		{
			// Disables, rather than hides, the controls that need the audio or the server.
			btnCallBack.setEnabled(false);
			btnDelete.setEnabled(false);
			btnPlay.setEnabled(false);
			seekBar.setEnabled(false);
			seekBar.setClickable(false);
		}
		
		
		private void deleteAudioFile(String deletedPath) 
		{

			  try
			  {
				// File.delete returns false rather than throwing for a missing file, so calls for
				// absent temp files have no effect.
				File file = new File(deletedPath);
				file.delete(); // deleted file..
			  }
			  catch(Exception e)
			   {
			     Log.e("tag", e.getMessage());
			   }
			}

			@Override
		public void onBackPressed()
		{
			super.onBackPressed();
			// After a successful read update the position is written under POSITION in
			// VOICEMAIL_READ with commit, which writes synchronously.
			if(msgUpdateToRead)
			{
				SharedPreferences.Editor editor= sharedpreferences.edit();
				editor.putInt("POSITION", this.position);
				editor.commit();
			}
			Utils.saveTimeOnStop(this);
		}
		
		class OnAudioFocus implements AudioManager.OnAudioFocusChangeListener
		{
			MessageDetailScreen onAudioFocus;
			public OnAudioFocus(MessageDetailScreen onAudioFocusChange)
			{
				this.onAudioFocus=onAudioFocusChange;
			}
			@Override
			public void onAudioFocusChange(int focusChange)
			{
				// Only a focus gain acts: a null player goes through playDecryptFile and a playing
				// one is started, with IllegalStateException ignored.
				switch (focusChange)
				{
			        case (AudioManager.AUDIOFOCUS_GAIN):
			        	 try
			            {
			        		 if (this.onAudioFocus.mMediaPlayer == null) 
			            	 {
			                    this.onAudioFocus.playDecryptFile();
			                	} 
			                	else if(this.onAudioFocus.mMediaPlayer.isPlaying())
			                		this.onAudioFocus.mMediaPlayer.start();
			                }
			                catch(IllegalStateException is)
			                {}
			                break;
			        // Focus losses leave the player as it is, so playback continues.
			        case AudioManager.AUDIOFOCUS_LOSS:
			        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			            break;
			        default:
			            break;
				}
			}
		}
		
	    /**
	     * Loading phone number from server
	     */
	    private LoaderManager.LoaderCallbacks<JSONObject> getExternalUserPhoneNumber=new LoaderManager.LoaderCallbacks<JSONObject>() 
	    {

			@Override
			public Loader<JSONObject> onCreateLoader(int id, Bundle args)
			{
				// Looks up the phone number of the sender by fromId.
				String url= JSONServiceURL.getCallWithExternalUserUrl(MessageDetailScreen.fromId);	
				return new JSONLoader(MessageDetailScreen.this, url, null,1,"get_phone_number");
			}

			@Override
			public void onLoadFinished(Loader<JSONObject> loader, JSONObject json) 
			{
				String userResponseText = "";
				if(json!=null && json.has("TIMEOUT"))
				{
					 Toast.makeText(MessageDetailScreen.this, MessageDetailScreen.this.getString(R.string.timeout_ErrorMsg),Toast.LENGTH_SHORT).show();
				}
				else if(json!=null && json.has("FILE_NOT_FOUND"))
				{
					Toast.makeText(MessageDetailScreen.this, MessageDetailScreen.this.getString(R.string.timeout_ErrorMsg),Toast.LENGTH_SHORT).show();
				}
				else if(json!=null )
				{
					// A reply without the phone key, a JSON error or a null reply shows "Not a
					// valid number"; a non-blank number opens the dialer.
					if(json.has(JsonTokens.VAA_PHONE_NUMBER))
					{
						try
						{
							userResponseText = json.getString(JsonTokens.VAA_PHONE_NUMBER);
						}
						catch (JSONException e) 
						{
							e.printStackTrace();
							Toast.makeText(MessageDetailScreen.this, "Not a valid number. Please try again.",Toast.LENGTH_SHORT).show();
						}
						
						if(userResponseText!=null && userResponseText.trim().length()>0)
						{
							launchPhoneDialer(userResponseText);
						}
					}
					else
					{
						Toast.makeText(MessageDetailScreen.this, "Not a valid number. Please try again.",Toast.LENGTH_SHORT).show();
					}
					
				} 
				else
				{
					Toast.makeText(MessageDetailScreen.this, "Not a valid number. Please try again.",Toast.LENGTH_SHORT).show();
				}
				MessageDetailScreen.this.getSupportLoaderManager().destroyLoader(PHONE_LOADER);
			}

			@Override
			public void onLoaderReset(Loader<JSONObject> loader) 
			{
							
			}
		};
	    
	    private void launchPhoneDialer(String number) 
	    {
			// ACTION_DIAL with a tel: URI opens the dialer with the number filled in without
			// placing the call; it is started from the activity on top of the app's stack.
			Uri number1 = Uri.parse("tel:" + number);
			Intent callIntent = new Intent(Intent.ACTION_DIAL, number1);
			VSTActivityMgr.get().getVSTTopActivity().startActivity(callIntent);

		}
}
