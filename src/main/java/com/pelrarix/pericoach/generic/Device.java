/*
 * Holds the transport-independent part of a device link. connect asks the subclass to open the
 * link, then starts a daemon reader thread that feeds incoming bytes to a DeviceRecvStream. Whole
 * packets from that stream go to dispatchPacket, which passes each reply type to a callback:
 * readings go to the active session, details and battery levels go into the shared Information and
 * its observer, and voltage replies go to the pending voltage listener. Outgoing requests pass
 * through sendPacket, which writes only while mConnected is true. disconnect clears that flag
 * first, so a reader that then ends does not report a lost link.
 */
package com.pelrarix.pericoach.generic;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A training device: subclasses open the link and give its streams. Requests go out as TX packets;
 * while connected, one reader thread feeds the replies to a DeviceRecvStream, whose packets land in
 * the on... callbacks. Sensor readings go to the active SessionRunner.
 */
public abstract class Device {

	public interface IVoltageListener {
		void onVoltageResult(boolean success);
	}

	/**
	 * What the device last reported of itself. The firmware version is packed major.minor.patch.build,
	 * one byte each, major highest.
	 */
	public static class Information {
		public String mSerialNumber;
		public String mModel;
		public int mFirmwareVersion;
		public short mBatteryPercent;
	}

	private final Information mInformation = new Information();
	private final DeviceRecvStream mRecvStream = new DeviceRecvStream(new PacketHandler() {
		@Override
		protected void handlePacket(Packet packet) {
			dispatchPacket(packet);
		}
	});
	private DeviceInfoObserver mInfoObserver = null;
	/**
	 * Set by sendSetAllVoltage before its packet goes out and cleared by the first SetAllVoltage
	 * reply, so each listener hears at most one result; a second request before that reply
	 * replaces the first listener.
	 */
	private IVoltageListener mVoltageListener = null;
	// Sensor readings carry the newest accel reply; zeros stand for "no accel data yet".
	private Accel mLastAccel = new Accel(0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
	/**
	 * Volatile because the reader and polling threads read it without taking this object's lock.
	 */
	private volatile boolean mConnected = false;
	private Thread mReaderThread = null;

	protected abstract boolean connectSpecific();
	protected abstract void disconnectSpecific();
	protected abstract InputStream getInputStream();
	protected abstract OutputStream getOutputStream();
	protected abstract void onConnectionLost();

	protected String getDeviceId() {
		return mInformation.mSerialNumber;
	}

	public final synchronized boolean connect() {
		if (mConnected)
			return true;
		if (!connectSpecific())
			return false;
		// Set before the reader starts, so a link that drops at once still reaches
		// onConnectionLost at the end of readLoop.
		mConnected = true;
		final InputStream in = getInputStream();
		if (in != null) {
			mReaderThread = new Thread("DeviceReader") {
				@Override
				public void run() {
					readLoop(in);
				}
			};
			// A daemon reader does not keep the process alive if the stream never ends.
			mReaderThread.setDaemon(true);
			mReaderThread.start();
		}
		return true;
	}

	public final synchronized void disconnect() {
		mConnected = false;
		disconnectSpecific();
		// After this, the ending reader fails the identity check in readLoop, so a wanted
		// disconnect never calls onConnectionLost; a reconnect's new thread has the same effect on
		// an old reader.
		mReaderThread = null;
	}

	public final boolean isConnected() {
		return mConnected;
	}

	private void readLoop(InputStream in) {
		byte[] chunk = new byte[256];
		try {
			int count;
			// A read of -1 at end of stream, or of 0, ends the loop just as an IOException does.
			while ((count = in.read(chunk)) > 0) {
				if (!mRecvStream.append(chunk, count))
					Log.w("Analytica", "Dropped corrupt data from " + getDeviceId());
			}
		} catch (IOException e) {
			Log.d("Analytica", "Device read ended: " + e.getMessage());
		}
		// Only a link that ends while still wanted counts as lost.
		if (mConnected && Thread.currentThread() == mReaderThread)
			onConnectionLost();
	}

	protected boolean sendPacket(Packet packet) {
		OutputStream out = mConnected ? getOutputStream() : null;
		if (out == null)
			return false;
		try {
			// Writes are serialised on the stream so that packets from the polling thread and
			// other callers never interleave their bytes.
			synchronized (out) {
				out.write(packet.toStream());
				out.flush();
			}
			return true;
		} catch (IOException e) {
			Log.e("Analytica", "Error sending packet " + packet.getPacketType() + ": " + e.getMessage());
			return false;
		}
	}

	public final boolean sendGetDeviceDetails() {
		return sendPacket(new PacketTx_GetDeviceDetails());
	}

	public final boolean sendGetBatteryStatus() {
		return sendPacket(new PacketTx_GetBatteryStatus());
	}

	public final boolean sendSetSensorVoltage(int sensorIndex, short voltage) {
		return sendPacket(new PacketTx_SetSensorVoltage((byte) sensorIndex, voltage));
	}

	public final boolean sendSetAllVoltage(short[] voltages, IVoltageListener listener) {
		mVoltageListener = listener;
		return sendPacket(new PacketTx_SetAllVoltage(voltages));
	}

	public final Information getInformation() {
		return mInformation;
	}

	public final void setDeviceInfoObserver(DeviceInfoObserver observer) {
		mInfoObserver = observer;
	}

	public final boolean isV3Device() {
		return isV3Device(mInformation.mFirmwareVersion, mInformation.mModel);
	}

	/**
	 * V3 devices run firmware 3 or later; the model does not enter the rule.
	 */
	public static boolean isV3Device(int firmwareVersion, String model) {
		// The unsigned shift leaves only the major byte, 0 to 255; for example, 0x03020100 gives
		// 3, so the device counts as V3.
		return (firmwareVersion >>> 24) >= 3;
	}

	/**
	 * From firmware 2 on, the sensor voltages can be set.
	 */
	public final boolean isVariableVoltageDevice() {
		return (mInformation.mFirmwareVersion >>> 24) >= 2;
	}

	private void dispatchPacket(Packet packet) {
		if (packet instanceof PacketRx_SensorData) {
			PacketRx_SensorData data = (PacketRx_SensorData) packet;
			// A V3 reading is paired with the newest accel reply; other devices always pass the
			// all-zero Accel.
			onSensorData(data.getTimestamp(), data.getSensor0(), data.getSensor1(), data.getSensor2(), mLastAccel);
		} else if (packet instanceof PacketRx_AccelData) {
			mLastAccel = ((PacketRx_AccelData) packet).getAccel();
		} else if (packet instanceof PacketRx_DeviceDetails) {
			PacketRx_DeviceDetails details = (PacketRx_DeviceDetails) packet;
			onDeviceDetails(details.getSerialNumber(), details.getModel(), details.getFirmwareVersion());
		} else if (packet instanceof PacketRx_BatteryStatus) {
			onBatteryStatus(((PacketRx_BatteryStatus) packet).getBatteryPercent());
		} else if (packet instanceof PacketRx_SetAllVoltage) {
			IVoltageListener listener = mVoltageListener;
			// The listener is cleared before it is called, so a repeated reply reaches no
			// listener.
			mVoltageListener = null;
			if (listener != null)
				listener.onVoltageResult(!((PacketRx_SetAllVoltage) packet).VoltageFailed());
		}
	}

	protected void onSensorData(int timestampMS, short sensor0, short sensor1, short sensor2, Accel accel) {
		SessionRunner runner = SessionRunner.getActiveSession();
		// Readings that arrive while no session is active are dropped.
		if (runner != null)
			runner.onSample(timestampMS, sensor0, sensor1, sensor2, accel);
	}

	protected void onDeviceDetails(String serialNumber, String model, int firmwareVersion) {
		mInformation.mSerialNumber = serialNumber;
		mInformation.mModel = model;
		mInformation.mFirmwareVersion = firmwareVersion;
		notifyInfoObserver();
	}

	protected void onBatteryStatus(short batteryPercent) {
		mInformation.mBatteryPercent = batteryPercent;
		notifyInfoObserver();
	}

	private void notifyInfoObserver() {
		DeviceInfoObserver observer = mInfoObserver;
		// The observer receives the live Information object, which later replies keep changing.
		if (observer != null)
			observer.onInfoChange(mInformation);
	}
}
