// Stand-in for the socket.io Java client: only the acknowledgement type the app names.
package io.socket;

public interface IOAcknowledge {

	void ack(Object... args);
}
