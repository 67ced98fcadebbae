/*
 * Runs the main measuring screen. It starts and binds Main_service, then shows the service's
 * channels in a list that is rebuilt from the service's static channel arrays. onCreate posts two
 * delayed runnables, initRunnable after initialDelay and statusRunnable after pollInterval, and
 * listener objects built with this activity handle the buttons, list clicks and screen taps. Menu
 * actions read service.state first and do nothing until serviceConnected is set. Default aliases
 * from an XML resource are copied once into personal_config.xml without overwriting stored keys,
 * and choosing Exit is the only path that also stops the service when the screen is destroyed.
 */
package dorvitro.software.DataRecorder;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.xmlpull.v1.XmlPullParser;

public class DorvitroProCalActivity extends Activity {
	
	//general definitions
	private boolean exitRequested=false;

	/**
	 * Milliseconds before initRunnable first runs on startHandler.
	 */
	long initialDelay=500;		
	/**
	 * Milliseconds between status polls. It is static and shared, set in onCreate from the
	 * display_in_value preference (100 when false, 300 when true), and it is also the step that
	 * advances hideTimer.
	 */
	static long pollInterval=300;
	
	/**
	 * Set through setServiceConnected once the binding has delivered the service;
	 * onMenuItemSelected refuses to act while it is false.
	 */
	boolean serviceConnected=false;
	boolean a2lChanged=false;
	boolean useSensorForAcc=false;
	/**
	 * refreshVariableList reloads showDescription and textSize on every call, while displayInValue
	 * is read only in onCreate.
	 */
	public static boolean showDescription=false;
	public static boolean displayInValue=false;
	
	/**
	 * Milliseconds of auto-hide time counted up by refreshVariableList. It is reset to 0 when the
	 * buttons hide, in onResume and in resetHideTimer.
	 */
	static int hideTimer=0;
	public static int textSize;
	
	Context appContext;	
	Main_service service;

	BluetoothAdapter bluetoothAdapter=null;
		
	/**
	 * A copy of service.state taken at the start of onMenuItemSelected.
	 */
	int measureState=0;
	
	ProgressBar accProgress=null;
	
	/**
	 * Name of the A2L file last chosen through the file picker; it is also saved under last_a2l.
	 */
	String a2lFileName=null;
		
	boolean statusPollBusy=false;
	
	Handler statusHandler = new Handler();
	
	Handler startHandler = new Handler();
	Handler activityHandler = new ActivityHandler(this);
		
	Handler measureHandler=new ScreenRefreshHandler(this);
	Runnable initRunnable=new InitRunnable(this);
	Runnable statusRunnable=new PollRunnable(this);	
	
	boolean accUpdateBusy=false;
	
	Handler accHandler=new Handler();
	
	//posted while the acceleration sensor option is enabled
	Handler sensorHandler=new ProgressHandler(this);
	Runnable sensorRunnable=new InitMessageRunnable(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        appContext = this.getApplicationContext();
        
        // Starting the service as well as binding it keeps the service alive after onDestroy
        // unbinds, unless Exit was chosen. The bound instance arrives later through
        // serviceConnection.
        Intent serviceIntent=new Intent(this,Main_service.class);
		this.startService(serviceIntent);
		this.bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        
        //get and set parameters
        SharedPreferences sharedPreferences=this.getSharedPreferences("preferences.xml", MODE_PRIVATE);
        DorvitroProCalActivity.textSize=sharedPreferences.getInt("text_size", 30);       
        DorvitroProCalActivity.displayInValue=sharedPreferences.getBoolean("display_in_value", false);
        
        // The interval is fixed here and cannot change until the next onCreate, which is why
        // onResume only warns when the preference differs.
        if(!displayInValue)
        {
        	DorvitroProCalActivity.pollInterval=100;
        }
        else
        	DorvitroProCalActivity.pollInterval=300;
        
        startHandler.postDelayed(initRunnable, initialDelay);        
                
        variableList=(ListView)findViewById(R.id.main_activity_variables_listView);
        accProgress=(ProgressBar)findViewById(R.id.main_activity_Acc_progressBar);
        variableAdapter=new MainVarAdapter(this);
        variableList.setAdapter(variableAdapter);
        
        // The first status poll runs after one pollInterval; any further posts are left to
        // statusRunnable.
        statusHandler.postDelayed(statusRunnable, pollInterval);
        //give onClick method to buttons        
        ImageButton startMeasureButton=(ImageButton)findViewById(R.id.main_activity_bt_measuring);
        startMeasureButton.setOnClickListener(new StartMeasureClickListener(this));
        
        ImageButton recordButton = (ImageButton)findViewById(R.id.main_activity_bt_record);
        recordButton.setOnClickListener(new ConnectClickListener(this));
        
        ImageButton stopButton=(ImageButton)findViewById(R.id.main_activity_bt_stop);
        stopButton.setOnClickListener(new StopClickListener(this));
        
        Button menuButton=(Button)findViewById(R.id.main_activity_bt_menu);
        menuButton.setOnClickListener(new MenuClickListener(this));
        
        LinearLayout linearLayout3=(LinearLayout)findViewById(R.id.main_linearLayout3);
        linearLayout3.setOnClickListener(new ScreenTouchListener(this));
        
        //for variable list
        ListView list=(ListView)findViewById(R.id.main_activity_variables_listView);
        list.setOnItemClickListener(new VarItemClickListener(this));
        list.setOnItemLongClickListener(new VarItemLongClickListener(this));
        
        //import default configuration items    

        XmlResourceParser personalConfigXml=getResources().getXml(R.xml.default_alias);

        // Defaults from the default_alias resource go into personal_config.xml only for names that
        // have no stored value yet, so values already saved are kept across restarts.
        SharedPreferences personalParSp=getSharedPreferences("personal_config.xml", MODE_PRIVATE);
        SharedPreferences.Editor personalParSpEdit=personalParSp.edit();
        int eventType;
        try {
			// The first next() moves past START_DOCUMENT, so the loop starts on the root element.
			personalConfigXml.next();

			eventType=personalConfigXml.getEventType();
			while(eventType!=XmlPullParser.END_DOCUMENT){
				// Depth 2 means direct children of the root element; the root and any deeper tags
				// are skipped.
				if(eventType==XmlPullParser.START_TAG && personalConfigXml.getDepth()==2)
				{
					if(personalConfigXml.getName().toLowerCase().equals("string"))
					{
						
						String name=personalConfigXml.getAttributeValue(null, "name");
						// A string entry takes its element text: next() steps onto the text event,
						// and a name is written only when no string is stored for it.
						if(personalParSp.getString(personalConfigXml.getAttributeValue(null, "name"), null)==null)
						{
							personalConfigXml.next();
							personalParSpEdit.putString(name, personalConfigXml.getText());
						}
					}
					else if(personalConfigXml.getName().toLowerCase().equals("float"))
					{
						String name=personalConfigXml.getAttributeValue(null, "name");
						// Float entries carry their number in a value attribute. Float.parseFloat
						// throws on bad text, and the catch below then ends the whole import.
						if(!personalParSp.contains(personalConfigXml.getAttributeValue(null, "name")))
							personalParSpEdit.putFloat(name, Float.parseFloat(
									personalConfigXml.getAttributeValue(null, "value")));
					}						
				}
				personalConfigXml.next();
				eventType=personalConfigXml.getEventType();					
			}
			// The commit happens once, after the whole document. An exception skips it, so none of
			// the collected defaults are saved.
			personalParSpEdit.commit();
        } catch (Exception e) {
			e.printStackTrace();
		}//end try
        personalConfigXml.close();
        
    }//end onCreate()
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater=getMenuInflater();
        inflater.inflate(R.menu.option_menu, menu);        
    	return true;
    }
    
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
    	super.onActivityResult(requestCode,resultCode,data);
    	// Request code 2 is the device picker, 3 the Bluetooth enable prompt and 4 the A2L file
    	// picker.
    	switch(requestCode){
    	case 2:
    		if(resultCode==Activity.RESULT_OK)
    		{
    			String address=data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
    			// The default adapter, as this screen may have been recreated while the list was open.
    			BluetoothDevice device=BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    			// Connecting is handed to the service; the service's state then decides which menu
    			// actions are allowed.
    			service.connectDevice(device);    			
    		}    		
    		break;
    	case 4:
    		if(resultCode==RESULT_OK){
    			this.a2lFileName=data.getExtras().getString("filename");
    			SharedPreferences sp = this.getSharedPreferences("preferences.xml", Context.MODE_PRIVATE);
    			SharedPreferences.Editor editor = sp.edit();
    			editor.putString("last_a2l", a2lFileName);    			
    			editor.commit();
    			// a2lChanged records that a new file was picked; clearA2lChanged resets it.
    			this.a2lChanged=true;			
    		}
    		break;
    	case 3:
    		if(resultCode == Activity.RESULT_OK){
    			// Bluetooth is now on, so the flow continues to the device picker, whose answer
    			// comes back as request 2.
    			openDeviceList();
    		}else{
    			Log.d("Bluetooth","BT not enabled");
    			Toast.makeText(this, R.string.bt_not_enabled_leaving,Toast.LENGTH_SHORT ).show();
    		}
    	default:    			
    	}
    }
    
    /**
     * Opens the device picker; its result returns as request code 2 carrying the chosen address.
     */
    final void openDeviceList(){
    	Intent serverIntent=new Intent(this,DeviceListActivity.class);
    	startActivityForResult(serverIntent, 2);
    }
    @Override
    public boolean onMenuItemSelected(int featureId,MenuItem item){
    	// Every action below needs the bound service to read its state, so the menu does nothing
    	// before serviceConnected is set.
    	if(!serviceConnected)
    		return false;
    	
    	measureState=service.state;
		
    	 switch(item.getItemId()){
    	    case R.id.menu_Open_a2l_file:
    	    	// Opening a new A2L file is refused while one is loading, and also in
    	    	// STATE_POLLING or any higher state.
    	    	if(measureState==Main_service.STATE_LOADING)
    			{
    				Toast.makeText(this, R.string.toast_a2l_is_loading, Toast.LENGTH_SHORT).show();
    				return false;
    			}
    			if(measureState>=Main_service.STATE_POLLING)
    			{
    				Toast.makeText(this, R.string.toast_plz_stop_measuring_first, Toast.LENGTH_SHORT).show();
    				return false;
    			}
    			Intent intent=new Intent();
    			intent.setClass(this, frm_openfile.class);
    			intent.putExtra("filetype", "a2l");
    			this.startActivityForResult(intent, 4);
    	    	return true;
    	    case R.id.menu_about:
    	    	Intent aboutIntent=new Intent(this,About_us.class);
    	    	this.startActivity(aboutIntent);
    	    	break;  	    	
    	    case R.id.menu_Settings:
    	    	intent=new Intent();
    			intent.setClass(this, Settings.class);
    			this.startActivity(intent);
    	    	break;
    	    case R.id.menu_read_dtc:
    	    	if(measureState>=Main_service.STATE_POLLING)
    			{
    				Toast.makeText(this, R.string.toast_plz_stop_measuring_first, Toast.LENGTH_SHORT).show();
    				return false;
    			}
    	    	// Below state 4 a connection is still needed. Under 2 the user is asked to load an
    	    	// A2L file first. Otherwise Bluetooth is enabled or the device list is opened, and
    	    	// the action ends here, so the status query only runs on a later selection.
    	    	if(measureState<4)
    			{
    	    		if(measureState<2)
    				{
    					Toast.makeText(appContext, R.string.toast_plz_Load_a2l_first, Toast.LENGTH_SHORT).show();
    					return false;
    				}    			
    				/**
    				 * bt device list
    				 */   
    	    		bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
    	    		if(bluetoothAdapter==null)
    	    		{
    	    			Toast.makeText(appContext, "Bluetooth is not available",
    	    					Toast.LENGTH_LONG).show();
    	    			return false;
    	    		}
    	    		// If Bluetooth is off, the enable prompt returns as request 3, which opens the
    	    		// device list on success.
    	    		if(!bluetoothAdapter.isEnabled()){
    	    			Intent enableBtIntent=new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    	    			startActivityForResult(enableBtIntent, 3);
    	    		}
    	    		else{
    	    			openDeviceList();
    	    		}
    	    		// This toast is shown in both branches, before the user has picked any device.
    	    		Toast.makeText(this, R.string.toast_plz_connect_to_ecu, Toast.LENGTH_SHORT).show();
    				return false;
    			}
    			// Reached only when the state is at least 4 and below STATE_POLLING.
    			service.queryStatus();
    			    			
    	    	break;
    	    case R.id.menu_hide_menu:
    	    	LinearLayout ll2=(LinearLayout)findViewById(R.id.main_linearLayout2);
    	    	TextView status=(TextView)findViewById(R.id.Status_Text);
    	    	ProgressBar acc=(ProgressBar)findViewById(R.id.main_activity_progressBar1);
    	    	// Hides the button row, the status text and the progress bar; refreshVariableList
    	    	// hides the same three views for auto-hide.
    	    	ll2.setVisibility(View.GONE);
    	    	status.setVisibility(View.GONE);
    	    	acc.setVisibility(View.GONE);
    	    	Toast.makeText(this, R.string.toast_click_screen_to_show_buttons_again,
    					Toast.LENGTH_SHORT).show();    
    	    	break;
    	    case R.id.menu_exit:
    	    	
    	    	// Tells onDestroy to stop the service as well as unbind it.
    	    	this.exitRequested=true;
    	    	finish();
    	    	return true;
    	    default:
    	    	return false;    	    	    	    	
    	    }
    	 
    	 return false;
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    	
    	SharedPreferences sp=this.getSharedPreferences("preferences.xml", Context.MODE_PRIVATE);
    	this.useSensorForAcc=sp.getBoolean("use_sensor_for_acc", false);
    	// When the option is enabled, the sensor runnable is posted again on every resume.
    	if(useSensorForAcc)
    		accHandler.postDelayed(sensorRunnable, 100);
    	// The keep_screen_on preference reaches the service only if it is already bound at resume
    	// time.
    	if(serviceConnected)
    		service.setWakeLockHeld(sp.getBoolean("keep_screen_on", false));   
    	// The static displayInValue still holds the value read in onCreate, so a changed
    	// preference only triggers this notice until the screen is recreated.
    	if(DorvitroProCalActivity.displayInValue!=sp.getBoolean("display_in_value", false))
    		Toast.makeText(this, R.string.toast_display_mode_changed, Toast.LENGTH_SHORT).show();
    	// Returning to the screen restarts the auto-hide countdown.
    	DorvitroProCalActivity.hideTimer=0;
    }
    
    @Override
    protected void onDestroy(){
    	
    	// Without Exit, the started service keeps running after this activity is gone; unbinding
    	// happens in both cases.
    	if(exitRequested){
    		Intent serviceIntent=new Intent(this,Main_service.class);
    		this.stopService(serviceIntent);
    	}
    	
    	unbindService(serviceConnection);
    	Log.d("MainActivity", "im killed!");     	
    	super.onDestroy();
    }
    @Override
    public void openOptionsMenu(){
    	super.openOptionsMenu();
    }
    /////////////////runnables and handlers.//////////////////////////////
    
    //updates dashboard data on screen
    MainVarAdapter variableAdapter;
    ListView variableList;
    
    static void resetHideTimer()
    {
    	hideTimer=0;
    }
    
    /** rebuilds the displayed variable list and hides the buttons after a while if configured */
    static void refreshVariableList(DorvitroProCalActivity activity)
    {
    	int index=0;
    	// The list is left unchanged until the service is bound, and also while
    	// Main_service.loadingConfig is set.
    	if(activity.serviceConnected && !Main_service.loadingConfig)
    	{
    		// The adapter is emptied and refilled on every call rather than updated in place.
    		activity.variableAdapter.clearItems();
    		activity.variableAdapter.notifyDataSetChanged();
    		activity.variableList.postInvalidate();
    		
    		SharedPreferences sp=activity.getSharedPreferences("preferences.xml", Context.MODE_PRIVATE);
    		boolean showAllVars=sp.getBoolean("show_all_vars", false);
    		showDescription=sp.getBoolean("display_description", false);
    		textSize=sp.getInt("text_size", 30);
    		// hideTimer only advances when auto_hide_buttons is on, because the assignment sits
    		// after the short-circuit &&. Each call adds pollInterval, so at 300 ms the seventh
    		// call reaches 2100 and hides the views, and at 100 ms the twentieth call reaches
    		// 2000.
    		if(sp.getBoolean("auto_hide_buttons", false) && (hideTimer=(int)(hideTimer+pollInterval))>=2000)
    		{
    			hideTimer=0;
    			LinearLayout ll2=(LinearLayout)activity.findViewById(R.id.main_linearLayout2);
    			TextView status=(TextView)activity.findViewById(R.id.Status_Text);
    			ProgressBar acc=(ProgressBar)activity.findViewById(R.id.main_activity_progressBar1);
    			ll2.setVisibility(View.GONE);
    			status.setVisibility(View.GONE);
    			acc.setVisibility(View.GONE);
    		}
    		
    		// Channels are added from channels20ms, then channelsSyn, then channels100ms. A
    		// channel is shown if it is enabled or if show_all_vars is set.
    		if(Main_service.channels20ms!=null)
    		{
    			for(int i=0;i<Main_service.channels20ms.length;i++)
    				if(Main_service.channels20ms[i].enabled || showAllVars)
    					activity.variableAdapter.addItem(Main_service.channels20ms[i]);
    		}
    		if(Main_service.channelsSyn!=null)
    		{
    			for(int i=0;i<Main_service.channelsSyn.length;i++)
    				if(Main_service.channelsSyn[i].enabled || showAllVars)
    					activity.variableAdapter.addItem(Main_service.channelsSyn[i]);
    		}
    		if(Main_service.channels100ms!=null)
    		{
    			for(;index<Main_service.channels100ms.length;index++)
    				if(Main_service.channels100ms[index].enabled || showAllVars)
    					activity.variableAdapter.addItem(Main_service.channels100ms[index]);
    		}
    		activity.variableAdapter.notifyDataSetChanged();
    		activity.variableList.postInvalidate();
    	}
    }
    
    static void clearA2lChanged(DorvitroProCalActivity activity)
    {
    	activity.a2lChanged=false;
    }
    
    static void setServiceConnected(DorvitroProCalActivity activity)
    {
    	activity.serviceConnected=true;
    }
    
    /**
     * Must run on the UI thread, because it changes a view directly.
     */
    public final void setStatus(CharSequence content)
    {
    	TextView status=(TextView)findViewById(R.id.Status_Text);
    	status.setText(content);
    }
    public final void setStatusWithProgress(CharSequence content,int value)
    {
    	TextView status=(TextView)findViewById(R.id.Status_Text);
    	status.setText(content);
    	ProgressBar progress=(ProgressBar)findViewById(R.id.main_activity_progressBar1);
    	progress.setProgress(value);
    }
    
     /**
      * Built during field initialisation with this activity, so it already exists when onCreate
      * passes it to bindService and onDestroy passes it to unbindService.
      */
     private ServiceConnection serviceConnection=new MainServiceConnection(this);
    
}
