/*
 * Edits the alias and three ordered limits (minimum, middle, maximum) of the measurement chosen by
 * the var_index extra. onCreate reads the current values from Main_service.preferences, using the
 * same keys and defaults as the service's loadPreferences, then shows them, wires the OK, Cancel
 * and Refresh listeners and runs validateInputs once. validateInputs parses and orders the limits,
 * writes the normalized text back and splits two progress bars by where the middle limit falls.
 */
package dorvitro.software.DataRecorder;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class Variables_Attribute_Activity extends Activity {
	
	String varName;
	String varDescription;
	
	String varAlias;

	float minValue;
	float secondValue;
	float maxValue;
	
	int varIndex;

	final int inputLimit = 10;
	
	/**
	 * If any limit fails to parse, shows a toast and returns false, leaving the limit fields and
	 * their text unchanged. Otherwise it forces min <= middle <= max with max above min, and
	 * stores the result in the fields.
	 */
	final boolean validateInputs() {
		EditText editText_A = (EditText) findViewById(R.id.var_attrs_activity_edittext_A);
		EditText editText_B = (EditText) findViewById(R.id.var_attrs_activity_edittext_B);
		EditText editText_C = (EditText) findViewById(R.id.var_attrs_activity_edittext_C);
		EditText editText_Alias = (EditText) findViewById(R.id.var_attrs_activity_edittext_alias);
		float a, b, c;
		
		try {
			varAlias = editText_Alias.getText().toString();
			a = Float.parseFloat(editText_A.getText().toString());
			b = Float.parseFloat(editText_B.getText().toString());
			// Order is enforced only by raising values: a=10, b=5, c=8 gives b=10, then c=10.
			if (b < a) b = a;
			c = Float.parseFloat(editText_C.getText().toString());
			if (c < b) c = b;
			// Three equal values would make c-a zero in the division below, so max is bumped; the
			// example above ends with c=11.
			if (c == a) c = a+1.0f;
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this.getApplicationContext(), R.string.toast_input_error, Toast.LENGTH_SHORT).show();
			return false;
		}
		
		// Writes back normalized text, so an entry of 10 shows as 10.0.
		editText_A.setText(a + "");
		editText_B.setText(b + "");
		editText_C.setText(c + "");

		ProgressBar pb1 = (ProgressBar) findViewById(R.id.var_attrs_activity_progressbar_a); 
		ProgressBar pb2 = (ProgressBar) findViewById(R.id.var_attrs_activity_progressbar_b);
		
		// Bar weights: a=0, b=25, c=100 gives 0.25 and 0.75, so the first bar takes a quarter of
		// the row.
		float third = (b-a)/(c-a);
		float thirds = 1.0f - third;
		pb1.setLayoutParams(new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.WRAP_CONTENT, third));
		pb2.setLayoutParams(new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.WRAP_CONTENT, thirds));

		minValue = a;
		secondValue = b;
		maxValue = c;
		
		return true;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.var_attrs_layout);
		ViewGroup.LayoutParams attributes = getWindow().getAttributes();
		attributes.width=ViewGroup.LayoutParams.FILL_PARENT;
		getWindow().setAttributes((WindowManager.LayoutParams) attributes);

		// A missing extra falls back to index 0, the first measurement.
		varIndex = getIntent().getIntExtra("var_index", 0);
		varName = DataRecorderParser.measurements[varIndex].name;
		varDescription = DataRecorderParser.measurements[varIndex].description;

		// Requires the service's onCreate to have set preferences.
		varAlias = Main_service.preferences.getString(varName, varName);
		minValue = Main_service.preferences.getFloat(varName+"|min", DataRecorderParser.measurements[varIndex].minDefault);
		secondValue = Main_service.preferences.getFloat(varName+"|2nd",  DataRecorderParser.measurements[varIndex].maxDefault/2.0f);
		maxValue = Main_service.preferences.getFloat(varName+"|max", DataRecorderParser.measurements[varIndex].maxDefault);
		
		TextView textView = (TextView)findViewById(R.id.var_attrs_activity_text_name);
		textView.setText(" "+varName);

		textView = (TextView)findViewById(R.id.var_attrs_activity_text_discription);
		textView.setText(" "+varDescription);
		
		EditText editTextAlias = (EditText)findViewById(R.id.var_attrs_activity_edittext_alias);
		editTextAlias.setText(varAlias);
		
		EditText editText = (EditText)findViewById(R.id.var_attrs_activity_edittext_A);
		editText.setText(minValue + "");
		editText = (EditText)findViewById(R.id.var_attrs_activity_edittext_B);
		editText.setText(secondValue + "");
		editText = (EditText)findViewById(R.id.var_attrs_activity_edittext_C);
		editText.setText(maxValue + "");

		setTitle(R.string.title_property);

		Button btnOK=(Button)findViewById(R.id.var_attrs_activity_button_ok);
		btnOK.setOnClickListener(new OkClickListener(this));

		Button btnCancel=(Button)findViewById(R.id.var_attrs_activity_button_cancel);
		btnCancel.setOnClickListener(new CancelClickListener(this));

		Button btnRefresh=(Button)findViewById(R.id.var_attrs_activity_button_refresh);
		btnRefresh.setOnClickListener(new RefreshClickListener(this));

		// Sizes the bars for the loaded values and normalizes their text before the user edits
		// anything.
		validateInputs();
	}
}
