/*
 * Connects the variables manager to the service. On connect it stores the service, copies the
 * three channel lists from Main_service's static fields and fills the full list with every parsed
 * measurement name. It then posts message 0 so the selected list refreshes through the handler,
 * and only then marks the manager ready. Without parsed measurements the manager stays not ready,
 * so its click handlers do nothing.
 */
package dorvitro.software.DataRecorder;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

final class ManagerServiceConnection
    implements ServiceConnection
{

    ManagerServiceConnection(Variables_Manager variables_manager)
    {
        manager = variables_manager;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The cast requires the bound service to return a ServiceBinder.
        manager.service = ((ServiceBinder)ibinder).getService();
        Log.e("Variable_manager", "============> Service connected");
        if(DataRecorderParser.measurements != null)
        {
            manager.selected20Vars = Main_service.channels20ms;
            manager.selected100Vars = Main_service.channels100ms;
            manager.selectedSynVars = Main_service.channelsSyn;
            manager.adapter.clearItems();
            // Each name's loop position i becomes its index, which the add handler later compares.
            for(int i = 0; i < DataRecorderParser.measurements.length; i++)
                manager.adapter.addItem(DataRecorderParser.measurements[i].name, i);
            manager.adapter.notifyDataSetChanged();
            manager.listView.postInvalidate();
            // The refresh is queued on the handler rather than called here.
            Message message = new Message();
            message.what = 0;
            manager.handler.sendMessage(message);
            // ready is set last, after the list is filled and the refresh is queued.
            manager.ready = true;
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        manager.service = null;
        Log.e("Variable_manager", "============> Service disconnected");
        Toast.makeText(manager, "Service disconnected!", Toast.LENGTH_LONG).show();
    }

    final Variables_Manager manager;
}
