// Stand-in for DDPush's app-server Pusher. The push server is not rebuilt, so nothing is sent anywhere: a well-formed
// push (16-byte uuid) fails as with no reachable server, a malformed one is refused with false.
package org.ddpush.im.v1.client.appserver;

import java.net.ConnectException;

public class Pusher {
	private final String host;
	private final int port;

	public Pusher(String host, int port, int timeoutMs) throws Exception {
		this.host = host;
		this.port = port;
	}

	public boolean push0x10Message(byte[] uuid) throws Exception {
		if (uuid == null || uuid.length != 16) {
			return false;
		}
		throw new ConnectException("no push server at " + host + ":" + port);
	}

	public void close() {
	}
}
