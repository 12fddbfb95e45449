/*
 * Packet subclass that passes type byte 3 to Packet, with no payload override.
 */
package com.pelrarix.pericoach.generic;

public class PacketTx_GetBatteryStatus extends Packet {
	
	public PacketTx_GetBatteryStatus() {
		super((byte) 3);
	}
}
