/*
 * Packet subclass that passes type byte 1 to Packet, with no payload override.
 */
package com.pelrarix.pericoach.generic;

public class PacketTx_GetDeviceDetails extends Packet {

	public PacketTx_GetDeviceDetails() {
		super( (byte) 1 );
	}
}
