package uni.UNIZLYXL;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.PipedInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The devices the app talks to, played under Robolectric for the start command and the tests.
 */
public final class Devices {
    private Devices() {
    }

    /**
     * Installs the card payment app on the phone.
     */
    public static void installPayApp() {
        PackageInfo payApp = new PackageInfo();
        payApp.packageName = "com.landicorp.android.ebankpay";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(payApp);
    }

    /**
     * Plays the screen that page last opened for a result: it ends with resultCode and data.
     * Returns the intent that opened it.
     */
    public static Intent answer(Activity page, int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(started.intent, resultCode, data);
        return started.intent;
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

        /** What reached the printer once it holds at least length bytes, or after 5 s. */
        public byte[] received(int length) throws InterruptedException {
            return settle(this::received, length);
        }
    }

    /**
     * A barcode scale listening on 127.0.0.1 at a TCP or UDP port: it keeps what it is sent and
     * answers each packet it reads with a line, as the scales do.
     */
    public static class ScaleDevice implements Closeable {
        private final ByteArrayOutputStream received = new ByteArrayOutputStream();
        private final Closeable socket;

        private ScaleDevice(Closeable socket) {
            this.socket = socket;
        }

        public static ScaleDevice tcp(int port) throws IOException {
            ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            ScaleDevice scale = new ScaleDevice(server);
            daemon(() -> {
                while (true) {
                    Socket connection = server.accept();
                    daemon(() -> {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = connection.getInputStream().read(buffer)) > 0; ) {
                            scale.keep(buffer, n);
                            connection.getOutputStream().write("OK\r\n".getBytes());
                        }
                    });
                }
            });
            return scale;
        }

        public static ScaleDevice udp(int port) throws IOException {
            DatagramSocket socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
            ScaleDevice scale = new ScaleDevice(socket);
            daemon(() -> {
                DatagramPacket packet = new DatagramPacket(new byte[8192], 8192);
                while (true) {
                    socket.receive(packet);
                    scale.keep(packet.getData(), packet.getLength());
                    socket.send(new DatagramPacket("OK".getBytes(), 2, packet.getSocketAddress()));
                    packet.setLength(8192);
                }
            });
            return scale;
        }

        private synchronized void keep(byte[] bytes, int length) {
            received.write(bytes, 0, length);
        }

        public synchronized byte[] received() {
            return received.toByteArray();
        }

        /** What reached the scale once it holds at least length bytes, or after 5 s. */
        public byte[] received(int length) throws InterruptedException {
            return settle(this::received, length);
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    private static byte[] settle(java.util.function.Supplier<byte[]> received, int length) throws InterruptedException {
        for (int i = 0; i < 500 && received.get().length < length; i++) {
            Thread.sleep(10);
        }
        return received.get();
    }

    private interface Work {
        void run() throws IOException;
    }

    private static void daemon(Work work) {
        Thread thread = new Thread(() -> {
            try {
                work.run();
            } catch (IOException ignored) {
                // the scale was closed or the app hung up
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
