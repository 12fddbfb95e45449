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

	public final PacketRx_SensorData set(int timestamp, short sensor0, short sensor1, short sensor2) {
		mTimestamp = timestamp;
		mSensor0 = sensor0;
		mSensor1 = sensor1;
		mSensor2 = sensor2;
		return this;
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
	protected byte[] buildPayload() {
		ByteBuffer buf = ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(mTimestamp).putShort(mSensor0).putShort(mSensor1).putShort(mSensor2);
		return buf.array();
	}

	@Override
	protected boolean parsePayload(byte[] payloadBytes) {
		if (payloadBytes.length != 10)
			return false;
		ByteBuffer buf = ByteBuffer.wrap(payloadBytes).order(ByteOrder.LITTLE_ENDIAN);
		set(buf.getInt(), buf.getShort(), buf.getShort(), buf.getShort());
		return true;
	}
}
