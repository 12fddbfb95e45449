/*
 * Plain JUnit tests of the packet stream decoder and the device-generation check. DeviceRecvStream
 * is fed bytes built by the simulated device's packet and payload builders, and its handler
 * appends each decoded packet to received, so the list's indexes follow arrival order across the
 * whole test. The stream keeps partial bytes between calls to append, which is why a packet split
 * over two reads still arrives whole.
 */
package com.pelrarix.pericoach.generic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.pelrarix.pericoach.stubs.SimulatedDevice.packet;
import static com.pelrarix.pericoach.stubs.SimulatedDevice.payload;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceRecvStreamTest {

    private final List<Packet> received = new ArrayList<>();
    /**
     * Each packet the stream decodes is added to received.
     */
    private final DeviceRecvStream stream = new DeviceRecvStream(new PacketHandler() {
        @Override
        protected void handlePacket(Packet packet) {
            received.add(packet);
        }
    });

    private static byte[] join(byte[] a, byte[] b) {
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    @Test
    public void splitsJoinsAndRejectsPackets() {
        // Payload sizes match their fields: 10 bytes for a 4-byte timestamp and three 2-byte
        // sensor readings, and 1 byte for the battery percent.
        byte[] reading = packet(32, payload(10).putInt(1200).putShort((short) 2900).putShort((short) -5).putShort((short) 3450)).toStream();
        byte[] battery = packet(48, payload(1).put((byte) 87)).toStream();

        // two packets in one read
        byte[] both = join(reading, battery);
        // A true answer means the bytes were accepted; both packets are handed over from the one
        // call.
        assertTrue(stream.append(both, both.length));
        assertEquals(2, received.size());
        PacketRx_SensorData data = (PacketRx_SensorData) received.get(0);
        assertEquals(1200, data.getTimestamp());
        assertArrayEquals(new short[] {2900, -5, 3450}, new short[] {data.getSensor0(), data.getSensor1(), data.getSensor2()});
        assertEquals(87, ((PacketRx_BatteryStatus) received.get(1)).getBatteryPercent());

        // one packet over two reads
        byte[] details = packet(16, payload(11).putInt(0x03010007).put((byte) 3).put("SN1".getBytes()).put((byte) 2).put("M2".getBytes())).toStream();
        assertTrue(stream.append(Arrays.copyOf(details, 5), 5));
        // The first 5 bytes alone make no packet, so the count stays at 2 until the rest arrives.
        assertEquals(2, received.size());
        byte[] rest = Arrays.copyOfRange(details, 5, details.length);
        assertTrue(stream.append(rest, rest.length));
        PacketRx_DeviceDetails parsed = (PacketRx_DeviceDetails) received.get(2);
        assertEquals("SN1", parsed.getSerialNumber());
        assertEquals("M2", parsed.getModel());
        assertEquals(0x03010007, parsed.getFirmwareVersion());

        // a damaged CRC is rejected and dropped; the stream takes the next packet again
        byte[] damaged = battery.clone();
        // Flipping bits in the second-to-last byte must make append answer false and deliver
        // nothing, leaving 3 packets.
        damaged[damaged.length - 2] ^= 0x55;
        assertFalse(stream.append(damaged, damaged.length));
        assertEquals(3, received.size());
        assertTrue(stream.append(battery, battery.length));
        assertEquals(4, received.size());
    }

    @Test
    public void firmwareMajorVersionDecidesTheDeviceGeneration() {
        // A firmware version whose top byte is 3 counts as a V3 device, and 0x02FF0000, whose top
        // byte is 2, does not.
        assertTrue(Device.isV3Device(0x03000000, "any"));
        assertFalse(Device.isV3Device(0x02FF0000, "any"));
    }
}
