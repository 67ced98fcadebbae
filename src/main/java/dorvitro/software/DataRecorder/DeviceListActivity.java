/*
 * Lists the bonded Bluetooth devices of the default adapter, one row per device, and returns the
 * tapped device's address as the activity result before finishing. The addresses vector is filled
 * in the same loop and the same order as the adapter rows, so a row's position indexes it
 * directly. When nothing is bonded, a single notice row stands in the list with no address behind
 * it.
 */
package dorvitro.software.DataRecorder;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Vector;

/**
 * Lists the paired devices, name and address; a tap returns that address under
 * EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends Activity implements AdapterView.OnItemClickListener {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address"; //$NON-NLS-1$

    /**
     * Entry i is the address of row i; onItemClick relies on this pairing.
     */
    private final Vector<String> addresses = new Vector<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_select_device);
        setContentView(R.layout.device_list);
        ArrayAdapter<String> devices = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            // Each row shows two lines, the name above the address.
            devices.add(device.getName() + "\n" + device.getAddress()); //$NON-NLS-1$
            addresses.add(device.getAddress());
        }
        // Only checked after the loop: an empty vector means no bonded device was found, so the
        // notice row becomes row 0 while addresses stays empty.
        if (addresses.isEmpty()) {
            devices.add(getString(R.string.text_no_paired_devices));
        }
        ListView list = (ListView) findViewById(R.id.device_list_listView);
        list.setAdapter(devices);
        list.setOnItemClickListener(this);
    }

    public void onItemClick(AdapterView av, View v, int position, long id) {
        // The notice row shown when nothing is paired has no address.
        if (position < addresses.size()) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
            // This is the only place a result is set; leaving the screen any other way keeps the
            // default canceled result.
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
