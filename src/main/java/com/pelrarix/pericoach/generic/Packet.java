/*
 * Frames typed packets as a 0x01 prefix, then the type, the payload length, the payload, a
 * little-endian CRC-16 and a 0x1A suffix. Subclasses fix the type in their constructor and supply
 * or consume the payload through buildPayload and parsePayload. On receive, peekStream checks the
 * header of the buffered bytes and reports whether a whole packet is present and how large it is.
 * fromStream then decodes a buffer that holds exactly that packet, checking the type, length, CRC
 * and suffix.
 */
package com.pelrarix.pericoach.generic;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Packet
{
    public enum PeekResult
    {
        STREAM_CORRUPT,
        STREAM_INCOMPLETE,
        STREAM_COMPLETE,
    }

    public static class PeekInfo {
        public PeekInfo(PeekResult result, byte packetType, short packetSize) {
            mResult = result;
            mPacketType = packetType;
            mPacketSize = packetSize;
        }
        public final PeekResult getResult() {return mResult;}
        public final byte getPacketType() {return mPacketType;}
        public final short getPacketSize() {return mPacketSize;}

        private final PeekResult mResult;
        private final byte mPacketType;
        private final short mPacketSize;
    }
    protected Packet(byte packetType) {mPacketType = packetType;}

    public final byte getPacketType() {return mPacketType;}

    public final byte[] toStream()
    {
        byte[] payload = buildPayload();
        // The frame is 6 bytes plus the payload, so a 4-byte payload gives a 10-byte packet.
        // peekStream accepts length bytes only up to 127.
        short packetSize = (short)(FRAME_SIZE + (payload != null ? payload.length : 0));

        byte[] buf = new byte[packetSize];

        ByteBuffer byteBuffer = ByteBuffer.wrap(buf);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        // '\x01<type><len><payload><crc16>\x1a'
        byteBuffer.put(MAGIC_PREFIX);
        byteBuffer.put(mPacketType);
        if (payload != null && payload.length != 0)
        {
            byteBuffer.put((byte)payload.length);
            byteBuffer.put(payload);
        }
        else
            byteBuffer.put((byte)0);

        // The CRC covers the prefix, type, length and payload written so far.
        short crc = crc16CCITT(buf, 0, byteBuffer.position());
        byteBuffer.putShort(crc);
        byteBuffer.put(MAGIC_SUFFIX);

        return buf;
    }

    public static PeekInfo peekStream(byte []buf, int offset, int count)
    {
        byte packetType = 0;
        short packetSize = 0;
        PeekResult result = PeekResult.STREAM_INCOMPLETE;

        // With a null buffer or fewer than 6 bytes, the result is incomplete with type and size 0.
        if (buf != null && count >= FRAME_SIZE) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(buf, offset, count);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

            byte magicPrefix = byteBuffer.get();
            if (magicPrefix == MAGIC_PREFIX)
            {
                packetType = byteBuffer.get();

                // get() returns a signed byte, so length bytes from 0x80 upward come out negative
                // and mark the stream as corrupt.
                short payloadSize = byteBuffer.get();
                if (payloadSize >= 0)
                {
                    // payload size is a signed byte, so the packet size needs a short
                    packetSize = (short)(FRAME_SIZE + payloadSize);
                    // Example: a declared length of 4 needs 10 bytes. With 8 bytes buffered the
                    // result is incomplete; with 10 or more it is complete.
                    if (count >= packetSize)
                        result = PeekResult.STREAM_COMPLETE;
                    else
                        result = PeekResult.STREAM_INCOMPLETE;
                }
                else {
                    packetType = 0;
                    result = PeekResult.STREAM_CORRUPT;
                }
            }
            else
                result = PeekResult.STREAM_CORRUPT;
        }

        return new PeekInfo(result, packetType, packetSize);
    }

    /**
     * Succeeds only when count is exactly the frame size plus the declared payload length, which
     * matches the size peekStream reports. If parsePayload fails, the CRC check is skipped and
     * false is returned, although the subclass may already have stored fields.
     */
    public final boolean fromStream(byte []buf, int offset, int count)
    {
        boolean status = true;

        if (count >= FRAME_SIZE)
        {
            ByteBuffer byteBuffer = ByteBuffer.wrap(buf, offset, count);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

            // '\x01<type><len><payload><crc16>\x1a'
            byte magicPrefix = byteBuffer.get();
            if (magicPrefix == MAGIC_PREFIX)
            {
                byte packetType = byteBuffer.get();
                if (packetType == mPacketType)
                {
                    int payloadSize = byteBuffer.get();
                    if (count == (FRAME_SIZE + payloadSize))
                    {
                        if (payloadSize > 0)
                        {
                            byte []payloadBytes = new byte[payloadSize];
                            byteBuffer.get(payloadBytes, 0, payloadSize);

                            status = parsePayload(payloadBytes);
                        }

                        if (status)
                        {
                            int position = byteBuffer.position();
                            // The buffer position is absolute within buf, so position - offset is
                            // the number of bytes the CRC covers.
                            short crcExpected = crc16CCITT(buf, offset, position - offset);
                            short crcActual = byteBuffer.getShort();
                            if (crcExpected == crcActual)
                            {
                                byte magicSuffix = byteBuffer.get();
                                if (magicSuffix == MAGIC_SUFFIX)
                                    status = true;
                                else
                                    status = false;
                            }
                            else
                                status = false;
                        }
                    }
                    else
                        status = false;
                }
                else
                    status = false;
            }
            else
                status = false;
        }
        else
            status = false;

        return status;
    }

    /**
     * Bitwise CRC-16, most significant bit first, with polynomial 0x1021, initial value 0xFFFF and
     * no final XOR. Bits shifted above bit 15 are masked off at the end.
     */
    private static short crc16CCITT(byte []buf, int offset, int length) {
        int crc = 0xFFFF;
        int polynomial = 0x1021;
        int crcBit, dataBit;

        for (int i = 0; i < length; ++i) {
            byte b = buf[offset + i];
            for (int j = 0; j < 8; ++j) {
                crcBit = (crc >> 15) & 1;
                dataBit = (b >> 7 - j) & 1;
                crc <<= 1;
                if ((crcBit ^ dataBit) == 1)
                    crc ^= polynomial;
            }
        }
        crc &= 0xFFFF;

        return (short)crc;
    }

    // overridden by subclasses that carry a payload
    protected byte[] buildPayload() {return null;}
    protected boolean parsePayload(byte[] payloadBytes) {return true;}

    private byte mPacketType;

    private static final byte MAGIC_PREFIX = (byte)1; // 0x01
    private static final byte MAGIC_SUFFIX = (byte)26; // 0x1A
    private static final int FRAME_SIZE = 6; // 1 prefix + 1 packetType + 1 payloadSize + 2 crc + 1 suffix = 6 bytes
}
