/*
 * Packet of type byte 2 that carries a request timestamp, which buildPayload writes as exactly
 * four bytes.
 */
package com.pelrarix.pericoach.generic;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PacketTx_GetSensorData extends Packet {

	protected int mRequestTimestamp;
	
	public PacketTx_GetSensorData( int requestTimestamp ) {
		super( (byte) 2 );
		mRequestTimestamp = requestTimestamp;
	}
	
	public final int getRequestTimestamp() {
		return mRequestTimestamp;
	}
	
	@Override
	protected byte[] buildPayload() {
		byte[] payload = new byte[4];
		ByteBuffer buf = ByteBuffer.wrap( payload );
		// Little-endian order, so a timestamp of 0x01020304 is written as the bytes 04 03 02 01.
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(mRequestTimestamp);
		
		return payload;
	}
}
