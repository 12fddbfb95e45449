/*
 * Callback base class: subclasses implement handlePacket to act on a received Packet.
 */
package com.pelrarix.pericoach.generic;

public abstract class PacketHandler {
    protected abstract void handlePacket(Packet packet);
}
