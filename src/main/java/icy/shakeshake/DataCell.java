package icy.shakeshake;

/**
 * One sensor sample: the three axis values and the time it was taken, in milliseconds.
 */
public class DataCell {
    public final float x;
    public final float y;
    public final float z;
    public final long time;

    public DataCell(float x, float y, float z, long time) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.time = time;
    }
}
