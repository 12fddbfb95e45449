/*
 * Packet of type byte 6 that holds a sensor index and a voltage, which buildPayload packs into a
 * fixed three-byte payload.
 */
package com.pelrarix.pericoach.generic;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PacketTx_SetSensorVoltage extends Packet {

	private final byte sensorIndex;
	private final short voltage;
	
	public PacketTx_SetSensorVoltage( byte sensorIndex, short voltage ) {
		super( (byte) 6 );
		this.sensorIndex = sensorIndex;
		this.voltage = voltage;
	}
	
	public final byte getSensorIndex() {
		return sensorIndex;
	}
	
	public final short getVoltage() {
		return voltage;
	}
	
	@Override
	protected byte[] buildPayload() {
		// One index byte followed by the short in little-endian order; for example, index 1 with
		// voltage 300 gives 01 2C 01.
		byte[] payload = new byte[3];
		ByteBuffer buf = ByteBuffer.wrap( payload );
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.put( sensorIndex );
		buf.putShort( voltage );
		
		return payload;
	}

}
