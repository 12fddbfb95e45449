package com.pelrarix.pericoach.generic;

/**
 * Reply 48, to PacketTx_GetBatteryStatus. Payload (1 byte): the battery level in percent, 0 to
 * 100.
 */
public class PacketRx_BatteryStatus extends Packet {

	private short mBatteryPercent;

	public PacketRx_BatteryStatus() {
		super((byte) 48);
	}

	public final short getBatteryPercent() {
		return mBatteryPercent;
	}

	@Override
	protected boolean parsePayload(byte[] payloadBytes) {
		if (payloadBytes.length != 1)
			return false;
		mBatteryPercent = (short) (payloadBytes[0] & 0xff);
		return true;
	}
}
