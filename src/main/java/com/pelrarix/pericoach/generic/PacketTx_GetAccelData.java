package com.pelrarix.pericoach.generic;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Packet asking the device to send the Accel data recorded
 * at or after the given local timestamp.
 *
 */
public class PacketTx_GetAccelData extends Packet {

	protected int mRequestTimestamp;
	
	public PacketTx_GetAccelData( int requestTimestamp ) {
		super( (byte) 4 );
		mRequestTimestamp = requestTimestamp;
	}
	
	public final int getRequestTimestamp() {
		return mRequestTimestamp;
	}
	
	@Override
	protected byte[] buildPayload() {
		// Four little-endian timestamp bytes and then one scale byte; the array must stay five
		// bytes long or the last put() overflows.
		byte[] payload = new byte[5];
		ByteBuffer buf = ByteBuffer.wrap( payload );
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(mRequestTimestamp);
		
		// Scale byte is always 2
		byte scale = (byte) 2;
		
		buf.put(scale);
		
		return payload;
	}
}
