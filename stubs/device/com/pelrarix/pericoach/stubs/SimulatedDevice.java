// Stand-in for the Bluetooth pelvic-floor training device, which this machine lacks. It speaks the
// app's own packet protocol over the streams of the socket that BTDevice opens (see
// ShadowSimulatedSocket) and answers each request from its own state: details, battery, sensor
// readings from the squeeze level that a caller sets, accel readings and voltage acknowledgements.
package com.pelrarix.pericoach.stubs;

import com.pelrarix.pericoach.generic.Packet;
import com.pelrarix.pericoach.generic.RecvStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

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

    private final List<Packet> answersDue = new ArrayList<>();
    /** Takes the app's requests, in its own framing, and queues an answer to each. */
    private final RecvStream requests = new RecvStream(1024) {
        @Override
        protected boolean consumePackets() {
            for (;;) {
                Packet.PeekInfo info = Packet.peekStream(mBuffer, mStreamOffset, mStreamSize);
                if (info.getResult() != Packet.PeekResult.STREAM_COMPLETE)
                    return info.getResult() == Packet.PeekResult.STREAM_INCOMPLETE;
                ByteBuffer payload = ByteBuffer.wrap(mBuffer, mStreamOffset + 3, info.getPacketSize() - 6).order(ByteOrder.LITTLE_ENDIAN);
                Packet answer = answer(info.getPacketType(), payload);
                if (answer != null)
                    answersDue.add(answer);
                mStreamOffset += info.getPacketSize();
                mStreamSize -= info.getPacketSize();
            }
        }
    };

    /**
     * Serves one connection: reads requests from the app's side of the socket while it is open and
     * writes the answers back.
     */
    void serve(ShadowSimulatedSocket socket, InputStream in, OutputStream answers) {
        byte[] chunk = new byte[256];
        try {
            while (socket.isOpen()) {
                int count = in.available();
                if (count == 0) {
                    Thread.sleep(2);
                    continue;
                }
                count = in.read(chunk, 0, Math.min(count, chunk.length));
                requests.append(chunk, count);
                for (Packet answer : answersDue) {
                    if (answering)
                        answers.write(answer.toStream());
                }
                answersDue.clear();
                answers.flush();
            }
        } catch (IOException | InterruptedException e) {
            // the app closed its end
        }
    }

    private Packet answer(byte type, ByteBuffer request) {
        switch (type) {
            case 1: {
                // firmware, then serial and model, each with its length first
                byte[] serial = SERIAL.getBytes(StandardCharsets.US_ASCII);
                byte[] model = MODEL.getBytes(StandardCharsets.US_ASCII);
                ByteBuffer details = payload(6 + serial.length + model.length).putInt(FIRMWARE);
                details.put((byte) serial.length).put(serial).put((byte) model.length).put(model);
                return packet(16, details);
            }
            case 2:
                return packet(32, payload(10).putInt(request.getInt()).putShort(reading(0)).putShort(reading(1)).putShort(reading(2)));
            case 3:
                return packet(48, payload(1).put((byte) batteryPercent));
            case 4: {
                // At rest the device lies level; a squeeze tilts it forward a little.
                ByteBuffer accel = payload(24).putInt(request.getInt());
                short[] values = {(short) (squeezePercent * 20), 0, 16384, 0, 0, 0, 16384, 0, 0, 0};
                for (short value : values)
                    accel.putShort(value);
                return packet(64, accel);
            }
            case 6:
                setVoltage(request.get(), request.getShort());
                return null;
            case 10:
                for (int sensor = 0; sensor < 3; sensor++)
                    setVoltage(sensor, request.getShort());
                return packet(-96, payload(1).put((byte) 121));
            default:
                return null;
        }
    }

    /** A little-endian payload buffer of the given size. */
    public static ByteBuffer payload(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** An answer in the app's own framing, with the given type and payload. */
    public static Packet packet(int type, ByteBuffer payload) {
        final byte[] bytes = payload.array();
        return new Packet((byte) type) {
            @Override
            protected byte[] buildPayload() {
                return bytes;
            }
        };
    }

    private static synchronized void setVoltage(int sensor, short voltage) {
        voltages[sensor] = voltage;
    }
}
