/*
 * Checks that MidiWriter and MidiInfo each serialize a one-note Standard MIDI File byte for byte.
 * Each is checked with its defaults and again after the note is set.
 */
package icy.shakeshake.midi;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import icy.midiplay.MidiInfo;

public class MidiWriterTest {
    /** Format 0, one track, the given division; program change, note on, note off, end of track. */
    static byte[] oneNoteFile(int division, int program, int delta1, int delta2, int key) {
        // Track length 19 is the events' 3 + 4 + 4 + 4 bytes plus the 4-byte end of track. Each
        // delta is a single byte, a valid variable-length quantity only below 128. The note off is
        // a note on with velocity 0.
        return new byte[]{
                'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, (byte) (division >> 8), (byte) division,
                'M', 'T', 'r', 'k', 0, 0, 0, 19,
                0, (byte) 0xC0, (byte) program, 0, (byte) 0xB0, 0x27, 0x7F,
                (byte) delta1, (byte) 0x90, (byte) key, 0x7F, (byte) delta2, (byte) 0x90, (byte) key, 0,
                0, (byte) 0xFF, 0x2F, 0};
    }

    @Test
    public void midiWriterBuildsOneNoteFile() {
        MidiWriter writer = new MidiWriter();
        assertArrayEquals(oneNoteFile(60, 1, 0, 0, 0), writer.toByteArray());
        // The argument order is delta before the note, delta to its release, key, division, then
        // program, as the expected file shows.
        writer.setNote((byte) 0, (byte) 96, (byte) 64, (byte) 30, (byte) 2);
        assertArrayEquals(oneNoteFile(30, 2, 0, 96, 64), writer.toByteArray());
    }

    @Test
    public void midiInfoBuildsOneNoteFile() {
        MidiInfo info = new MidiInfo();
        assertArrayEquals(oneNoteFile(60, 1, 0, 0, 0), info.getByteArray());
        info.setTrackEvent((byte) 5, (byte) 120, (byte) 72, (byte) 96, (byte) 9);
        assertArrayEquals(oneNoteFile(96, 9, 5, 120, 72), info.getByteArray());
        // Null resets both deltas and the key to 0 but keeps division 96 and program 9.
        info.setTrackEvent(null);
        assertArrayEquals(oneNoteFile(96, 9, 0, 0, 0), info.getByteArray());
    }
}
