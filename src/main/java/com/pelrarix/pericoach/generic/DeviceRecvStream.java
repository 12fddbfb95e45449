/*
 * Turns the bytes buffered by RecvStream into typed packets and passes each to the PacketHandler
 * given at construction. consumePackets loops over the buffered region and stops when the data is
 * incomplete, corrupt or of an unknown type.
 */
package com.pelrarix.pericoach.generic;

public class DeviceRecvStream extends RecvStream {

    private static final int RECV_BUFSIZE = 1024;
    private final PacketHandler mPacketHandler;

    public DeviceRecvStream(PacketHandler aPacketHandler) {
        super(RECV_BUFSIZE);
        mPacketHandler = aPacketHandler;
    }

    @Override
    protected boolean consumePackets()
    {
        for (;;)
        {
            // Peeks at the bytes from mStreamOffset without consuming them.
            Packet.PeekInfo lInfo = Packet.peekStream(mBuffer, mStreamOffset, mStreamSize);
            if (lInfo == null || lInfo.getResult() == Packet.PeekResult.STREAM_CORRUPT)
                return false;
            if (lInfo.getResult() == Packet.PeekResult.STREAM_INCOMPLETE)
            {
                // With no bytes left unread, the offset goes back to the buffer start.
                if (mStreamSize == 0)
                    mStreamOffset = 0;
                return true;
            }
            Packet lPacket = null;
            // Packet type codes of the received packets
            switch(lInfo.getPacketType())
            {
                case 16:
                    lPacket = new PacketRx_DeviceDetails();
                    break;
                case 32:
                    lPacket = new PacketRx_SensorData();
                    break;
                case 64:
                    lPacket = new PacketRx_AccelData();
                    break;
                case 48:
                    lPacket = new PacketRx_BatteryStatus();
                    break;
                case -96:
                    lPacket = new PacketRx_SetAllVoltage();
                    break;

            }

            // A type code with no matching case ends parsing with false.
            if (lPacket == null)
                return false;

            if (!lPacket.fromStream(mBuffer, mStreamOffset, lInfo.getPacketSize()))
                return false;

            mPacketHandler.handlePacket(lPacket);
            // Moves past the packet just handled, e.g. a 20-byte packet at offset 0 with 50 bytes
            // buffered leaves offset 20 and 30 bytes.
            mStreamOffset += lInfo.getPacketSize();
            mStreamSize -= lInfo.getPacketSize();
        }
    }
}
