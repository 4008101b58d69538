/*
 * Converts between playback positions in milliseconds, display strings such as 1:5:09 or 5:09, and
 * progress values from 0 to 100.
 */
package com.telderio.messagecenter;

public class Utilities {
	
	public Utilities(){

    }
	public String milliSecondsToTimer(long milliSeconds){
        String finalTimerString = "";
        String secondsString = "";
 
        //Convert total duration into time
           int hours = (int)( milliSeconds / (1000*60*60));
           // Example: 3909000 ms gives 1 hour, and the 309000 ms left gives 5 minutes and 9
           // seconds, so 1:5:09; hours and minutes are not padded.
           int minutes = (int)(milliSeconds % (1000*60*60)) / (1000*60);
           int seconds = (int) ((milliSeconds % (1000*60*60)) % (1000*60) / 1000);
           // Add hours if there
           if(hours > 0){
               finalTimerString = hours + ":";
           }
 
           // Prepending 0 to seconds if it is one digit
           if(seconds < 10){ 
               secondsString = "0" + seconds;
           }else{
               secondsString = "" + seconds;}
 
           finalTimerString = finalTimerString + minutes + ":" + secondsString;
 
        // return timer string
        return finalTimerString;
    }
    
    public int getProgressPercentage(long currentDuration, long totalDuration){
       Double percentage = (double) 0;
 
       // Both durations are cut to whole seconds first, so 1999 of 4000 ms counts as 1 of 4 s and
       // gives 25.
       long currentSeconds = (int) (currentDuration / 1000);
       long totalSeconds = (int) (totalDuration / 1000);
 
       // calculating percentage
       percentage =(((double)currentSeconds)/totalSeconds)*100;
 
       // return percentage
       return percentage.intValue();
    }
    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        totalDuration = totalDuration / 1000;
        // Example: progress 50 of 245500 ms uses 245 s, giving 122 s, returned as 122000 ms.
        currentDuration = (int) ((((double)progress) / 100) * totalDuration);
 
        // return current duration in milliseconds
        return currentDuration * 1000;
    }
}
