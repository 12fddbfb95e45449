/*
 * Emulates a sensor device on top of the Device base class with no hardware behind it.
 * connectSpecific creates an in-memory output stream and an input stream that yields no bytes, so
 * the link stays open but silent. Each outgoing packet is answered at once inside sendPacket
 * through the base-class callbacks: fixed device details for type 1, a battery level of 100 for
 * type 3, and for type 2 the next reading from a recorded Session. The Calibration, Session and
 * Segment holders carry Gson field names, and mReadingCount is the only state the replay keeps
 * between requests.
 */
package com.pelrarix.pericoach.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelrarix.pericoach.generic.Accel;
import com.pelrarix.pericoach.generic.Device;
import com.pelrarix.pericoach.generic.Packet;
import com.pelrarix.pericoach.generic.PacketTx_GetSensorData;
import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

public class DeviceEmulator extends Device {

    public static final String TAG = "Analytica.DevEm";
    public static final String BASE_URL = "https://service.example";
    /**
     * Index of the next Segment to replay. It only increases, and disconnectSpecific does not
     * reset it, so a reconnect continues the replay from where the previous connection stopped.
     */
    private int mReadingCount = 0;

    /**
     * Recorded session whose Readings feed the sensor-data replies; while it is null or its
     * readings list is empty, a sensor request gets no reply at all.
     */
    private Session mSession;
    // output stream
    private ByteArrayOutputStream mOutStream = null;
    // input stream
    private StubInputStream mInStream = null;
    private Context mContext;
    public DeviceEmulator(Context context) {
    }

    /**
     * Counts any active network as connected; getActiveNetworkInfo returns null only when there is
     * no active network.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false;
        } else
            return true;
    }

    /**
     * Builds a fresh pair of streams on every connect and never reports failure, so there is no
     * real link to fail.
     */
    @Override
    protected boolean connectSpecific() {
        mInStream = new StubInputStream();
        mOutStream = new ByteArrayOutputStream();

        return true;
    }

    /**
     * Close errors are swallowed so the fields are still cleared afterwards; closing the stub
     * input stream also wakes any thread blocked in its read, which then gets -1.
     */
    protected void disconnectSpecific() {
        try {
            if(mInStream != null)
                mInStream.close();
            if(mOutStream != null)
                mOutStream.close();
        } catch(Exception e){
        }

        mInStream = null;
        mOutStream = null;
    }

    /**
     * Returns null between a disconnect and the next connect.
     */
    protected InputStream getInputStream() {
        return mInStream;
    }
    protected OutputStream getOutputStream() {
        return mOutStream;
    }

    /**
     * Left empty because the emulated link has no event that can drop it.
     */
    protected void onConnectionLost() {
    }

    /**
     * Dummy input stream: read() blocks until the stream is closed, then reports end of stream.
     */
    public class StubInputStream extends InputStream {
        /**
         * Monitor for the closed flag; mClosed is read and written only while holding this lock.
         */
        private Object mCloseEvent = new Object();
        private boolean mClosed = false;

        /**
         * The result is -1 on every path, whether the wait ended by close or by interrupt; the
         * interrupt is consumed here and the thread's interrupt flag is not set again.
         */
        @Override
        public int read() {

            try {
                synchronized(mCloseEvent) {
                    // Waits until closed; a close made before the read is remembered. An
                    // interrupt also ends the read with -1.
                    while (!mClosed)
                        mCloseEvent.wait();
                }
            } catch(InterruptedException e) {
            }

            return -1;
        }

        /**
         * Can be called more than once; later calls only set the flag again and notify.
         */
        public void close() {
            synchronized(mCloseEvent) {
                // Every blocked reader wakes.
                mClosed = true;
                mCloseEvent.notifyAll();
            }
        }
    }

    /**
     * Replies are delivered synchronously on the caller's thread before this returns. The result
     * is true for every packet type, including unknown ones and sensor requests that got no reply.
     * Type 2 returns straight from its case, while types 1 and 3 break to the final return.
     */
    protected boolean sendPacket(Packet packet) {

        switch(packet.getPacketType()){
            case 2: // sensor data request
                if(mSession != null && !(mSession.getReadings().size() == 0)) {
                    // The cast relies on every type-2 packet being a PacketTx_GetSensorData; any
                    // other class here throws ClassCastException.
                    PacketTx_GetSensorData pkt = (PacketTx_GetSensorData)packet;

                    // Every reply carries an Accel built from ten zeros, so only the three sensor
                    // channels vary between replies.
                    Accel a = new Accel(0,0,0,0,0,0,0,0,0,0);

                    // With three readings, requests one to three send readings 0, 1 and 2 and
                    // leave the count at 3; every later request takes the else branch and sends
                    // reading 0 again. Each reply is stamped with the request's timestamp, not the
                    // segment's ReadingTime.
                    if(mReadingCount < mSession.getReadings().size() ) {
                        onSensorData(pkt.getRequestTimestamp(), mSession.getReadings().get(mReadingCount).getReadingSensor0(), mSession.getReadings().get(mReadingCount).getReadingSensor1(), mSession.getReadings().get(mReadingCount).getReadingSensor2(), a);
                        mReadingCount++;
                    } else { // past the end: keep repeating the first reading
                        onSensorData(pkt.getRequestTimestamp(), mSession.getReadings().get(0).getReadingSensor0(), mSession.getReadings().get(0).getReadingSensor1(), mSession.getReadings().get(0).getReadingSensor2(), a);
                    }
                }
                // Returns true even when the session check above skipped the reply.
                return true;
            case 1: // device details request
                // Reports the same identification values on every request.
                onDeviceDetails("S12345678", "M001", 0x01020304);
                break;
            case 3: // battery level request
                // Always reports a battery level of 100, narrowed to short to fit the callback.
                onBatteryStatus((short) 100);
                break;
            default:
                return true;
        }
        return true;
    }

    /**
     * Calibration values read from JSON; each SerializedName maps a JSON key to the field below
     * it, and the accessors only get and set those fields.
     */
    class Calibration {

        @SerializedName("Orientation")
        private int mOrientation;
        @SerializedName("ContractedCalibrationBaseSensor0")
        private short mContractedCalibrationBaseSensor0;
        @SerializedName("ContractedCalibrationBaseSensor1")
        private short mContractedCalibrationBaseSensor1;
        @SerializedName("ContractedCalibrationBaseSensor2")
        private short mContractedCalibrationBaseSensor2;
        @SerializedName("ContractedCalibrationSensor0")
        private short mContractedCalibrationSensor0;
        @SerializedName("ContractedCalibrationSensor1")
        private short mContractedCalibrationSensor1;
        @SerializedName("ContractedCalibrationSensor2")
        private short mContractedCalibrationSensor2;
        @SerializedName("SensorWeighting0")
        private float mSensorWeighting0;
        @SerializedName("SensorWeighting1")
        private float mSensorWeighting1;
        @SerializedName("SensorWeighting2")
        private float mSensorWeighting2;

        /**
         * @return The orientation
         */
        public int getOrientation() {
            return mOrientation;
        }

        /**
         * @param orientation
         * The Orientation
         */
        public void setOrientation(int orientation) {
            mOrientation = orientation;
        }

        /**
         * @return The contractedCalibrationBaseSensor0
         */
        public short getContractedCalibrationBaseSensor0() {
            return mContractedCalibrationBaseSensor0;
        }

        /**
         * @param contractedCalibrationBaseSensor0
         * The ContractedCalibrationBaseSensor0
         */
        public void setContractedCalibrationBaseSensor0(short contractedCalibrationBaseSensor0) {
            mContractedCalibrationBaseSensor0 = contractedCalibrationBaseSensor0;
        }

        /**
         * @return The contractedCalibrationBaseSensor1
         */
        public short getContractedCalibrationBaseSensor1() {
            return mContractedCalibrationBaseSensor1;
        }

        /**
         * @param contractedCalibrationBaseSensor1
         * The ContractedCalibrationBaseSensor1
         */
        public void setContractedCalibrationBaseSensor1(short contractedCalibrationBaseSensor1) {
            mContractedCalibrationBaseSensor1 = contractedCalibrationBaseSensor1;
        }

        /**
         * @return The contractedCalibrationBaseSensor2
         */
        public short getContractedCalibrationBaseSensor2() {
            return mContractedCalibrationBaseSensor2;
        }

        /**
         * @param contractedCalibrationBaseSensor2
         * The ContractedCalibrationBaseSensor2
         */
        public void setContractedCalibrationBaseSensor2(short contractedCalibrationBaseSensor2) {
            mContractedCalibrationBaseSensor2 = contractedCalibrationBaseSensor2;
        }

        /**
         * @return The contractedCalibrationSensor0
         */
        public short getContractedCalibrationSensor0() {
            return mContractedCalibrationSensor0;
        }

        /**
         * @param contractedCalibrationSensor0
         * The ContractedCalibrationSensor0
         */
        public void setContractedCalibrationSensor0(short contractedCalibrationSensor0) {
            mContractedCalibrationSensor0 = contractedCalibrationSensor0;
        }

        /**
         * @return The contractedCalibrationSensor1
         */
        public short getContractedCalibrationSensor1() {
            return mContractedCalibrationSensor1;
        }

        /**
         * @param contractedCalibrationSensor1
         * The ContractedCalibrationSensor1
         */
        public void setContractedCalibrationSensor1(short contractedCalibrationSensor1) {
            mContractedCalibrationSensor1 = contractedCalibrationSensor1;
        }

        /**
         * @return The contractedCalibrationSensor2
         */
        public short getContractedCalibrationSensor2() {
            return mContractedCalibrationSensor2;
        }

        /**
         * @param contractedCalibrationSensor2
         * The ContractedCalibrationSensor2
         */
        public void setContractedCalibrationSensor2(short contractedCalibrationSensor2) {
            mContractedCalibrationSensor2 = contractedCalibrationSensor2;
        }

        /**
         * @return The sensorWeighting0
         */
        public float getSensorWeighting0() {
            return mSensorWeighting0;
        }

        /**
         * @param sensorWeighting0
         * The SensorWeighting0
         */
        public void setSensorWeighting0(float sensorWeighting0) {
            mSensorWeighting0 = sensorWeighting0;
        }

        /**
         * @return The sensorWeighting1
         */
        public float getSensorWeighting1() {
            return mSensorWeighting1;
        }

        /**
         * @param sensorWeighting1
         * The SensorWeighting1
         */
        public void setSensorWeighting1(float sensorWeighting1) {
            mSensorWeighting1 = sensorWeighting1;
        }

        /**
         * @return The sensorWeighting2
         */
        public float getSensorWeighting2() {
            return mSensorWeighting2;
        }

        /**
         * @param sensorWeighting2
         * The SensorWeighting2
         */
        public void setSensorWeighting2(float sensorWeighting2) {
            mSensorWeighting2 = sensorWeighting2;
        }

        /**
         * Prints the three base values under Relax and the three contracted values under Contract;
         * orientation and the sensor weightings are left out, and number formatting follows the
         * default locale.
         */
        public String toString() {
            return String.format(Locale.getDefault(), "Relax [%d,%d,%d] Contract [%d,%d,%d]", mContractedCalibrationBaseSensor0, mContractedCalibrationBaseSensor1, mContractedCalibrationBaseSensor2, mContractedCalibrationSensor0, mContractedCalibrationSensor1, mContractedCalibrationSensor2);
        }
    }

    /**
     * Holds one recorded session; the order of the Readings list is the order in which sendPacket
     * replays them.
     */
    class Session {

        @SerializedName("Calibration")
        private Calibration mCalibration;
        @SerializedName("Readings")
        private List<Segment> mReadings;

        /**
         * @return The calibration
         */
        public Calibration getCalibration() {
            return mCalibration;
        }

        /**
         * @param calibration
         * The Calibration
         */
        public void setCalibration(Calibration calibration) {
            mCalibration = calibration;
        }

        /**
         * @return The readings
         */
        public List<Segment> getReadings() {
            return mReadings;
        }

        /**
         * @param readings
         * The Readings
         */
        public void setReadings(List<Segment> readings) {
            mReadings = readings;
        }

    }

    /**
     * One recorded sample. sendPacket reads only the three sensor values; Sequence and ReadingTime
     * are kept here but are not used in the replay.
     */
    class Segment {

        @SerializedName("Sequence")
        private int mSequence;
        @SerializedName("ReadingSensor0")
        private short mReadingSensor0;
        @SerializedName("ReadingSensor1")
        private short mReadingSensor1;
        @SerializedName("ReadingSensor2")
        private short mReadingSensor2;
        @SerializedName("ReadingTime")
        private int mReadingTime;

        /**
         * @return The readingSensor0
         */
        public short getReadingSensor0() {
            return mReadingSensor0;
        }

        /**
         * @param readingSensor0
         * The ReadingSensor0
         */
        public void setReadingSensor0(short readingSensor0) {
            mReadingSensor0 = readingSensor0;
        }

        /**
         * @return The readingSensor1
         */
        public short getReadingSensor1() {
            return mReadingSensor1;
        }

        /**
         * @param readingSensor1
         * The ReadingSensor1
         */
        public void setReadingSensor1(short readingSensor1) {
            mReadingSensor1 = readingSensor1;
        }

        /**
         * @return The readingSensor2
         */
        public short getReadingSensor2() {
            return mReadingSensor2;
        }

        /**
         * @param readingSensor2
         * The ReadingSensor2
         */
        public void setReadingSensor2(short readingSensor2) {
            mReadingSensor2 = readingSensor2;
        }

        /**
         * @return The sequence
         */
        public int getSequence() {
            return mSequence;
        }

        /**
         * @param sequence
         * The Sequence
         */
        public void setSequence(int sequence) {
            mSequence = sequence;
        }

        /**
         * @return The readingTime
         */
        public int getReadingTime() {
            return mReadingTime;
        }

        /**
         * @param readingTime
         * The ReadingTime
         */
        public void setReadingTime(int readingTime) {
            mReadingTime = readingTime;
        }

    }
}
