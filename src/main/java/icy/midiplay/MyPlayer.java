/*
 * Plays one file at a time through an Android MediaPlayer: startPlayer creates, prepares and
 * starts a player only while isPlaying is false, and the completion listener clears the flag and
 * releases that player.
 */
package icy.midiplay;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class MyPlayer {

	private MediaPlayer mp;
	public boolean isPlaying=false;
	
	public void run(){
		
	}
	
	
	
	private MediaPlayer.OnCompletionListener completionListener =new MediaPlayer.OnCompletionListener(){
		public void onCompletion(MediaPlayer mp) {
			// 由isPlaying判断是否还在播放
			isPlaying =false;
			mp.release();
			
		}
		
	};
	
	 public void startPlayer(String path) {
		    Log.d("ICY", "in play start"+isPlaying);  
		    // A call made while a file is playing is dropped, not queued.
		    if (!isPlaying) {  
		        try {  
		        	Log.d("ICY", "in play ====1");   	
		            mp = new MediaPlayer();
		            mp.setDataSource(path);
					mp.prepare();
					mp.start();
					Log.d("ICY", "in play ====2"); 
		            
		            // 当MediaPlayer播放完成后会调用回调
		            mp.setOnCompletionListener(completionListener);
					// The flag is set only after start succeeds, so a failed start leaves it false
					// for the next call.
					isPlaying = true; 
		     
		         } catch (IOException e) {  
		            Log.d("ICY", "in play"+e.toString());  
		            mp.release();
		         }
		         catch (Exception e) {  
		             Log.d("ICY", "the ex in play "+e.toString()); 
		             mp.release();
		          }
		     }  
	 }  
	 public void stopPlayer() {  
	 }  
	  
}
