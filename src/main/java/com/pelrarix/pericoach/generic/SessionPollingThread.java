package com.pelrarix.pericoach.generic;

/**
 * Asks the device for a sensor reading every period, stamped with the ms since the start time; a
 * V3 device is asked for its accel data with each reading. Runs until cancelled.
 */
public class SessionPollingThread extends Thread {

	private final Device mDevice;
	private final long mStartTimeMS;
	private final int mPeriodMS;
	private volatile boolean mCancelled = false;

	public SessionPollingThread(Device device, long startTimeMS, int periodMS) {
		super("SessionPolling");
		mDevice = device;
		mStartTimeMS = startTimeMS;
		mPeriodMS = periodMS;
		setDaemon(true);
	}

	@Override
	public void run() {
		long next = System.currentTimeMillis();
		while (!mCancelled) {
			int offsetMS = (int) (System.currentTimeMillis() - mStartTimeMS);
			if (mDevice.isV3Device())
				mDevice.sendPacket(new PacketTx_GetAccelData(offsetMS));
			mDevice.sendPacket(new PacketTx_GetSensorData(offsetMS));
			next += mPeriodMS;
			long wait = next - System.currentTimeMillis();
			try {
				if (wait > 0)
					Thread.sleep(wait);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public final void cancel() {
		mCancelled = true;
		interrupt();
	}
}
