package com.pelrarix.pericoach.generic;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reply 64, to PacketTx_GetAccelData. Payload (24 bytes, little-endian): the request's timestamp
 * as an int, then ten shorts in Accel's order: accel x/y/z, gyro x/y/z, quaternion w/x/y/z.
 */
public class PacketRx_AccelData extends Packet {

	private Accel mAccel;

	public PacketRx_AccelData() {
		super((byte) 64);
	}

	public final Accel getAccel() {
		return mAccel;
	}

	@Override
	protected boolean parsePayload(byte[] payloadBytes) {
		if (payloadBytes.length != 24)
			return false;
		ByteBuffer buf = ByteBuffer.wrap(payloadBytes).order(ByteOrder.LITTLE_ENDIAN);
		buf.getInt(); // the request's timestamp; the sensor reading carries its own
		mAccel = new Accel(buf.getShort(), buf.getShort(), buf.getShort(), buf.getShort(), buf.getShort(),
				buf.getShort(), buf.getShort(), buf.getShort(), buf.getShort(), buf.getShort());
		return true;
	}
}
