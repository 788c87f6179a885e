package com.dorlenor.im.socket.packet;

/**
 * A packet that came from the server, or that the client queued for itself (errors).
 */
public abstract class InPacket extends Packet {
}
