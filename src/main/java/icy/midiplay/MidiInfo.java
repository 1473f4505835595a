package icy.midiplay;

import java.io.ByteArrayOutputStream;

public class MidiInfo {
	
	private short midiSpeed = 60;
	/**
	 * Only indices 0-3, 7 and 11 are copied, so bytes 8-10 stay zero: format 0 with one track. The
	 * -1 bytes never reach the output.
	 */
	private static final byte[] MIDI_HEAD = new byte[]{0x4D,0x54,0x68,0x64, 0,0,0,0x06, -1,-1,0,0x01};
	private byte[] midiHead = new byte[12];
	private byte[] trackHead;
	private byte[] ruleInfo;
	private byte[] trackEvent;
	private byte[] trackEnd;
	// the yinse (program number) written into the ruleInfo
	private byte yinse;
	
	public MidiInfo(){
		midiHead[0] = MIDI_HEAD[0];
		midiHead[1] = MIDI_HEAD[1];
		midiHead[2] = MIDI_HEAD[2];
		midiHead[3] = MIDI_HEAD[3];
		midiHead[7] = MIDI_HEAD[7];
		midiHead[11] = MIDI_HEAD[11];
		trackHead = new byte[]{0x4D, 0x54, 0x72, 0x6B};
		// Delta 0, program change on channel 0 to program 1, then delta 0, controller 0x27 set to
		// 0x7F.
		ruleInfo = new byte[]{0x00,(byte) 0xC0,0x01,0x00, (byte) 0xB0,0x27,0x7F};
		// Layout: [0] delta, [1] 0x90 note on, [2] key, [3] velocity 127, [4] delta, [5] 0x90, [6]
		// key, [7] velocity 0, which ends the note.
		trackEvent = new byte[8];
		trackEvent[1] = -112;
		trackEvent[3] = 127;
		trackEvent[5] = -112;
		// End-of-track meta event at delta 0.
		trackEnd = new byte[]{0x00,(byte) 0xff,0x2f,0x00};
	}
	
	/**
	 * 
	 * @description this method is for convert all message into byte, easy for the next step
	 * @return the midi bytes, or null if writing failed
	 * 
	 * */
	public byte[] getByteArray(){
		byte[] ret = null;
		try {
			// use for put the midi total length
			int soundLen = 0;
			// use for save the input bytes
			ByteArrayOutputStream inBuffer = new ByteArrayOutputStream();
			
			// midiHead is ,as you know, has 12 elements,which represents the 
			// MidiHead info.and next you will see the midiheadspeed
			inBuffer.write(midiHead);
			// midiSpeed fills the header's last two bytes (the division), big-endian; 60 gives
			// 0x00, 0x3C.
			int temp = (midiSpeed & 0xff00) >> 8;
			inBuffer.write(temp);
			temp = (midiSpeed & 0xff);
			inBuffer.write(temp);
			
			// write it down.
			inBuffer.write(trackHead);
			
			// next step is for put down the track length ,
			// keep the total length
			soundLen = ruleInfo.length+trackEvent.length+trackEnd.length;
			// Track length, big-endian over four bytes; with the defaults 7 + 8 + 4 = 19 gives 00
			// 00 00 13.
			temp = (soundLen & 0xff000000) >> 24;
			inBuffer.write(temp);
			temp = (soundLen & 0x00ff0000) >> 16;
			inBuffer.write(temp);
			temp = (soundLen & 0xff00) >> 8;
			inBuffer.write(temp);
			temp = soundLen & 0xff;
			inBuffer.write(temp);
			
			// write down the rule info
			inBuffer.write(ruleInfo);
			
			// write down the track event
			inBuffer.write(trackEvent);
			
			// the last one is write down the track end
			inBuffer.write(trackEnd);
			
			// get buffer
			ret = inBuffer.toByteArray();
			inBuffer.close();
		} catch (Exception ex) {
			// On failure ret stays null, so callers must check it.
			ex.printStackTrace();
		}
		return ret;
	}
	
	/**
	 *   
	 * @description this method is for the user,set what is the parameters u wanna.
	 * noteOnDelta and noteOffDelta are the delta times, key is written into both
	 * note events, speed is the midi speed and yinse the program number.
	 *   
	 * */
	public void setTrackEvent(byte noteOnDelta,byte noteOffDelta,byte key,byte speed,byte yinse){
		// fall back to the default event bytes when none are set
		if(trackEvent==null){
			trackEvent = new byte[8];
			trackEvent[1] = -112;
			trackEvent[3] = 127;
			trackEvent[5] = -112;
		}
		
		// Each delta is a single variable-length byte, so both deltas must be 0-127; a set high
		// bit would make the reader take the next byte as part of the delta.
		trackEvent[0] = noteOnDelta;
		trackEvent[4] = noteOffDelta;
		trackEvent[2] = key;
		trackEvent[6] = key;
		// The byte widens with sign extension, so -1 becomes 0xFFFF.
		midiSpeed = speed;
		this.yinse = yinse;
		ruleInfo = new byte[]{0x00,(byte) 0xC0,yinse,0x00, (byte) 0xB0,0x27,0x7F};

	}
	public void setTrackEvent(byte[] events){
		if(events==null){
			events = new byte[8];
			events[1] = -112;
			events[3] = 127;
			events[5] = -112;
		}
		// The array is kept by reference and not length-checked; the track length follows
		// events.length.
		trackEvent = events;
	}
}
