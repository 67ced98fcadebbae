package dorvitro.software.DataRecorder;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Serial link to the data recorder over an RFCOMM socket. It reports to the handler as
 * ServiceMessageHandler reads it: what 1 with arg1 2 (connecting), 3 (connected) or 0 (failed or
 * lost), what 4 with "device_name" once connected, and what 5 with a "toast" text on failure.
 */
public final class BluetoothLink {
    /**
     * Standard Serial Port Profile UUID; the recorder must offer a service record under it.
     */
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); //$NON-NLS-1$

    private final Handler handler;
    private volatile SensorRecorder dataEngine = null;
    private volatile boolean connected = false;
    /**
     * Written by the link thread and read by send on another thread. send touches it only after
     * seeing connected true, and connected is written after this field.
     */
    private OutputStream outputStream = null;

    public BluetoothLink(Handler handler) {
        this.handler = handler;
    }

    /** Received bytes go to this engine's feed; null drops them. */
    public final void setDataEngine(SensorRecorder engine) {
        dataEngine = engine;
    }

    /** Opens the socket on a thread of its own, which then reads until the link is lost. */
    public final void connect(final BluetoothDevice device) {
        // Sent before the thread starts, so connecting always comes before the connected or failed
        // report.
        handler.obtainMessage(1, 2, -1).sendToTarget();
        new Thread() {
            public void run() {
                runLink(device);
            }
        }.start();
    }

    private void runLink(BluetoothDevice device) {
        BluetoothSocket socket;
        InputStream inputStream;
        try {
            socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
            socket.connect();
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
        } catch (IOException e) {
            Log.e("BluetoothLink", "connect failed", e); //$NON-NLS-1$ //$NON-NLS-2$
            // A failed connect reports state 0 with a toast, and the thread ends without reading.
            fail("Unable to connect device"); //$NON-NLS-1$
            return;
        }
        // Set only after both streams exist, so send never writes to a null stream.
        connected = true;
        handler.obtainMessage(1, 3, -1).sendToTarget();
        Message message = handler.obtainMessage(4);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getName()); //$NON-NLS-1$
        message.setData(bundle);
        handler.sendMessage(message);

        byte[] buffer = new byte[1024];
        try {
            int count;
            while ((count = inputStream.read(buffer)) >= 0) {
                // Read once per chunk, so a setDataEngine(null) from another thread cannot clear
                // it between the check and the call.
                SensorRecorder engine = dataEngine;
                if (engine != null && count > 0) {
                    // The same buffer is overwritten by the next read, so feed must copy any bytes
                    // it keeps. read returns -1 at end of stream, which ends the loop, and zero
                    // counts are skipped.
                    engine.feed(buffer, count);
                }
            }
        } catch (IOException e) {
            Log.e("BluetoothLink", "link lost", e); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Cleared before the close, so later calls to send do nothing.
        connected = false;
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Both end of stream and a read error end here, with state 0 and a toast.
        fail("Device connection was lost"); //$NON-NLS-1$
    }

    private void fail(String text) {
        handler.obtainMessage(1, 0, -1).sendToTarget();
        Message message = handler.obtainMessage(5);
        Bundle bundle = new Bundle();
        bundle.putString("toast", text); //$NON-NLS-1$
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /** Writes the bytes while connected; does nothing otherwise. */
    public final void send(byte[] data) {
        if (connected) {
            try {
                outputStream.write(data);
                outputStream.flush();
            } catch (IOException e) {
                Log.e("BluetoothLink", "send failed", e); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }
}
