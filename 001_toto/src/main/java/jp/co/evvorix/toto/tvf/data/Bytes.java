/*
 * Describes the slice [begin, end) of a shared byte array without copying it. split and get take
 * offsets relative to begin; only toByteArray makes a copy.
 */
package jp.co.evvorix.toto.tvf.data;

public class Bytes {
    public final byte[] original;
    public final int begin;
    public final int end;
    public final int length;

    public Bytes(byte[] data) { this(data, 0, data.length); }

    /**
     * end defaults to the array length, so new Bytes(data, 2) on a 10-byte array has length 8.
     */
    public Bytes(byte[] data, int begin) { this(data, begin, data.length); }

    public Bytes(byte[] data, int begin, int end) {
        original = data;
        this.begin = begin;
        this.end = end;
        length = end - begin;
    }

    public Bytes split(int from, int to){ return new Bytes(original, begin + from, begin + to); }

    public byte get(int i){ return original[begin + i]; }

    public void copyTo(int srcPos, byte[] dest, int destPos, int length){
        System.arraycopy(original, begin + srcPos, dest, destPos, length);
    }

    public byte[] toByteArray() {
        byte[] bytes = new byte[length];
        System.arraycopy(original, begin, bytes, 0, length);
        return bytes;

    }
}
