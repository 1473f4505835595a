/*
 * Builds a one-track, one-note MIDI file in memory. The constructor fills fixed byte blocks,
 * setNote patches the delta times, key, division and program into them, and toByteArray joins the
 * blocks with the division and track length inserted. Each setNote call changes what the next
 * toByteArray returns.
 */
package icy.shakeshake.midi;

import java.io.ByteArrayOutputStream;

public class MidiWriter {
    // template of the MIDI "MThd" header chunk
    private static final byte[] HEADER = {
            0x4D, 0x54, 0x68, 0x64, 0x00, 0x00, 0x00, 0x06, (byte) 0xFF, (byte) 0xFF, 0x00, 0x01,
    };
    private byte program;
    private short division = 60;
    private byte[] header;
    private byte[] trackHeader;
    private byte[] programChange;
    private byte[] noteEvents;
    private byte[] trackEnd;

    public MidiWriter() {
        header = new byte[12];
        System.arraycopy(HEADER, 0, header, 0, 4);
        System.arraycopy(HEADER, 7, header, 7, 1);
        System.arraycopy(HEADER, 11, header, 11, 1);

        trackHeader = new byte[]{0x4D, 0x54, 0x72, 0x6B};

        programChange = new byte[]{0x00, (byte) 0xC0, 0x01, 0x00, (byte) 0xB0, 0x27, 0x7F};

        // Layout: delta, 0x90 note-on on channel 0, key, velocity 127, delta, 0x90, key, velocity
        // 0 (index 7 is left zero), which MIDI treats as the note-off.
        noteEvents = new byte[8];
        noteEvents[1] = (byte) 0x90;
        noteEvents[3] = (byte) 0x7F;
        noteEvents[5] = (byte) 0x90;

        trackEnd = new byte[]{0x00, (byte) 0xFF, 0x2F, 0x00};
    }

    /**
     * Each delta is written as a single byte, which is a complete MIDI variable-length value only
     * for 0–127. The division byte is sign-extended when it is stored into the short.
     */
    public void setNote(byte noteOnDelta, byte noteOffDelta, byte key, byte division, byte program) {
        if (noteEvents == null) {
            noteEvents = new byte[8];
            noteEvents[1] = (byte) 0x90;
            noteEvents[3] = (byte) 0x7F;
            noteEvents[5] = (byte) 0x90;
        }
        noteEvents[0] = noteOnDelta;
        noteEvents[4] = noteOffDelta;
        noteEvents[2] = key;
        noteEvents[6] = key;

        // toByteArray writes the division right after the 12 header bytes.
        this.division = division;
        this.program = program;
        //修改乐器种类
        this.programChange = new byte[]{0x00, (byte) 0xC0, this.program, 0x00, (byte) 0xB0, 0x27, 0x7F};
    }

    public byte[] toByteArray() {
        byte[] array = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(header);
            out.write((division & 0xFF00) >> 8);
            out.write((division & 0xFF));
            out.write(trackHeader);

            // The track length is 7 + 8 + 4 = 19 bytes, written big-endian as 00 00 00 13.
            int trackLen = programChange.length + noteEvents.length + trackEnd.length;
            out.write((trackLen & 0xFF000000) >> 24);
            out.write((trackLen & 0xFF0000) >> 16);
            out.write((trackLen & 0xFF00) >> 8);
            out.write((trackLen & 0xFF));

            out.write(programChange);
            out.write(noteEvents);
            out.write(trackEnd);

            array = out.toByteArray();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return array;
    }

}
