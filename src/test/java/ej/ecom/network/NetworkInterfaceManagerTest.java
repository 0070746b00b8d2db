package ej.ecom.network;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.NetworkInterface;

import org.junit.jupiter.api.Test;

class NetworkInterfaceManagerTest {

	private final NetworkInterface lo;

	NetworkInterfaceManagerTest() throws Exception {
		this.lo = NetworkInterface.getByName("lo");
	}

	@Test
	void enablesThenDisables() throws Exception {
		NetworkInterfaceManager.enable(this.lo);
		assertTrue(NetworkInterfaceManager.isEnabled(this.lo));
		NetworkInterfaceManager.disable(this.lo);
		assertFalse(NetworkInterfaceManager.isEnabled(this.lo));
	}

	@Test
	void startsThenStopsAndStopDisables() throws Exception {
		NetworkInterfaceManager.enable(this.lo);
		NetworkInterfaceManager.start(this.lo);
		assertTrue(NetworkInterfaceManager.isStarted(this.lo));
		NetworkInterfaceManager.stop(this.lo);
		assertFalse(NetworkInterfaceManager.isStarted(this.lo));
		assertFalse(NetworkInterfaceManager.isEnabled(this.lo));
	}

	@Test
	void refusesStartWhenDisabledAndDefaultWhenStopped() throws Exception {
		NetworkInterfaceManager.stop(this.lo);
		IOException e = assertThrows(IOException.class, () -> NetworkInterfaceManager.start(this.lo));
		assertTrue(e.getMessage().matches(".*\\(err=-\\d+\\)"), e.getMessage());
		assertThrows(IOException.class, () -> NetworkInterfaceManager.setDefault(this.lo));

		NetworkInterfaceManager.enable(this.lo);
		NetworkInterfaceManager.start(this.lo);
		assertDoesNotThrow(() -> NetworkInterfaceManager.setDefault(this.lo));
	}

	@Test
	void refusesNullInterface() {
		assertThrows(IllegalArgumentException.class, () -> NetworkInterfaceManager.enable(null));
		assertThrows(IllegalArgumentException.class, () -> NetworkInterfaceManager.disable(null));
		assertThrows(IllegalArgumentException.class, () -> NetworkInterfaceManager.isEnabled(null));
		assertThrows(IllegalArgumentException.class, () -> NetworkInterfaceManager.start(null));
		assertThrows(IllegalArgumentException.class, () -> NetworkInterfaceManager.stop(null));
		assertThrows(IllegalArgumentException.class, () -> NetworkInterfaceManager.isStarted(null));
		assertThrows(IllegalArgumentException.class, () -> NetworkInterfaceManager.getIPConfiguration(null));
		assertThrows(IllegalArgumentException.class, () -> NetworkInterfaceManager.configure(null, new IPConfiguration()));
		assertThrows(IllegalArgumentException.class, () -> NetworkInterfaceManager.setDefault(null));
	}
}
