// Stand-in for the Bluetooth pelvic-floor training device, which this machine lacks. It speaks the
// app's own packet protocol over the streams of the socket that BTDevice opens (see
// ShadowSimulatedSocket) and answers each request from its own state: details, battery, sensor
// readings from the squeeze level that a caller sets, accel readings and voltage acknowledgements.
package com.pelrarix.pericoach.stubs;

import com.pelrarix.pericoach.generic.Accel;
import com.pelrarix.pericoach.generic.Packet;
import com.pelrarix.pericoach.generic.PacketRx_AccelData;
import com.pelrarix.pericoach.generic.PacketRx_BatteryStatus;
import com.pelrarix.pericoach.generic.PacketRx_DeviceDetails;
import com.pelrarix.pericoach.generic.PacketRx_SensorData;
import com.pelrarix.pericoach.generic.PacketRx_SetAllVoltage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SimulatedDevice {

    public static final String ADDRESS = "00:11:22:33:44:55";
    public static final String NAME = "WT12-A";
    public static final String SERIAL = "PC3000123";
    public static final String MODEL = "PC-3";
    /** 3.1.0.7: a V3 device whose sensor voltages can be set. */
    public static final int FIRMWARE = 0x03010007;
    public static final short NOMINAL_VOLTAGE = 128;
    /** Raw readings per sensor at rest and at a full squeeze, at the nominal voltage. */
    public static final short[] REST = {2900, 2950, 2850};
    public static final short[] FULL = {3500, 3550, 3450};

    private static volatile int squeezePercent = 0;
    private static volatile boolean answering = true;
    private static volatile int batteryPercent = 87;
    private static final short[] voltages = {NOMINAL_VOLTAGE, NOMINAL_VOLTAGE, NOMINAL_VOLTAGE};

    public static void setSqueezePercent(int percent) {
        squeezePercent = Math.max(0, Math.min(100, percent));
    }

    /** A device that stops answering reads requests and lets them go unanswered. */
    public static void setAnswering(boolean answer) {
        answering = answer;
    }

    public static int getBatteryPercent() {
        return batteryPercent;
    }

    public static synchronized short[] getVoltages() {
        return voltages.clone();
    }

    public static synchronized void reset() {
        squeezePercent = 0;
        answering = true;
        voltages[0] = voltages[1] = voltages[2] = NOMINAL_VOLTAGE;
    }

    /** The raw reading of one sensor now: rest to full by the squeeze level, scaled by its voltage. */
    public static synchronized short reading(int sensor) {
        float atNominal = REST[sensor] + (FULL[sensor] - REST[sensor]) * squeezePercent / 100.0f;
        return (short) Math.min(4095, Math.round(atNominal * voltages[sensor] / NOMINAL_VOLTAGE));
    }

    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    /**
     * Serves one connection: reads requests from the app's side of the socket while it is open and
     * writes the answers back.
     */
    void serve(ShadowSimulatedSocket socket, InputStream requests, OutputStream answers) {
        byte[] chunk = new byte[256];
        try {
            while (socket.isOpen()) {
                int count = requests.available();
                if (count == 0) {
                    Thread.sleep(2);
                    continue;
                }
                count = requests.read(chunk, 0, Math.min(count, chunk.length));
                pending.write(chunk, 0, count);
                answerWholePackets(answers);
            }
        } catch (IOException | InterruptedException e) {
            // the app closed its end
        }
    }

    private void answerWholePackets(OutputStream answers) throws IOException {
        byte[] buf = pending.toByteArray();
        int offset = 0;
        for (;;) {
            Packet.PeekInfo info = Packet.peekStream(buf, offset, buf.length - offset);
            if (info.getResult() == Packet.PeekResult.STREAM_CORRUPT) {
                offset = buf.length;
                break;
            }
            if (info.getResult() == Packet.PeekResult.STREAM_INCOMPLETE)
                break;
            ByteBuffer payload = ByteBuffer.wrap(buf, offset + 3, info.getPacketSize() - 6).order(ByteOrder.LITTLE_ENDIAN);
            Packet answer = answer(info.getPacketType(), payload);
            if (answer != null && answering) {
                answers.write(answer.toStream());
                answers.flush();
            }
            offset += info.getPacketSize();
        }
        pending.reset();
        pending.write(buf, offset, buf.length - offset);
    }

    private Packet answer(byte type, ByteBuffer payload) {
        switch (type) {
            case 1:
                return new PacketRx_DeviceDetails().set(SERIAL, MODEL, FIRMWARE);
            case 2:
                return new PacketRx_SensorData().set(payload.getInt(), reading(0), reading(1), reading(2));
            case 3:
                return new PacketRx_BatteryStatus().set((short) batteryPercent);
            case 4: {
                // At rest the device lies level; a squeeze tilts it forward a little.
                int tilt = squeezePercent * 20;
                return new PacketRx_AccelData().set(payload.getInt(), new Accel(tilt, 0, 16384, 0, 0, 0, 16384, 0, 0, 0));
            }
            case 6:
                setVoltage(payload.get(), payload.getShort());
                return null;
            case 10:
                for (int sensor = 0; sensor < 3; sensor++)
                    setVoltage(sensor, payload.getShort());
                return new PacketRx_SetAllVoltage() {
                    @Override
                    protected byte[] buildPayload() {
                        return new byte[] {121};
                    }
                };
            default:
                return null;
        }
    }

    private static synchronized void setVoltage(int sensor, short voltage) {
        voltages[sensor] = voltage;
    }
}
