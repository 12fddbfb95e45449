package com.pelrarix.pericoach.generic;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reply 32, to PacketTx_GetSensorData. Payload (10 bytes, little-endian): the request's timestamp
 * as an int, then the raw readings of sensors 0, 1 and 2 as shorts.
 */
public class PacketRx_SensorData extends Packet {

	private int mTimestamp;
	private short mSensor0;
	private short mSensor1;
	private short mSensor2;

	public PacketRx_SensorData() {
		super((byte) 32);
	}

	public final int getTimestamp() {
		return mTimestamp;
	}

	public final short getSensor0() {
		return mSensor0;
	}

	public final short getSensor1() {
		return mSensor1;
	}

	public final short getSensor2() {
		return mSensor2;
	}

	@Override
	protected boolean parsePayload(byte[] payloadBytes) {
		if (payloadBytes.length != 10)
			return false;
		ByteBuffer buf = ByteBuffer.wrap(payloadBytes).order(ByteOrder.LITTLE_ENDIAN);
		mTimestamp = buf.getInt();
		mSensor0 = buf.getShort();
		mSensor1 = buf.getShort();
		mSensor2 = buf.getShort();
		return true;
	}
}
