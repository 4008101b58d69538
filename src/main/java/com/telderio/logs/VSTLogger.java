/*
 * Process-wide static logger that mirrors each message to logcat when allowSysLog is set and
 * appends it to rotating .log files in the directory given to initialize. Every level method ends
 * in the synchronized writeLine. writeLine filters by level, formats a timestamped line, and calls
 * rotate when the 10 MiB cap would be passed; rotate keeps at most four .log files and writes a
 * device header into each new one. Until initialize has selected a file, only logcat receives
 * messages. compressLogFiles zips all .log files for sending.
 */
package com.telderio.logs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.telderio.ui.helpers.AppUtils;
import com.telderio.ui.helpers.IOUtils;
import com.telderio.ui.helpers.NetworkException;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.util.UtilityClass;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class VSTLogger
{
   private static final String TAG = "VSTLogger";
   //--
   private static final long MAX_LOG_FILE_SIZE = 10 * 1024 * 1024; // 10 MiB
   /**
    * Upper bound on .log files kept in path, counting the newly created one; rotate deletes the
    * oldest files to stay within it.
    */
   private static final int MAX_LOG_FILES_COUNT = 4;
   //--
   public static final int ERROR = 0;
   /**
    * Severity codes index priorityNames; a smaller number is more severe, and writeLine keeps a
    * message only if its code is at most level.
    */
   public static final int WARN = 1;
   public static final int INFO = 2;
   public static final int DEBUG = 3;
   public static final int VERBOSE = 4;
   //--
   private static final String priorityNames[] = new String[]
         {
               "ERROR",  // 0
               "WARN",   // 1
               "INFO",   // 2
               "DEBUG",  // 3
               "VERBOSE" // 4
         };
   //--
   private static int level = VERBOSE;
   /**
    * When false, nothing reaches logcat, including this logger's own write and rotation errors.
    */
   private static boolean allowSysLog = true;
   /**
    * Log directory; null until initialize sets it, and while it is null rotate leaves
    * currentFilename null, so file output is discarded.
    */
   private static String path = null;
   /**
    * Absolute path of the file being appended to, or null when no file is selected.
    */
   private static String currentFilename = null;
   /**
    * True only when the last thing written was the start header, so back-to-back rotations do not
    * repeat it; every writeLine clears it.
    */
   private static boolean startJustPrinted = false;
   public final static String VSTMSGDBIN = "VSTMSGDBIN";
   //----------------------------------------------------------------------------------------------
   // VERBOSE
   public static final void v(String tag, String message)
   {
      if (allowSysLog) Log.v(tag != null ? tag : "null", message != null ? message : "null");
      writeLine(VERBOSE, tag, message, null);
   }

   // VERBOSE
   public static final void v(String tag, String message, Throwable originalException)
   {
      if (allowSysLog) Log.v(tag != null ? tag : "null", message != null ? message : "null", originalException);
      writeLine(VERBOSE, tag, message, originalException);
   }

   // DEBUG
   public static final void d(String tag, String message)
   {
      if (allowSysLog) Log.d(tag != null ? tag : "null", message != null ? message : "null");
      writeLine(DEBUG, tag, message, null);
   }

   // DEBUG
   public static final void d(String tag, String message, Throwable originalException)
   {
      if (allowSysLog) Log.d(tag != null ? tag : "null", message != null ? message : "null", originalException);
      writeLine(DEBUG, tag, message, originalException);
   }

   // INFO
   public static final void i(String tag, String message)
   {
      if (allowSysLog) Log.i(tag != null ? tag : "null", message != null ? message : "null");
      writeLine(INFO, tag, message, null);
   }

   // INFO
   public static final void i(String tag, String message, Throwable originalException)
   {
      if (allowSysLog) Log.i(tag != null ? tag : "null", message != null ? message : "null", originalException);
      writeLine(INFO, tag, message, originalException);
   }

   private static final void i(long time, String tag, String message, Throwable originalException)
   {
      if (allowSysLog) Log.i(tag != null ? tag : "null", message != null ? message : "null", originalException);
      writeLine(time, INFO, tag, message, originalException);
   }

   // WARN
   public static final void w(String tag, String message)
   {
      if (allowSysLog) Log.w(tag != null ? tag : "null", message != null ? message : "null");
      writeLine(WARN, tag, message, null);
   }

   // WARN
   public static final void w(String tag, String message, Throwable originalException)
   {
      if (allowSysLog) Log.w(tag != null ? tag : "null", message != null ? message : "null", originalException);
      writeLine(WARN, tag, message, originalException);
   }

   public static final void w(long time, String tag, String message, Throwable originalException)
   {
      if (allowSysLog) Log.w(tag != null ? tag : "null", message != null ? message : "null", originalException);
      writeLine(time, WARN, tag, message, originalException);

   }

   // ERROR
   public static final void e(String tag, String message)
   {
      if (allowSysLog) Log.e(tag != null ? tag : "null", message != null ? message : "null");
      writeLine(ERROR, tag, message, null);
   }

   // ERROR
   public static final void e(String tag, String message, Throwable originalException)
   {
      if (allowSysLog) Log.e(tag != null ? tag : "null", message != null ? message : "null", originalException);
      writeLine(ERROR, tag, message, originalException);
   }

   /**
    * Dispatches on the severity code; any value other than ERROR, WARN, INFO or DEBUG, including
    * negatives, is logged as VERBOSE.
    */
   public static final void println(int severity, String tag, String message)
   {
      switch (severity)
      {
         case ERROR:
            e(tag, message, null);
            break;
         case WARN:
            w(tag, message, null);
            break;
         case INFO:
            i(tag, message, null);
            break;
         case DEBUG:
            d(tag, message, null);
            break;
         default:
            v(tag, message, null);
            break;
      }
   }

   public static final void println(int severity, String tag, String message, Throwable originalException)
   {
      switch (severity)
      {
         case ERROR:
            e(tag, message, originalException);
            break;
         case WARN:
            w(tag, message, originalException);
            break;
         case INFO:
            i(tag, message, originalException);
            break;
         case DEBUG:
            d(tag, message, originalException);
            break;
         default:
            v(tag, message, originalException);
            break;
      }
   }

   /**
    * Events are recorded at VERBOSE, so writeLine drops them from the file whenever level is below
    * VERBOSE.
    */
   public static void eventCall(String className, String message)
   {
      v(className, message);
   }

   public static final void printStackTrace(String tag, String message)
   {
      StringBuilder sb = new StringBuilder();
      sb.append(message != null ? message : "");
      // A new exception captures the current call stack without being thrown.
      StackTraceElement[] trace = new Exception().getStackTrace();
      if (trace != null && trace.length > 0)
      {
         int startIdx = 0;
         // Skip the frames that belong to this logger
         for (startIdx = 0; startIdx < trace.length; startIdx++)
         {
            // Stops at the first frame outside VSTLogger, so the printed trace starts at the
            // caller of printStackTrace.
            if (!VSTLogger.class.getName().equals(trace[startIdx].getClassName()))
            {
               break;
            }
         }
         for (int i = startIdx; i < trace.length; i++)
         {
            StackTraceElement item = trace[i];
            // Each frame is rendered like a Java stack trace line, prefixed by CRLF and a tab.
            sb.append(String.format("\r\n\tat %s.%s(%s:%d)", item.getClassName(), item.getMethodName(), item.getFileName(), item.getLineNumber()));
         }
      }
      // Emitted at VERBOSE, so with a lower level only logcat receives the trace.
      v(tag, sb.toString());
   }

   //region LOW_LEVEL_IMPLEMENTATION
   //----------------------------------------------------------------------------------------------
   private final static synchronized void writeLine(int severity, String tag, String message, Throwable originalException)
   {
      // Both overloads lock on the class, so this nested call re-enters the same monitor rather
      // than blocking.
      writeLine(System.currentTimeMillis(), severity, tag, message, originalException);
   }

   private final static synchronized void writeLine(long time, int severity, String tag, String message, Throwable originalException)
   {
      // File output is skipped before initialize has selected a file; the caller has already sent
      // the message to logcat.
      if (currentFilename == null) return;
      // Example: with level INFO (2), DEBUG (3) and VERBOSE (4) return here while WARN (1) passes.
      if (severity > level) return;

      StringBuilder sb = new StringBuilder();

      // Builds "yyyy-MM-dd HH:mm:ss.SSS [WARN] [57] Tag: text" plus CRLF, where the bracketed
      // number is the writing thread's id; severity must be 0 to 4 because it indexes
      // priorityNames.
      sb.append(formatCurrentDateTime(false))
            .append(" [").append(priorityNames[severity]).append("] ")
            .append("[").append(Thread.currentThread().getId()).append("] ");

      if (!TextUtils.isEmpty(tag))
      {
         sb.append(tag);
      }

      sb
            .append(": ")
            .append(message != null ? message : "null")
            .append("\r\n");

      if (originalException != null)
      {
         // A NetworkException contributes only its message, without a stack trace.
         if (originalException instanceof NetworkException)
         {
            sb.append(originalException.getMessage()).append("\r\n");
         }
         else
         {
            sb.append(android.util.Log.getStackTraceString(originalException));
            // Ensures the entry ends with a line break whatever the trace text ends with, so the
            // next entry starts on its own line.
            if (sb.charAt(sb.length() - 1) != '\n')
            {
               sb.append("\r\n");
            }
         }
      }

      try
      {
         // Size is measured in UTF-8 bytes, the same encoding that is written.
         byte[] bytes = sb.toString().getBytes("UTF-8");
         File file = new File(currentFilename);

         // Example: a 10,485,700-byte file plus a 100-byte line exceeds 10,485,760, so rotate
         // opens a new file first and the line goes there.
         if (file.length() + bytes.length > MAX_LOG_FILE_SIZE)
         {
            // rotate writes header lines into the new file through a nested writeLine, so the
            // header precedes this line.
            rotate();
         }

         // Opened in append mode and closed after each line, so no stream stays open between
         // calls.
         FileOutputStream fout = new FileOutputStream(currentFilename, true);
         try
         {
            fout.write(bytes);
         }
         finally
         {
            fout.close();
         }
      }
      catch (Exception e)
      {
         // Write failures are never passed on to callers.
         if (allowSysLog) Log.e(TAG, "Cannot write VSTLogger", e);
      }

      // Any ordinary line clears the flag, so the next rotation prints a fresh header.
      startJustPrinted = false;
   }

   public static int getLevel()
   {
      return level;
   }

   //endregion

   //region HELPERS
   //----------------------------------------------------------------------------------------------
   private final static char[] digitChars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

   /**
    * Writes value right-aligned into exactly digitCount chars at pos, zero-padded and keeping only
    * the low digits: 7 with count 2 gives "07", 123 with count 2 gives "23". value must be
    * non-negative, since each remainder indexes digitChars.
    */
   private final static void formatInt(int value, int digitCount, char[] outBuffer, int pos)
   {
      int i = pos + digitCount - 1;
      for (int r, q = value; digitCount > 0; digitCount--)
      {
         r = q % 10;
         outBuffer[i] = digitChars[r];
         i--;
         q /= 10;
      }
   }

   private static final char[] formatCurrentDateTime(boolean noMilliseconds)
   {
      // Layout is "yyyy-MM-dd HH:mm:ss.SSS" (23 chars), or "yyyy-MM-dd HH-mm-ss" (19 chars)
      // without milliseconds; separators sit at fixed offsets and formatInt fills the gaps.
      char[] timestampText = new char[noMilliseconds ? 19 : 23];

      timestampText[4] = '-';
      timestampText[7] = '-';
      timestampText[10] = ' ';
      timestampText[13] = noMilliseconds ? '-' : ':';
      timestampText[16] = noMilliseconds ? '-' : ':';
      if (!noMilliseconds)
      {
         timestampText[19] = '.';
      }

      Calendar Calendar = java.util.Calendar.getInstance();

      formatInt(Calendar.get(java.util.Calendar.YEAR), 4, timestampText, 0);
      int month = Calendar.get(java.util.Calendar.MONTH);
      // Calendar months are zero-based, hence the +1.
      formatInt(month + 1, 2, timestampText, 5);
      formatInt(Calendar.get(java.util.Calendar.DAY_OF_MONTH), 2, timestampText, 8);
      formatInt(Calendar.get(java.util.Calendar.HOUR_OF_DAY), 2, timestampText, 11);
      formatInt(Calendar.get(java.util.Calendar.MINUTE), 2, timestampText, 14);
      formatInt(Calendar.get(java.util.Calendar.SECOND), 2, timestampText, 17);
      if (!noMilliseconds)
      {
         formatInt(Calendar.get(java.util.Calendar.MILLISECOND), 3, timestampText, 20);
      }

      return timestampText;
   }

   private final static char[] formatCurrentDateTime2()
   {
      // Compact 14-char "yyyyMMddHHmmss" stamp with no separators, used in log and archive file
      // names.
      char[] timestampText = new char[14];

      Calendar Calendar = java.util.Calendar.getInstance();

      formatInt(Calendar.get(java.util.Calendar.YEAR), 4, timestampText, 0);
      formatInt(Calendar.get(java.util.Calendar.MONTH) + 1, 2, timestampText, 4);
      formatInt(Calendar.get(java.util.Calendar.DAY_OF_MONTH), 2, timestampText, 6);
      formatInt(Calendar.get(java.util.Calendar.HOUR_OF_DAY), 2, timestampText, 8);
      formatInt(Calendar.get(java.util.Calendar.MINUTE), 2, timestampText, 10);
      formatInt(Calendar.get(java.util.Calendar.SECOND), 2, timestampText, 12);

      return timestampText;
   }

   /**
    * Starts a new file named VST_Android_<yyyyMMddHHmmss>.log in path. It first deletes the oldest
    * .log files so at most four remain, the new one included, then writes the start header into
    * the new file.
    */
   private static final void rotate()
   {
      if (path == null)
      {
         currentFilename = null;
         return;
      }

      currentFilename = "VST_Android_" + new String(formatCurrentDateTime2()) + ".log";
      currentFilename = new File(path, currentFilename).getAbsolutePath();

      try
      {
         String[] oldLogFilenames = VSTLogger.enumLogFiles();
         // Files are sorted oldest first, so this walks from index length-4 down to 0: with 5
         // files it deletes indices 1 and 0, leaving 3 plus the new one; with 3 or fewer nothing
         // is deleted.
         for (int i = oldLogFilenames.length - MAX_LOG_FILES_COUNT; i >= 0; i--)
         {
            new File(oldLogFilenames[i]).delete();
         }
         File newFile = new File(currentFilename);
         // Two rotations within the same second produce the same name, so an existing file is
         // emptied by deleting and recreating it.
         if (newFile.exists())
         {
            newFile.delete();
         }
         newFile.createNewFile();

         // Print start header
         printStartHeader();
      }
      catch (Exception e)
      {
         // Errors here are only reported to logcat; currentFilename keeps the new name.
         if (allowSysLog) Log.e(TAG, "Cannot rotate VSTLogger", e);
      }
   }

   /**
    * Must run before any file logging happens. level is clamped into 0 to 4, so 9 becomes VERBOSE
    * and -1 becomes ERROR.
    */
   public static final void initialize(Context context, int level, boolean allowSysLog, String path)
   {
      if (level < 0)
      {
         level = 0;
      }
      else if (level > 4)
      {
         level = 4;
      }

      VSTLogger.level = level;
      VSTLogger.allowSysLog = allowSysLog;

      // Removes .zip archives from the previous log directory before path is replaced; on the
      // first call path is null and nothing is removed.
      clearLogArchives(VSTLogger.path);

      // Also removes archives that compressLogFiles wrote to the app's files directory.
      if (IOUtils.isMediaCardMounted())
      {
         clearLogArchives(context.getFilesDir().getAbsolutePath());
      }

      // When StringUtils.strEquals reports the directory unchanged, the current file is kept; only
      // a changed directory makes findLastLogFile select a file again.
      if (StringUtils.strEquals(VSTLogger.path, path))
      {
         return;
      }

      VSTLogger.path = path;
      findLastLogFile();
   }
   //endregion

   //region HEADER_PARTS
   public static void logCurrentTimezone()
   {
      logCurrentTimezone(System.currentTimeMillis());
   }

   public static String getCurrentTimezoneName()
   {
      TimeZone tz = TimeZone.getDefault();
      return getTimezoneName(tz);
   }

   //----------------------------------------------------------------------------------------------
   private static String getTimezoneName(TimeZone tz)
   {
      // Raw offset in minutes, without daylight saving: -330 becomes sign "-" with "05:30".
      long offset = tz.getRawOffset() / (1000 * 60);
      boolean negative = (offset < 0);
      if (negative) offset = -offset;
      return String.format("%s (%s%02d:%02d)", tz.getDisplayName(Locale.ENGLISH), negative ? "-" : "+", offset / 60, offset % 60);
   }

   //----------------------------------------------------------------------------------------------
   private static String getUTCOffset(long time, TimeZone tz)
   {
      // Unlike getTimezoneName, getOffset(time) includes any daylight saving in effect at that
      // instant.
      long offset = tz.getOffset(time) / (1000 * 60);
      boolean negative = (offset < 0);
      if (negative) offset = -offset;
      return String.format("%s%02d:%02d", negative ? "-" : "+", offset / 60, offset % 60);
   }

   //----------------------------------------------------------------------------------------------
   private static void logCurrentTimezone(long time)
   {
      TimeZone tz = TimeZone.getDefault();
      i(time, TAG, "TimeZone: " + getTimezoneName(tz), null);
      i(time, TAG, String.format("UTC Offset: %s", getUTCOffset(time, tz)), null);
   }

   //----------------------------------------------------------------------------------------------
   /**
    * @return Finds the application build version.
    */
   private static String getApplicationBuildVersion()
   {
      String versionName = "";
      try
      {
         Context context = UtilityClass.getAppContext();

         if (context != null)
         {
            // Formats as "versionName (versionCode) " with a trailing space.
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName
                  + " ("
                  + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode
                  + ") ";
            if (StringUtils.isNotEmpty(version))
            {
               versionName = version;
            }

         }
      }
      catch (PackageManager.NameNotFoundException e)
      {
         // A missing package yields an empty version string after the error is logged.
         e(TAG, "::getApplicationBuildVersion() version exception", e);
      }
      return versionName;
   }

   //----------------------------------------------------------------------------------------------
   public final static void  printStartHeader()
   {
      // Skips when the header was the most recent output, so rotating twice with no other writes
      // does not duplicate it.
      if(startJustPrinted) return;

      // One timestamp is captured for the whole header and used for the UTC offset line.
      final long time = System.currentTimeMillis();

      i(time, TAG, "Build Version " + getApplicationBuildVersion(), null);
      i(time, TAG, String.format("%s %s", Build.BRAND, Build.MODEL), null);
      i(time, TAG, String.format("Android %s", Build.VERSION.RELEASE), null);
      //--
      if (AppUtils.isAppDebuggable())
      {
         w(time, TAG, "For internal use only!", null);
      }
      i(time, TAG, String.format("MAC: %s", AppUtils.getDeviceMacAddress()), null);

      //-- Power saving mode
      i(time, TAG, "Power Saving Mode:"+ AppUtils.isDevicePowerSavingModeOn(), null);
      logCurrentTimezone(time);

      // Set flag
      startJustPrinted = true;
   }
   //endregion

   //region LOG_FILES
   //----------------------------------------------------------------------------------------------
   private static final void enumFiles(String dir, FilenameFilter filenameFilter, List<String> result)
   {
      // A null or missing directory, or a listing failure, leaves result unchanged; exceptions are
      // swallowed.
      if (dir == null) return;
      try
      {
         File file = new File(dir);
         if (file.exists())
         {
            File[] files = file.listFiles(filenameFilter);
            if (files != null)
            {
               for (File f : files)
               {
                  result.add(f.getAbsolutePath());
               }
            }
         }
      }
      catch (Exception e)
      {
         //
      }
   }

   /**
    * Orders paths by a precomputed map of modification times, oldest first; every compared path
    * must be a key, since unboxing a missing entry throws.
    */
   private static class FilesByDateComparator implements Comparator<String>
   {
      private Map<String, Long> dates;

      public FilesByDateComparator(Map<String, Long> dates)
      {
         this.dates = dates;
      }

      @Override
      public int compare(String o1, String o2)
      {
         long date1 = dates.get(o1);
         long date2 = dates.get(o2);
         if (date1 < date2) return -1;
         if (date1 > date2) return 1;
         return 0;
      }
   }

   // Finds the last log file
   private static final void findLastLogFile()
   {
      // Reuses the most recently modified .log file in path, so logging continues in the same file
      // after a restart; otherwise rotate creates one.
      currentFilename = null;
      String[] filenames = enumLogFiles();

      if (filenames.length > 0)
      {
         currentFilename = filenames[filenames.length - 1];
         File file = new File(currentFilename);
         // Only files with this logger's prefix are appended to; a newer .log file with another
         // name forces a rotation.
         if (!file.getName().startsWith("VST_Android_"))
         {
            currentFilename = null; // Do not use it!
         }
      }

      if (currentFilename == null)
      {
         rotate();
      }
   }

   // Enumerates log files
   public static final String[] enumLogFiles()
   {
      // Create a filename filter object

      FilenameFilter filenameFilter = new FilenameFilter()
      {
         @Override
         public boolean accept(File file, String s)
         {
            return s.endsWith(".log");
         }
      };

      List<String> result = new ArrayList<String>();
      enumFiles(path, filenameFilter, result);

      // Create date map & sort

      Map<String, Long> dates = new HashMap<String, Long>();
      for (String s : result)
      {
         // Times are read once into the map, so the sort sees stable keys even if files change in
         // the meantime.
         dates.put(s, new File(s).lastModified());
      }

      String[] filenames = result.toArray(new String[result.size()]);
      // Ascending order: index 0 is the oldest and the last element the newest, which
      // findLastLogFile and rotate rely on.
      Arrays.sort(filenames, new FilesByDateComparator(dates));

      return filenames;
   }

   public static final String getCurrentFilename()
   {
      return currentFilename;
   }

   /**
    * Deletes every .zip file in the given directory; a null or missing directory is skipped and
    * per-file errors are ignored.
    */
   private static final void clearLogArchives(String path)
   {
      FilenameFilter filenameFilter = new FilenameFilter()
      {
         @Override
         public boolean accept(File file, String s)
         {
            return s.endsWith(".zip");
         }
      };

      List<String> result = new ArrayList<String>();
      enumFiles(path, filenameFilter, result);
      for (String s : result)
      {
         try
         {
            new File(s).delete();
         }
         catch (Exception e)
         {
            //
         }
      }
   }
   //endregion

   //region COMPRESSION
   private final static int COMPRESS_BUF_SIZE = 2048;

   /**
    * Returns the absolute path of a new zip holding every .log file in path, plus an optional
    * first entry with additionalLogContent. Any failure deletes the partial archive and is
    * rethrown.
    */
   static final String compressLogFiles(Context context, String deviceUsername, String additionalLogContent, boolean useMediaCard) throws Exception
   {
      // Delete all previous zip files
      clearLogArchives(VSTLogger.path);

      // Delete all previous zip files in local files directory if Media Card is mounted
      String localFilesPath = null;

      if (IOUtils.isMediaCardMounted())
      {
         localFilesPath = context.getFilesDir().getAbsolutePath();
         clearLogArchives(localFilesPath);
      }

      // Determine directory to put zipped logs
      String dir = VSTLogger.path;
      // With useMediaCard the archive goes to the app's files directory, which is chosen only when
      // IOUtils reports a mounted media card; otherwise it throws before anything is written.
      // Without the flag the archive lands in the log directory itself.
      if (useMediaCard)
      {
         if (!TextUtils.isEmpty(localFilesPath))
         {
            dir = localFilesPath;
         }
         else
         {
            throw new IOException("Cannot create public logs archive: no Media Card mounted");
         }
      }

      // Create zipped file
      char[] timestamp = formatCurrentDateTime2();
      // Example: deviceUsername "First_Last" gives "First_Last_Android_yyyyMMddHHmmss.zip" with
      // the 14-digit stamp, and a null or empty name gives "Not_Logged_In_Android_..."; any spaces
      // left by formatFilename become underscores.
      String filename = new StringBuilder(256)
            .append(TextUtils.isEmpty(deviceUsername) ? "Not_Logged_In" : StringUtils.formatFilename(deviceUsername.trim()).replace(" ", "_"))
            .append("_Android_")
            .append(timestamp)
            .append(".zip")
            .toString();
      filename = new File(dir, filename).getAbsolutePath();
      v(TAG, "Compressing to " + filename);
      ZipOutputStream zip = null;
      BufferedInputStream fin = null;
      File file = null;

      try
      {
    	  file = new File(filename);
    	  if(file.exists())
    	  {
    		  file.delete();
    	  }
         zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(filename)));
         //--
         // add additional log data
         if (!TextUtils.isEmpty(additionalLogContent))
         {
            // The extra entry shares the archive's timestamp and is written first.
            String zipEntryName = "VST_Android_" + new String(timestamp) + "_additional.log";
            v(TAG, "Adding: " + zipEntryName);
            zip.putNextEntry(new ZipEntry(zipEntryName));
            byte[] bytes = StringUtils.getUTF8Bytes(additionalLogContent);
            zip.write(bytes, 0, bytes.length);
         }

         byte[] buffer = new byte[COMPRESS_BUF_SIZE];

         // Log files are added oldest first; only .log names match, so the archive itself is never
         // read back into the zip.
         for (String filename1 : enumLogFiles())
         {
            v(TAG, "Adding: " + filename1);
            fin = new BufferedInputStream(new FileInputStream(filename1), COMPRESS_BUF_SIZE);
            // Entry names drop the directory and keep only the part after the last "/".
            zip.putNextEntry(new ZipEntry(filename1.substring(filename1.lastIndexOf("/") + 1)));
            int count;
            while ((count = fin.read(buffer, 0, COMPRESS_BUF_SIZE)) != -1)
            {
               zip.write(buffer, 0, count);
            }
            // fin is nulled after each close so the finally block does not close it again.
            fin.close();
            fin = null;
         }
         // Closing finishes the archive; the finally block closes it again and ignores any error.
         zip.close();
      }
      catch (Exception ex)
      {
         e(TAG, "Compression error", ex);
         // Delete the unfinished zip file
         try
         {
            // Deletes the partial archive so a failed run leaves no truncated zip behind.
            if(file != null)
            {
               if(file.exists())
               {
                  file.delete();
               }
            }
         }
         catch (Exception unused)
         {
            //
         }
         // After cleanup, the original exception propagates to the caller.
         throw ex;
      }
      finally
      {
         if (fin != null)
         {
            try { fin.close(); } catch (Exception unused) {}
         }
         if (zip != null)
         {
            try { zip.close(); } catch (Exception unused) {}
         }
      }

      return filename;
   }
   //endregion
}
