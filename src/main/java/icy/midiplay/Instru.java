/*
 * Plays MIDI files kept in the app's private files directory through a MyPlayer: play(noteIndex)
 * starts mid<noteIndex>.mid, and the Handler starts mid.mid on a fresh MyPlayer whenever any
 * message reaches it. The constructor fills notePool with the names mid0.mid to mid19.mid.
 */
package icy.midiplay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class Instru {

	private Context context;
	private String[] selectName = { "L", "M", "H" };
	private byte[][] yinjie = { { 48, 50, 52, 53, 55, 57, 59 },
			{ 60, 62, 64, 65, 67, 69, 71 }, { 72, 74, 76, 77, 79, 81, 83 } };
	private byte[][] yinjieMid = { { 49, 51, 0, 54, 56, 58 },
			{ 61, 63, 0, 66, 68, 70 }, { 73, 75, 0, 78, 80, 82 } };
	private MyPlayer player;
	private int midIndex = 4;
	private String[] notePool;
	private int selectIndex = 1; // 0,1,2,分别是L,M,H
	private int poolLength = 20;
	private int curWIndex = 0,curRIndex = 0;
	private MidiInfo curMidiInfo;
	
	

	public Instru(Context context) {
		this.context = context;
		// init notepool
		notePool = new String[poolLength];
		for (int i = 0; i < poolLength; i++) {
			notePool[i] = "mid" + i + ".mid";
		}
		player = new MyPlayer();
	}

	 public void play(int noteIndex){
	        String pathPlay;
	        // Only a path is built here; if the file does not exist, MyPlayer logs the failure and
	        // releases its player.
	        pathPlay = context.getFileStreamPath("mid"+noteIndex+".mid").toString();
	        player.startPlayer(pathPlay);
	 }
	 
	 private boolean flag;
	    // Plays mid.mid with a new player whenever a message arrives
	    final Handler handler = new Handler(){
	         public void handleMessage(Message msg) {
	            String pathPlay;
	            pathPlay = context.getFileStreamPath("mid.mid").toString();
	            // Replacing the player lets each message start a play even while the previous
	            // instance still has isPlaying set.
	            player = new MyPlayer();
	            player.startPlayer(pathPlay);
	        }
	    };
}
