/*
 * A received packet whose payload is a single status byte. parsePayload succeeds only when that
 * byte is 121. VoltageFailed compares the stored status with its initial value of 31, so it
 * reports failure until a one-byte payload changes that value.
 */
package com.pelrarix.pericoach.generic;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PacketRx_SetAllVoltage extends Packet
{
    public PacketRx_SetAllVoltage() {
        super((byte)-96);
        mVoltageStatus = 31;
    }

    public final boolean VoltageFailed() {
        return mVoltageStatus == 31;
    }

    @Override
    protected boolean parsePayload(byte[] payloadBytes) // true only for a single-byte payload reporting success
    {
        boolean status = false;

        if ((payloadBytes != null) && (payloadBytes.length == 1))
        {
            ByteBuffer byteBuffer = ByteBuffer.wrap(payloadBytes);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mVoltageStatus = byteBuffer.get();

            if (mVoltageStatus == 121) {
                status = true;
            } else
                status = false;
        }

        return status;
    }
    private short mVoltageStatus;

}
