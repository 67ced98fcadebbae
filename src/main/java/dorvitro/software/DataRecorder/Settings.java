/*
 * Shows the settings menu. Each time the activity is created, it copies Settings_menu.ini from the
 * app assets into internal storage, loads it into the list adapter and attaches an item click
 * listener. A result for request 0 stores the chosen text size in preferences.xml.
 */
package dorvitro.software.DataRecorder;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Settings extends Activity {

	public static String MENU_FILE_NAME = "Settings_menu.ini";

	ListView listView;
	SettingsAdapter menuAdapter;

	int measureState = 0;


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 0 is handled; a canceled result leaves the stored text_size unchanged.
		switch (requestCode) {
		case 0: /* Text size */
			if (resultCode == RESULT_OK) {
				SharedPreferences settings = getSharedPreferences("preferences.xml", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("text_size", data.getExtras().getInt("return_value"));
				editor.commit();

			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		listView = (ListView) findViewById(R.id.Settings_activity_list1);
		listView.setCacheColorHint(0x00000000);

		menuAdapter = new SettingsAdapter(this);

		listView.setAdapter(menuAdapter);

		File fileDir = new File(getFilesDir()+File.separator+MENU_FILE_NAME);


		InputStream assets;

		try {
			// The asset overwrites the stored copy on every start; if the asset cannot be opened,
			// an earlier stored copy is still loaded below.
			assets = this.getAssets().open(MENU_FILE_NAME);

			FileOutputStream fos = openFileOutput(MENU_FILE_NAME, MODE_PRIVATE);
			int size = 0;

			while((size=assets.read()) != -1){
				fos.write(size);

			}
			fos.close(); 
			assets.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		if (fileDir.exists()) {
			menuAdapter.loadFile(fileDir.getAbsolutePath());
		}

		menuAdapter.notifyDataSetChanged();
		listView.postInvalidate();


		// The item listener receives this activity.
		SettingsItemClickListener itemClickListener = new SettingsItemClickListener(this);
		listView.setOnItemClickListener(itemClickListener);

	}


}
