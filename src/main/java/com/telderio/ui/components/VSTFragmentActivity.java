/*
 * Base activity that other screens extend; it ties each screen's lifecycle to shared app-wide
 * managers. onCreate fixes portrait orientation, registers the activity with VSTActivityMgr and
 * prepares an alarm that can stop the CometD service. onResume and onPause then work as a pair.
 * When StartupMgr reports mode 22, resume cancels any pending CometD shutdown and starts the
 * service, while pause schedules that shutdown after VSTActivity.COMETD_SHUTDOWN_DELAY. The static
 * runningActivitiesCount, shared by every subclass, decides whether the secure clipboard is
 * cleared once the app leaves the foreground.
 */
package com.telderio.ui.components;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.telderio.MainActivity;
import com.telderio.R;
import com.telderio.SplashActivity;
import com.telderio.core.ICore;
import com.telderio.logs.VSTLogger;
import com.telderio.securetext.singleton.VoceraClipboard;
import com.telderio.service.CometDService;
import com.telderio.service.VSTTimerService;
import com.telderio.ui.controllers.AppPINController;
import com.telderio.ui.controllers.VSTAbstrController;
import com.telderio.ui.managers.StartupMgr;
import com.telderio.ui.managers.VSTActivityMgr;
import com.telderio.ui.managers.VSTNotificationMgr;
import com.telderio.util.UtilityClass;
import com.google.firebase.analytics.FirebaseAnalytics;

public class VSTFragmentActivity extends FragmentActivity {
   private static final String TAG = VSTFragmentActivity.class.getSimpleName();
   private ActivityNestedObject nestedObject;
   private FirebaseAnalytics firebaseAnalytics;
   private AlarmManager alarmManager;
   private PendingIntent stopCometDPendingIntent;
   /**
    * Shared by all instances and changed only on the main thread: onResume adds one and onPause
    * subtracts one, so it reaches 0 only when no VSTFragmentActivity is resumed.
    */
   public static int runningActivitiesCount = 0;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The value -2 stays only if reading the setting throws, so the log line can tell a failed
      // read apart from a real 0 or 1; the value is used for nothing but logging.
      int sv = -2;
      try {
         sv = Settings.System.getInt(getApplicationContext().getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
      }catch (Exception e){
         VSTLogger.i("DO_DNKA - exception",e.getMessage());
      }
      VSTLogger.i("DO_DNKA ",sv+"");

      // onResume cancels this intent and onPause sets it. AlarmManager matches the two only
      // because both use the same PendingIntent, with the same request code 0 and the same action.
      stopCometDPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent("com.telderio.service.CometDDisconnectBroadcastReceiver.STOP"), PendingIntent.FLAG_IMMUTABLE);

      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
      // The nested object holds this screen's controller, title and visibility flag; finish()
      // later removes the activity from the same manager it is added to here.
      nestedObject = new ActivityNestedObject(this);
      nestedObject.setVSTActivityMgr(VSTActivityMgr.get());
      nestedObject.getVSTActivityMgr().addVSTActivity(VSTFragmentActivity.this);
      overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_hold);
      firebaseAnalytics = FirebaseAnalytics.getInstance(this);

      VSTLogger.i(getClass().getSimpleName(), "onCreate()");
   }

   @Override
   public void finish() {
      super.finish();
      // This runs after super.finish(), so the activity is unregistered and its controller cleaned
      // up even though the window is already closing; cleanUp is skipped when setController was
      // never called.
      nestedObject.getVSTActivityMgr().removeVSTActivity(VSTFragmentActivity.this);
      if (nestedObject.getVSTController() != null) {
         nestedObject.getVSTController().cleanUp();
      }

      VSTLogger.i(getClass().getSimpleName(), "finish()");
   }

   @Override
   protected void onPostResume() {
      super.onPostResume();

   }

   @Override
   protected void onResume() {
      super.onResume();

      String checkpoint = "onResume() - ";

      // The service is started only when it is not already marked running, so moving between
      // screens does not restart it on each resume.
      if ((StartupMgr.get().getMode() == 22) && !VSTNotificationMgr.get().isCometDRunning()) {
         checkpoint += "1-";

         // This cancels the delayed stop that the previous screen's onPause may have scheduled;
         // otherwise the alarm could stop CometD while the app is back in the foreground.
         alarmManager.cancel(stopCometDPendingIntent);

         // With an expired token the service is not started and the running flag stays false, so
         // the next resume tries again.
         if (!AppPINController.get().getIsTokenExpired()) {
            checkpoint += "2-";
            try {
               Intent serviceIntent = new Intent(VSTFragmentActivity.this, CometDService.class);
               startService(serviceIntent);
            } catch (Exception e) {
               VSTLogger.e(TAG, "::onResume()", e);
            }
            checkpoint += "3-";
            // The flag is set even when startService threw, because the exception is only logged.
            VSTNotificationMgr.get().setIsCometDRunning(true);
         }

         checkpoint += "4-";
      }

      checkpoint += "5-";
      nestedObject.setIsVSTActivityVisible(true);

      checkpoint += "6-";
      VSTActivityMgr.get().onResume();

      checkpoint += "7-";

      if (StartupMgr.get().getMode() == 22) {
         checkpoint += "8-";
         AppPINController.get().onResume(this);

         checkpoint += "9-";
      }
      // The timer service is started independently of the mode check, on any resume where its own
      // static flag says it is not running.
      if (!VSTTimerService.isTimerRunning()) {
         Intent serviceIntent = new Intent(VSTFragmentActivity.this, VSTTimerService.class);
         try {
            startService(serviceIntent);
         } catch (Exception e) {
            VSTLogger.d(TAG, "onResume()", e);
         }
      }
      VSTLogger.i(getClass().getSimpleName(), checkpoint);
      // This pairs with startBGThread in onPause, so background work started when one screen
      // pauses is cancelled when the next one resumes.
      ActivityNestedObject.cancelBGThread();

      VSTLogger.i(TAG, "::onResume() runningActivitiesCount=" + runningActivitiesCount);
      runningActivitiesCount++;
   }

   @Override
   protected void onPause() {
      super.onPause();
      nestedObject.setIsVSTActivityVisible(false);
      VSTActivityMgr.get().onPause();

      String checkpoint = "onResume() - 1-2-";
      if (StartupMgr.get().getMode() == 22) {
         AppPINController.get().onPause(this);
         checkpoint += "3-";

         checkpoint += "4-";
      }

      if (StartupMgr.get().getMode() == 22 && VSTNotificationMgr.get().isCometDRunning()) {
         checkpoint += "5-";

         // elapsedRealtime is measured since boot, so changes to the wall clock do not move the
         // shutdown; the WAKEUP type fires the broadcast even when the device is asleep.
         long triggerAtMillis = SystemClock.elapsedRealtime() + VSTActivity.COMETD_SHUTDOWN_DELAY;
         VSTLogger.i(TAG, "::onPause() triggerAtMillis=" + triggerAtMillis);
         alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, stopCometDPendingIntent);

         checkpoint += "6-";
      }

      VSTLogger.i(getClass().getSimpleName(), checkpoint);
      ActivityNestedObject.startBGThread();

      VSTLogger.i(TAG, "::onPause() runningActivitiesCount=" + runningActivitiesCount);
      runningActivitiesCount--;

      // After a short delay, clear the clipboard text if no activity is running
      new Handler().postDelayed(new Runnable() {
                                   public void run() {
                                      VSTLogger.i(TAG, "::onPause() runningActivitiesCount=" + runningActivitiesCount);
                                      // The check runs 2000 ms after the pause. For example, if
                                      // screen A pauses (count 1 to 0) and screen B resumes within
                                      // that time (0 to 1), the check sees 1 and the clipboard is
                                      // kept; it is cleared only if nothing has resumed by then.
                                      if (runningActivitiesCount == 0) {
                                         VoceraClipboard.getInstance(VSTFragmentActivity.this).clearText();
                                      }
                                   }
                                }
              , 2000);

   }

   @Override
   protected void onDestroy() {
      super.onDestroy();

      VSTLogger.i(getClass().getSimpleName(), "onDestroy()");
   }

   protected void setController(VSTAbstrController controller) {
      nestedObject.setVSTController(controller);
   }

   public boolean isVSTActivityVisible() {
      return nestedObject.isVSTActivityVisible();
   }

   public VSTTitle getVSTTitle() {
      return nestedObject.getVSTTitle();
   }

   private ICore getCore() {
      return ((UtilityClass) getApplicationContext()).getICore();
   }

   @Override
   public void onUserInteraction() {

      super.onUserInteraction();

      // The PIN, main and splash screens do not reset the PIN controller's background timer, so
      // touches on them do not count as activity for the PIN timeout.
      if (!(this instanceof VSTPinActivity) && !(this instanceof MainActivity) && !(this instanceof SplashActivity)) {
         AppPINController.get().resetBG();
      }

   }

   @Override
   protected void onStart() {
      super.onStart();
      VSTLogger.i(getClass().getSimpleName(), "onStart()");
   }

   @Override
   protected void onStop() {
      super.onStop();
      VSTLogger.i(getClass().getSimpleName(), "onStop()");
   }
}
