package com.pelrarix.pericoach.generic;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reply 16, to PacketTx_GetDeviceDetails. Payload: firmware version as a little-endian int packed
 * major.minor.patch.build (one byte each, major highest), then the serial number and then the
 * model, each as one length byte followed by that many ASCII bytes.
 */
public class PacketRx_DeviceDetails extends Packet {

	private int mFirmwareVersion;
	private String mSerialNumber;
	private String mModel;

	public PacketRx_DeviceDetails() {
		super((byte) 16);
	}

	public final int getFirmwareVersion() {
		return mFirmwareVersion;
	}

	public final String getSerialNumber() {
		return mSerialNumber;
	}

	public final String getModel() {
		return mModel;
	}

	@Override
	protected boolean parsePayload(byte[] payloadBytes) {
		try {
			ByteBuffer buf = ByteBuffer.wrap(payloadBytes).order(ByteOrder.LITTLE_ENDIAN);
			mFirmwareVersion = buf.getInt();
			mSerialNumber = readString(buf);
			mModel = readString(buf);
			return !buf.hasRemaining();
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static String readString(ByteBuffer buf) {
		byte[] text = new byte[buf.get()];
		buf.get(text);
		return new String(text, StandardCharsets.US_ASCII);
	}
}
