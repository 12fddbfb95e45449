package com.pelrarix.pericoach.generic;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Command byte 10: sets the voltages of all three sensors at once. Payload: the three voltages as
 * little-endian shorts. The device answers with PacketRx_SetAllVoltage (-96, that is 0xA0).
 */
public class PacketTx_SetAllVoltage extends Packet {

	private final short[] voltages;

	public PacketTx_SetAllVoltage(short[] voltages) {
		super((byte) 10);
		this.voltages = voltages;
	}

	@Override
	protected byte[] buildPayload() {
		ByteBuffer buf = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN);
		buf.putShort(voltages[0]).putShort(voltages[1]).putShort(voltages[2]);
		return buf.array();
	}
}
