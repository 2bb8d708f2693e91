package uni.UNIZLYXL;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.util.Set;
import java.util.UUID;

/**
 * The devices the app talks to, played under Robolectric for the start command and the tests.
 */
public final class Devices {
    private Devices() {
    }

    /**
     * A Bluetooth printer bonded to the phone, with Bluetooth on; it keeps what reaches its socket.
     */
    public static class BluetoothPrinterDevice {
        public final BluetoothDevice device;
        private final ByteArrayOutputStream received = new ByteArrayOutputStream();

        public BluetoothPrinterDevice(String name, String address) throws IOException {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            shadowOf(adapter).setEnabled(true);
            device = adapter.getRemoteDevice(address);
            shadowOf(device).setName(name);
            shadowOf(adapter).setBondedDevices(Set.of(device));
            PipedInputStream sink = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
            Thread reader = new Thread(() -> {
                byte[] buffer = new byte[4096];
                while (true) {
                    try {
                        int n = sink.read(buffer);
                        synchronized (received) {
                            received.write(buffer, 0, Math.max(n, 0));
                        }
                    } catch (IOException e) {
                        // the writing thread ended; a later write starts the pipe again
                    }
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        public byte[] received() {
            synchronized (received) {
                return received.toByteArray();
            }
        }
    }
}
