/*
 * Packages the app's log files into a zip archive and offers it for sending by email. logEmail
 * first has VSTLogger.compressLogFiles build an archive named after the signed-in user, whose name
 * comes from a JSON record in shared preferences. It then builds an ACTION_SEND intent addressed
 * to a support address from resources, and attaches the archive when the file exists. The activity
 * passed to the constructor launches the chooser, so any result returns to that activity under
 * request code 22334.
 */
package com.telderio.logs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.telderio.R;
import com.telderio.json.JSONParse;
import com.telderio.ui.components.VSTFragmentActivity;
import com.telderio.ui.helpers.AppUtils;
import com.telderio.util.UtilityClass;
import com.telderio.wrapper.UserContactDetail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class VSTLogSender
{
   //--
   VSTFragmentActivity activity;

   //--
   public VSTLogSender(VSTFragmentActivity activity)
   {
      this.activity = activity;
   }

   //-------------------------------------------------------------------
   private String getDeviceUserDisplayName()
   {
      // Returns "First_Last" from the stored personal-detail JSON, or an empty string when the
      // preference key is absent or the JSON fails to parse; an empty name makes the archive name
      // start with Not_Logged_In.
      SharedPreferences sp = UtilityClass.getAppContext().getSharedPreferences("USER_DETAIL", Context.MODE_MULTI_PROCESS);
      if (sp != null && sp.contains("DETAILS_PERSONAL"))
      {
         String contactDetail = sp.getString("DETAILS_PERSONAL", "");
         try
         {
            JSONObject personalDetail = new JSONObject(contactDetail); 
            JSONParse parseController = new JSONParse(); 
            UserContactDetail userContactDetail = parseController.getContactDetailList(personalDetail);
            return userContactDetail.getFirstName() + "_" + userContactDetail.getLastName();
            
         }
         catch (JSONException ex)
         {
            // A parse failure is only logged, and control falls through to the empty-string
            // return.
            VSTLogger.e(this.getClass().getSimpleName(), " getDeviceUserDisplayName ", ex);
         }
      }
      return "";
   }

   //-------------------------------------------------------------------
   private String compressLogs() throws Exception
   {
	  String displayName = getDeviceUserDisplayName();
      // useMediaCard is true, so this throws IOException when no media card is mounted, and that
      // exception propagates out of logEmail; the call also deletes earlier .zip archives first.
      return VSTLogger.compressLogFiles(UtilityClass.getAppContext(), displayName, "", true);
   }

   //-------------------------------------------------------------------
   public void logEmail() throws Exception
   {
      Context context = UtilityClass.getAppContext();
      Uri fileUri = null;
      // The archive is built before the intent, so a compression failure aborts the whole send and
      // no chooser appears.
      String mbPath = compressLogs();
      List<String> recipients = new ArrayList<>();
      String email = context.getString(R.string.log_email_default_address);

      recipients.add(email);

      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("message/rfc822");
      intent.putExtra(Intent.EXTRA_EMAIL, (String[]) recipients.toArray(new String[recipients.size()]));
      intent.putExtra(Intent.EXTRA_SUBJECT, "VST log");
      intent.putExtra(Intent.EXTRA_TEXT, AppUtils.getAppVersion());
      // Lets the receiving mail app read the content Uri attached below.
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      File fileIn = new File(mbPath);
      // When the archive is missing, the mail is offered with no attachment.
      if (fileIn.exists())
      {
         try
         {
            // The authority string must match the FileProvider declared for the app; if it does
            // not, or the file lies outside that provider's paths, the call throws and the error
            // is only logged.
            fileUri = FileProvider.getUriForFile(UtilityClass.getAppContext(), "com.telderio.fileprovider", fileIn);
         }
         catch(Exception e)
         {
            VSTLogger.e(this.getClass().getSimpleName(), "::logEmail()", e);
         }
         if(fileUri == null)
         {
            // Falls back to a plain file Uri when FileProvider produced none.
            fileUri = Uri.fromFile(new File(mbPath));
         }
         intent.putExtra(Intent.EXTRA_STREAM, fileUri);
      }

      try
      {
         final Intent emailIntent = Intent.createChooser(intent, context.getString(R.string.email_to_support));
         // Failures to start the chooser are logged rather than thrown, unlike compression
         // failures.
         activity.startActivityForResult(emailIntent, 22334);
      }
      catch (Exception e)
      {
         VSTLogger.e(this.getClass().getSimpleName(), "::logEmail() Failed to share the logs.", e);
      }
   }
}
