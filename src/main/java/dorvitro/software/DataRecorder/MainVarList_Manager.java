/*
 * Lets the user choose which channel names go into a selected list. allAdapter holds every channel
 * name from Main_service, selectedAdapter holds the chosen ones, and item-click listeners are
 * attached to both lists. The selection is read from default_mainvarslist.ini in app storage,
 * which is copied from the bundled asset on first use, and request code 0 can replace it from a
 * file the user picks. selectedAdapter, selectedList and listReady are static, so refreshLists,
 * triggered by message 0 on refreshHandler, can redraw the selected list without an instance; it
 * does nothing until onCreate has filled the lists.
 */
package dorvitro.software.DataRecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class MainVarList_Manager extends Activity {
	 SelectableVarAdapter allAdapter;
	 static SelectableVarAdapter selectedAdapter;
	 /**
	  * Set only after onCreate has filled the lists from loaded measurements. refreshLists checks
	  * it because the static adapter and list are not assigned before onCreate.
	  */
	 static boolean listReady = false;
	 String searchText=null;
	 String lastSearchText=null;
	 int matchPosition=0;
	 
	 static ListView selectedList;
	 ListView allList;
	 RadioButton filterAllRadio=null;
	 RadioButton filterSelectedRadio=null;
	 RadioButton filterCustomRadio=null;
	 
	 static Handler refreshHandler=new MainVarListHandler();


	public static class MainVarListHandler extends Handler
	{
		 @Override
		 public void handleMessage(Message msg){
			 // Only message code 0 is handled; any other code is ignored.
			 switch(msg.what){
			 case 0:				
				 refreshLists();
				 break;
			 }
		 }
	}
	
	static void refreshLists(){
		if(listReady){
			selectedAdapter.notifyDataSetChanged();
			selectedList.postInvalidate();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode,resultCode,data);    	
    	switch(requestCode)
    	{
    	case 0:
    		// A cancelled picker leaves the current selection untouched.
    		if(resultCode!=Activity.RESULT_OK)
    			break;    	
    		
    		String var;
    		String filename=data.getExtras().getString("filename");
    		try{
    			var="";    		
	    		FileReader fr=new FileReader(filename);
	    		BufferedReader br=new BufferedReader(fr);
	    		// The selection is cleared before reading, so an error partway through leaves only
	    		// the names read so far.
	    		selectedAdapter.clearItems();
	    		while(true)
	    		{
	    			var="";
	    			// Blank lines are skipped; a null line marks end of file and ends both loops.
	    			while(var.equals(""))
	    			{
	    				var=br.readLine();
	    				if(var==null)
	    					break;
	    			}
	    			if(var==null)
	    				break;	    			
	    			// A name is added once for each matching position in allAdapter, paired with
	    			// that position; names with no match are dropped.
	    			for(int i=0;i<allAdapter.getCount();i++)
	    			{
	    				if(var.equals(allAdapter.getVariable(i).name))
	    	    			selectedAdapter.addItem(var, i);
	    			}
	    		}
	    		selectedAdapter.notifyDataSetChanged();
	    		br.close();
	    		fr.close();
	    		MainVarList_Manager.refreshLists();
    		}
    		catch(Exception e){
    			e.printStackTrace();
    			Toast.makeText(this, "Load Failed!", Toast.LENGTH_SHORT).show();
    		}
    		
    	}
   
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.main_var_list_layout);
	    
	    allAdapter=new SelectableVarAdapter(this);	    	    
	    allList=(ListView)findViewById(R.id.main_var_list_listView);
	    
	    allList.setAdapter(allAdapter);
	    this.allList.setOnItemClickListener(new VarListItemAddListener(this));
	    
	    selectedAdapter=new SelectableVarAdapter(this);
	    selectedList=(ListView)findViewById(R.id.main_var_list_listView_selected);
	    selectedList.setAdapter(selectedAdapter);
	    selectedList.setOnItemClickListener(new VarListItemRemoveListener(this));
	    EditText t=(EditText)findViewById(R.id.main_var_list_search_text);
	    
	    Button bt=(Button)findViewById(R.id.main_var_list_bt_next);
	    
	    
	    bt.setOnClickListener(new SearchClickListener(this));
	    bt=(Button)findViewById(R.id.main_var_list_bt_ok);
	    bt.setOnClickListener(new SaveVarsClickListener(this));
	    bt=(Button)findViewById(R.id.main_var_list_bt_loadFile);
	    bt.setOnClickListener(new OpenFileClickListener(this));
	    t.addTextChangedListener(new SearchTextWatcher(this));	    
	                   	    	                    	  
	    // Without parsed measurements, the full list shows only a hint item and listReady stays
	    // false.
	    if(DataRecorderParser.measurements==null)
	    {
	    	allAdapter.addItem(this.getText(R.string.text_no_vars_plz_load_a2l).toString(),0);
	    	allAdapter.notifyDataSetChanged();
	    	allList.postInvalidate();
	    }
	    else    //measurements != null
	    {
	    	allAdapter.clearItems();
	    	
		    // Names are added from channels20ms, then channels100ms, then channelsSyn, and the
		    // index stored with each name restarts at 0 for every group.
		    if(Main_service.channels20ms!=null)
		    {	          		
		 		for(int i=0;i<Main_service.channels20ms.length;i++)
		 			allAdapter.addItem(Main_service.channels20ms[i].name, i);
		    }
		    if(Main_service.channels100ms!=null)
		    {
		 		for(int i=0;i<Main_service.channels100ms.length;i++)
		 			allAdapter.addItem(Main_service.channels100ms[i].name, i);
		    }
		    if(Main_service.channelsSyn!=null)
		    {
		 		for(int i=0;i<Main_service.channelsSyn.length;i++)
		 			allAdapter.addItem(Main_service.channelsSyn[i].name, i);
		    }
		    
		    allAdapter.notifyDataSetChanged();
 	    	allList.postInvalidate();
 	    	
 	    	File file = new File(this.getFilesDir() + File.separator + "default_mainvarslist.ini");
 	    	// On first use, the bundled default list is copied byte by byte into private storage;
 	    	// a failed copy is only logged.
 	    	if(!file.exists())
 	    	{ 	  
 	    		try{
	 	    		InputStream in=getAssets().open("default_mainvarslist.ini");	    		
	 	    		
	 	    		FileOutputStream fos=openFileOutput("default_mainvarslist.ini", Context.MODE_PRIVATE);
		    		int i;		    		
		    		
		    		while((i=in.read())!=-1)
		    			fos.write(i);
		    		
		    		fos.close();
		    		in.close();	    		 	    		    		    	
	    		}
	    		catch(IOException e)
		    	{
		    		e.printStackTrace();
		    	}
 	    	}
	 	    
 		    if(file.exists())
 		    {    		    		    		    	

		    	try {	    		
		    		FileReader fr=new FileReader(file);
		    		BufferedReader br=new BufferedReader(fr);
		    		
		    		// At most DataRecorderParser.rowCount non-blank names are read, fewer if the
		    		// file ends first, and each name is matched against every allAdapter position.
		    		for(int i=0;i<DataRecorderParser.rowCount;i++)
		    		{	    		
		    			String var="";
			    		while(var.equals(""))
			    		{
			    			var=br.readLine();	
			    			if(var==null)
			    				break;
			    			
			    		}
			    		if(var==null)
			    			break;
		    			for(int index=0;index<allAdapter.getCount();index++)
		    			{
		    				if(var.equals(allAdapter.getVariable(index).name))
		    	    			selectedAdapter.addItem(var, index);
		    			}
		    		}
		    		
		    		br.close();
		    		fr.close();
		    	}
		    	catch(Exception e )
		    	{
		    		e.printStackTrace();
		    	}
	    	}
	    	// The redraw is only queued here. listReady is set on the next line, and refreshLists
	    	// needs it set before it touches the static list.
	    	Message msg=new Message();
        	msg.what=0;//refresh the lists
        	MainVarList_Manager.refreshHandler.sendMessage(msg);
	    	MainVarList_Manager.listReady=true;	    	
		    
	    }
	       
	}
	
	
}
