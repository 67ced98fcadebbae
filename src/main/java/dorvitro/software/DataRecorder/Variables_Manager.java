/*
 * Lets the user pick variables for three recording groups, chosen with the 20 ms, 100 ms and Syn
 * radio buttons, each held as its own Channel array of names and positions in the full variable
 * list. The full list lives in adapter and the checked group's list in selectedAdapter.
 * refreshSelected copies a group's array into the shown list, and saveSelected copies the shown
 * list back into the checked group's array. A selection file returned for request code 0 replaces
 * all three groups at once, and the activity stays bound to Main_service while it exists.
 */
package dorvitro.software.DataRecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileReader;

public class Variables_Manager extends Activity {

	SelectableVarAdapter adapter, selectedAdapter;
	ListView listView, selectedListView;
	Main_service service;
	boolean ready = false;
	/**
	 * A null array means the group has no variables; otherwise each Channel holds a name and that
	 * variable's position in adapter.
	 */
	Channel[] selected20Vars = null;
	Channel[] selected100Vars = null;
	Channel[] selectedSynVars = null;
	String searchText = null;
	String lastSearchText = null;
	int matchPosition = 0;
	RadioButton radio20 = null;
	RadioButton radio100 = null;
	RadioButton radioSyn = null;
	private ServiceConnection serviceConnection = new ManagerServiceConnection(this);
	Handler handler = new ManagerHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.variables_manager_layout);
		adapter = new SelectableVarAdapter(Variables_Manager.this);
		listView = (ListView) findViewById(R.id.variables_manager_listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ListItemClickListener(this));
		selectedAdapter = new SelectableVarAdapter(this);
		selectedListView = (ListView) findViewById(R.id.variables_manager_listView_selected);
		selectedListView.setAdapter(selectedAdapter);
        selectedListView.setOnItemClickListener(new SelectedItemClickListener(this));
		EditText edit = (EditText) findViewById(R.id.variables_manager_search_text);
		Button btn = (Button) findViewById(R.id.variables_manager_bt_next);
        btn.setOnClickListener(new NextClickListener(this));
		btn = (Button) findViewById(R.id.variables_manager_bt_ok);
		btn.setOnClickListener(new SaveRecordedVarsClickListener(this));
		btn = (Button) findViewById(R.id.variables_manager_bt_loadFile);
		btn.setOnClickListener(new LoadFileClickListener(this));
		edit.addTextChangedListener(new RecordedVarsSearchTextWatcher(this));
		radio20 = (RadioButton) findViewById(R.id.variables_manager_radio20);
		radio20.setOnClickListener(new Radio20ClickListener(this));
		radio100 = (RadioButton) findViewById(R.id.variables_manager_radio100);
		radio100.setOnClickListener(new Radio100ClickListener(this));
		radioSyn = (RadioButton) findViewById(R.id.variables_manager_radiosyn);
		radioSyn.setOnClickListener(new RadioSynClickListener(this));
		// Bound here and unbound in onDestroy, so the binding lasts as long as the activity.
		bindService(new Intent(this, Main_service.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

	@Override
	protected void onDestroy() {
		unbindService(serviceConnection);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case 0:
			if(resultCode == Activity.RESULT_OK) {
				Bundle extras = data.getExtras();
				String filePath = extras.getString("filename");
				try {
					// All three groups are cleared before reading, so the file replaces the whole
					// selection. A read error partway through leaves only the names read so far,
					// and the Toast below reports it.
					selected20Vars = null;
					selected100Vars = null;
					selectedSynVars = null;
					// type stays 0 until the first header, so names before any 20ms, 100ms or Syn
					// line are ignored, and headers must match exactly, including case.
					int type = 0;
					FileReader fr = new FileReader(filePath);
					BufferedReader br = new BufferedReader(fr);
					String line = "";
					while(true) {
						line = "";
						while(line.equals("")) {
							line = br.readLine();
							if(line == null)
								break;
						}
						if(line == null)
							break;
						if(line.equals("20ms")) {
							type = 1;
							continue;
						}
						if(line.equals("100ms")) {
							type = 2;
							continue;
						}
						if(line.equals("Syn")) {
							type = 3;
							continue;
						}
						if(type == 1) {
							// A name is matched against the full list by a linear scan that takes
							// only the first match. Names not in the list are dropped, and a name
							// listed twice is added twice.
							for(int i=0;i<adapter.getCount();i++) {
								if(adapter.getVariable(i).name.equals(line)) {
									if(selected20Vars == null) {
										selected20Vars = new Channel[1];
										selected20Vars[0] = new Channel();
										selected20Vars[0].name = line;
										selected20Vars[0].index = i;
									}
									else {
										// The array grows by one slot per name, so three names
										// give lengths 1, 2 and 3, with the earlier entries copied
										// each time.
										Channel[] array = new Channel[selected20Vars.length+1];
										System.arraycopy(selected20Vars, 0, array, 0, selected20Vars.length);
										selected20Vars = array;
										selected20Vars[selected20Vars.length-1] = new Channel();
										selected20Vars[selected20Vars.length-1].name = line;
										selected20Vars[selected20Vars.length-1].index = i;
									}
									break;
								}
							}
						}
						else if(type == 2) {
							for(int i=0;i<adapter.getCount();i++) {
								if(adapter.getVariable(i).name.equals(line)) {
									if(selected100Vars == null) {
										selected100Vars = new Channel[1];
										selected100Vars[0] = new Channel();
										selected100Vars[0].name = line;
										selected100Vars[0].index = i;
									}
									else {
										Channel[] array = new Channel[selected100Vars.length+1];
										System.arraycopy(selected100Vars, 0, array, 0, selected100Vars.length);
										selected100Vars = array;
										selected100Vars[selected100Vars.length-1] = new Channel();
										selected100Vars[selected100Vars.length-1].name = line;
										selected100Vars[selected100Vars.length-1].index = i;
									}
									break;
								}
							}
						}
						else if(type == 3) {
							for(int i=0;i<adapter.getCount();i++) {
								if(adapter.getVariable(i).name.equals(line)) {
									if(selectedSynVars == null) {
										selectedSynVars = new Channel[1];
										selectedSynVars[0] = new Channel();
										selectedSynVars[0].name = line;
										selectedSynVars[0].index = i;
									}
									else {
										Channel[] array = new Channel[selectedSynVars.length+1];
										System.arraycopy(selectedSynVars, 0, array, 0, selectedSynVars.length);
										selectedSynVars = array;
										selectedSynVars[selectedSynVars.length-1] = new Channel();
										selectedSynVars[selectedSynVars.length-1].name = line;
										selectedSynVars[selectedSynVars.length-1].index = i;
									}
									break;
								}
							}
						}
					}
					br.close();
					fr.close();
					// Only the group whose radio button is checked is shown.
					refreshSelected();
				}catch(Exception ex) {
					ex.printStackTrace();
					Toast.makeText(Variables_Manager.this, "Load Failed!", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	/**
	 * 刷新选中的变量列表.
	 */
	final void refreshSelected() {
		// Nothing changes until ready is true, so earlier calls leave the shown list as it was.
		if(ready) {
			selectedAdapter.clearItems();
			if(radio20.isChecked()) {
				if(selected20Vars != null) {
					for(int i=0;i<selected20Vars.length;i++)
						selectedAdapter.addItem(selected20Vars[i].name, selected20Vars[i].index);
				}
			}
			else if(radio100.isChecked()) {
				if(selected100Vars != null) {
					for(int i=0;i<selected100Vars.length;i++)
						selectedAdapter.addItem(selected100Vars[i].name, selected100Vars[i].index);
				}
			}
			else if(radioSyn.isChecked()) {
				if(selectedSynVars != null) {
					for(int i=0;i<selectedSynVars.length;i++)
						selectedAdapter.addItem(selectedSynVars[i].name, selectedSynVars[i].index);
				}
			}
			// notifyDataSetChanged makes the list view redraw with the new items.
			selectedAdapter.notifyDataSetChanged();
			selectedListView.postInvalidate();
		}
	}

	/**
	 * Copies the shown selected list into the array of the checked rate.
	 */
	final void saveSelected() {
		// The group written is whichever is checked when this runs, so it must run before the
		// checked button changes, or the shown list would be stored under the new group. An empty
		// shown list leaves a zero-length array, not null.
		if(radio20.isChecked()) {
			selected20Vars = new Channel[selectedListView.getCount()];
			for(int i=0;i<selectedListView.getCount();i++) {
				selected20Vars[i] = new Channel();
				selected20Vars[i].name = selectedAdapter.getVariable(i).name;
				selected20Vars[i].index = selectedAdapter.getVariable(i).index;
			}
		}
		else if(radio100.isChecked()) {
			selected100Vars = new Channel[selectedListView.getCount()];
			for(int i=0;i<selectedListView.getCount();i++) {
				selected100Vars[i] = new Channel();
				selected100Vars[i].name = selectedAdapter.getVariable(i).name;
				selected100Vars[i].index = selectedAdapter.getVariable(i).index;
			}
		}
		else if(radioSyn.isChecked()) {
			selectedSynVars = new Channel[selectedListView.getCount()];
			for(int i=0;i<selectedListView.getCount();i++) {
				selectedSynVars[i] = new Channel();
				selectedSynVars[i].name = selectedAdapter.getVariable(i).name;
				selectedSynVars[i].index = selectedAdapter.getVariable(i).index;
			}
		}
	}

}
