package com.pelrarix.pericoach.android;

import android.os.Environment;
import android.util.Log;

import com.pelrarix.pericoach.generic.Accel;
import com.pelrarix.pericoach.generic.Device;
import com.pelrarix.pericoach.generic.Packet;
import com.pelrarix.pericoach.generic.PacketTx_GetSensorData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Implements a stub device that replays sensor data instead of fetching
 * it from a real device.
 */
public class ReplayDevice extends Device
{
	private ByteArrayOutputStream mOutStream = null;
	private StubInputStream mInStream = null;
	private ArrayList<Sample> mSamples = null;
	/**
	 * Offset, in samples, added to every replay index.
	 */
	private int mAdjustDS = 25;

	public ReplayDevice()
	{
		super();

		// Samples load once, at construction. If the file cannot be read, the IOException is only
		// logged and the list stays empty.
		mSamples = readSamples(new File(Environment.getExternalStorageDirectory(), "static_data.csv"));
	}

	private static ArrayList<Sample> readSamples(File sourceFile)
	{
		ArrayList<Sample> samples = new ArrayList<Sample>();

		try (BufferedReader in = new BufferedReader(new FileReader(sourceFile)))
		{
			String curLine;

			// skip the column names
			@SuppressWarnings("unused")
			String headerLine = in.readLine();

			while ((curLine = in.readLine()) != null)
			{
				String[] data = curLine.split(",");
				// A blank or short row, such as a trailing empty line, has no sample to give.
				if (data.length < 24)
					continue;
				// Columns 3 to 5 are the three sensors. Columns 14 to 23 are, in order, accel
				// x/y/z, gyro x/y/z and quaternion w/x/y/z. All other columns are ignored.
				samples.add(new Sample(toInt(data[3]), toInt(data[4]), toInt(data[5]),
										toInt(data[14]), toInt(data[15]), toInt(data[16]),
										toInt(data[17]), toInt(data[18]), toInt(data[19]), 
										toInt(data[20]), toInt(data[21]), toInt(data[22]), toInt(data[23])));
			}
		}
		catch (IOException e)
		{
			Log.e("Analytica", "IOException while reading static session data: " + e.getMessage());
		}

		return samples;
	}

	/**
	 * An empty or non-numeric field becomes 0 instead of aborting the whole file.
	 */
	private static int toInt(String value)
	{
		try
		{
			return Integer.parseInt(value);
		}
		catch (NumberFormatException ex)
		{
			return 0;
		}
	}

	@Override
	protected String getDeviceId()
	{
		return "TEST-ReplayDevice";
	}

	@Override
	protected boolean sendPacket(Packet packet)
	{
		// generate the necessary responses in response to the specific request
		switch (packet.getPacketType())
		{
		case 1: // TX_GET_DEVICE_DETAILS
			Log.d("Analytica", "ReplayDevice.sendPacket(TX_GET_DEVICE_DETAILS)");
			onDeviceDetails("00000000", "TEST-ReplayDevice", 0);
			break;
		case 2: // TX_GET_SENSOR_DATA
			Log.d("Analytica", "ReplayDevice.sendPacket(TX_GET_SENSOR_DATA)");
			// Without samples (no readable data file) there is nothing to replay.
			if (mSamples.isEmpty())
				return false;
			final PacketTx_GetSensorData rq = (PacketTx_GetSensorData)packet;
			int timestamp = rq.getRequestTimestamp();
			Sample sample = getSample(timestamp);
			// The same Accel object is handed out every time this sample replays, so a receiver
			// that changes it alters later replays.
			onSensorData(timestamp, sample.Sensor0, sample.Sensor1, sample.Sensor2, sample.Accel);
			break;
		case 3: // TX_GET_BATTERY_STATUS
			Log.d("Analytica", "ReplayDevice.sendPacket(TX_GET_BATTERY_STATUS)");
			// Battery level is always reported as 80.
			onBatteryStatus((short)80);
			break;
		}

		// Success is reported for every other packet, including types that produce no reply.
		return true;
	}

	private Sample getSample(int timestamp)
	{
		// Each sample covers 100 timestamp units, and the index wraps around. For example,
		// timestamp 12345 with offset 25 and 1000 samples gives 123 + 25 = 148.
		int sampleIndex = ((timestamp / 100) + mAdjustDS) % mSamples.size();
		return mSamples.get(sampleIndex);
	}

///////////////////////////////////////////////////////////////////////////////
// Implementation of Device
///////////////////////////////////////////////////////////////////////////////
	@Override
	protected boolean connectSpecific()
	{
		Log.d("Analytica", "ReplayDevice.connectSpecific()");
		mInStream = new StubInputStream();
		mOutStream = new ByteArrayOutputStream();
		return true;
	}

	@Override
	protected void disconnectSpecific()
	{
		Log.d("Analytica", "ReplayDevice.disconnectSpecific()");

		try
		{
			// Closing the input stream releases any thread blocked in StubInputStream.read().
			if (mInStream != null) mInStream.close();
			if (mOutStream != null) mOutStream.close();
		}
		catch (Exception e)
		{
		}

		mInStream = null;
		mOutStream = null;
	}

	@Override
	protected InputStream getInputStream()
	{
		return mInStream;
	}

	@Override
	protected OutputStream getOutputStream()
	{
		return mOutStream;
	}

	@Override
	protected void onConnectionLost()
	{
		Log.d("Analytica", "ReplayDevice.onConnectionLost()");
	}

	/**
	 * read() blocks until close() is called and then returns -1, so a reader sees end of stream
	 * only on disconnect. A close before the read is remembered, and every waiting reader wakes.
	 */
	class StubInputStream extends InputStream
	{
		private Object mCloseEvent = new Object();
		private boolean mClosed = false;

		@Override
		public int read()
		{
			try
			{
				synchronized (mCloseEvent)
				{
					while (!mClosed)
						mCloseEvent.wait();
				}
			}
			catch (InterruptedException ie)
			{
			}

			return -1;
		}

		@Override
		public void close()
		{
			synchronized (mCloseEvent)
			{
				mClosed = true;
				mCloseEvent.notifyAll();
			}
		}
	}

	static class Sample
	{
		public final short Sensor0;
		public final short Sensor1;
		public final short Sensor2;
		public final Accel Accel;

		public Sample(int sensor0, int sensor1, int sensor2, int ax, int ay, int az,
				int gx, int gy, int gz, int qw, int qx, int qy, int qz)
		{
			Sensor0 = (short)sensor0;
			Sensor1 = (short)sensor1;
			Sensor2 = (short)sensor2;
			Accel = new Accel(ax, ay, az, gx, gy, gz, qw, qx, qy, qz);
		}
	}
}
