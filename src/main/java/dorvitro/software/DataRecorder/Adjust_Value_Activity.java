/*
 * Lets the user adjust one integer setting with a seek bar and an edit field. The range, the
 * current value, a scaling factor and an addition flag arrive as string extras on the starting
 * intent. Separate listener classes, each given this activity, handle slider moves, edit actions
 * and the OK and Cancel buttons, and they work on the fields declared here.
 */
package dorvitro.software.DataRecorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

public class Adjust_Value_Activity extends Activity {
	int factor;
	int min,max;
	int addition;
	int value;
	SeekBar seekBar;
	EditText valueEdit;
	TextView valueText;
	
	private Button okButton;
	private Button cancelButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adjust_value);
    	
		Intent intent = getIntent();
		// Each extra must be present and numeric, because parseInt throws NumberFormatException on
		// null or non-numeric text. Factor must also be nonzero, because the value is divided by
		// it below.
		factor = Integer.parseInt(intent.getStringExtra("factor"));
		value = Integer.parseInt(intent.getStringExtra("value"));
		max = Integer.parseInt(intent.getStringExtra("max"));
		min = Integer.parseInt(intent.getStringExtra("min"));
		addition = Integer.parseInt(intent.getStringExtra("addition"));
		
		seekBar = (SeekBar)findViewById(R.id.adjust_value_activity_seekBar1);
	    // The bar runs from 0 to max-min and is offset by min: for min 10, max 50 and value 30,
	    // the bar gets max 40 and progress 20.
	    seekBar.setMax(max-min);
	    seekBar.setProgress(value-min);
    	
	    valueEdit = (EditText)findViewById(R.id.adjust_value_activity_value);
	    // This is integer division, so value 30 with factor 10 shows "3".
	    valueEdit.setText(""+value/factor);
	    valueText = (TextView)findViewById(R.id.adjust_value_activity_textView1);
	    
	    // Only when addition is 0 is the preview text sized to the scaled value.
	    if(addition == 0) 
	    {
	    	valueText.setTextSize(value/factor);
	    }	    
	    	    
	    seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
	    
	    valueEdit.setOnEditorActionListener(new EditorActionListener(this));
	    
	    okButton = (Button)findViewById(R.id.adjust_value_activity_button_ok);	    
	    okButton.setOnClickListener(new AdjustOkClickListener(this));
	    
	    cancelButton = (Button)findViewById(R.id.adjust_value_activity_button_cancel);
	    cancelButton.setOnClickListener(new AdjustCancelClickListener(this));
	}

}
