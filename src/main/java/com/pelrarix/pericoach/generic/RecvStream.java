package com.pelrarix.pericoach.generic;

/**
 * Buffers the bytes read from a device until whole packets can be taken from them. The unread
 * bytes are mStreamSize bytes from mStreamOffset in mBuffer.
 */
public abstract class RecvStream {

    protected final byte[] mBuffer;
    protected int mStreamOffset = 0;
    protected int mStreamSize = 0;

    protected RecvStream(int bufferSize) {
        mBuffer = new byte[bufferSize];
    }

    /**
     * Appends count bytes and consumes every whole packet. Corrupt data, or more unread data than
     * the buffer holds, is dropped with all that is buffered, and false is returned.
     */
    public final synchronized boolean append(byte[] data, int count) {
        if (mStreamOffset + mStreamSize + count > mBuffer.length) {
            System.arraycopy(mBuffer, mStreamOffset, mBuffer, 0, mStreamSize);
            mStreamOffset = 0;
        }
        boolean ok = mStreamSize + count <= mBuffer.length;
        if (ok) {
            System.arraycopy(data, 0, mBuffer, mStreamOffset + mStreamSize, count);
            mStreamSize += count;
            ok = consumePackets();
        }
        if (!ok) {
            mStreamOffset = 0;
            mStreamSize = 0;
        }
        return ok;
    }

    /**
     * Takes the whole packets from the front of the buffer. False when the data is corrupt.
     */
    protected abstract boolean consumePackets();
}
