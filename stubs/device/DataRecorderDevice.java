package device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.UUID;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Stand-in for the data recorder device (a device is not rebuilt here), for tests only. Paired
 * with the phone's Bluetooth adapter, it talks the recorder's byte protocol over the socket that
 * Robolectric's ShadowBluetoothDevice hands to the app. Frames are 0x80 0x8F 0xEA, the payload
 * length, the payload and a one-byte sum of all bytes before it. It answers the stop command
 * (payload 0x20) with its version (0xE1, version high, low), each channel request (0x10 0x82, list
 * id, 0, then size and 16-bit address per channel) with one reading (0x50, list id, minutes,
 * milliseconds high and low, then each channel's address cut to the channel's size, big-endian),
 * and the query (payload 0x18) with its settings (0x58, then the pairs).
 */
public final class DataRecorderDevice extends Thread {
    public static final String ADDRESS = "00:11:22:33:44:55";
    public static final String NAME = "DataRecorder demo device";
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final int version;
    private final int[] settings;
    private final BluetoothSocket socket;
    private final InputStream fromApp;
    private final OutputStream toApp;
    private int readings = 0;

    /** Pairs a device of the given version and settings with the default adapter and powers it on. */
    public DataRecorderDevice(int version, int... settings) throws IOException {
        this.version = version;
        this.settings = settings;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        fromApp = shadow.getOutputStreamSink();
        toApp = shadow.getInputStreamFeeder();
        setDaemon(true);
        start();
    }

    /** The device is out of reach: the app's next connection attempt fails. */
    public void refuseConnection() throws IOException {
        socket.close();
    }

    /** The link drops: the app's reads end. */
    public void powerOff() throws IOException {
        toApp.close();
    }

    public void run() {
        try {
            while (true) {
                byte[] payload = readFrame();
                if (payload == null) {
                    continue;
                }
                if (payload[0] == 0x20) {
                    send(new byte[] {(byte) 0xE1, (byte) (version >> 8), (byte) version});
                } else if (payload[0] == 0x10 && payload[1] == (byte) 0x82) {
                    send(reading(payload));
                } else if (payload[0] == 0x18) {
                    byte[] answer = new byte[settings.length + 1];
                    answer[0] = 0x58;
                    for (int i = 0; i < settings.length; i++) {
                        answer[i + 1] = (byte) settings[i];
                    }
                    send(answer);
                }
            }
        } catch (IOException e) {
            // the app closed the link
        }
    }

    private byte[] reading(byte[] request) {
        int size = 5;
        for (int pos = 4; pos + 2 < request.length; pos += 3) {
            size += request[pos];
        }
        byte[] answer = new byte[size];
        int time = 20 * readings++;
        answer[0] = 0x50;
        answer[1] = request[2];
        answer[2] = (byte) (time / 60000);
        answer[3] = (byte) ((time % 60000) >> 8);
        answer[4] = (byte) (time % 60000);
        int out = 5;
        for (int pos = 4; pos + 2 < request.length; pos += 3) {
            int address = ((request[pos + 1] & 0xFF) << 8) | (request[pos + 2] & 0xFF);
            for (int i = request[pos] - 1; i >= 0; i--) {
                answer[out++] = (byte) (address >> (8 * i));
            }
        }
        return answer;
    }

    /** The payload of the next frame, or null for a frame whose sum is wrong. */
    private byte[] readFrame() throws IOException {
        int matched = 0;
        while (matched < 3) {
            int b = next();
            matched = b == 0x80 ? 1 : (matched == 1 && b == 0x8F) || (matched == 2 && b == 0xEA) ? matched + 1 : 0;
        }
        int length = next();
        byte[] payload = new byte[length];
        byte sum = (byte) (0x80 + 0x8F + 0xEA + length);
        for (int i = 0; i < length; i++) {
            payload[i] = (byte) next();
            sum += payload[i];
        }
        return (byte) next() == sum ? payload : null;
    }

    private int next() throws IOException {
        int b = fromApp.read();
        if (b < 0) {
            throw new IOException("closed");
        }
        return b;
    }

    private void send(byte[] payload) throws IOException {
        byte[] frame = new byte[payload.length + 5];
        frame[0] = (byte) 0x80;
        frame[1] = (byte) 0x8F;
        frame[2] = (byte) 0xEA;
        frame[3] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 4, payload.length);
        for (int i = 0; i < payload.length + 4; i++) {
            frame[payload.length + 4] += frame[i];
        }
        toApp.write(frame);
        toApp.flush();
    }
}
