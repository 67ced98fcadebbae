/*
 * Runs as a bound Android service that keeps all recording state in static fields, so other
 * classes, such as the attribute activity, read and drive it through the class. onCreate sets up
 * the notification, application context, Bluetooth link, recorder, sensors, wake locks and the
 * per-channel settings store, and it must run before loadConfigFile, which depends on that context
 * and store. loadConfigFile parses a sectioned channel list into three Channel arrays.
 * loadVariableFile then enables the channels named in the ini file and applies their saved limits.
 * buildChannelRequest turns a channel list into a request frame and hands its total size to the
 * recorder. The state enters POLLING from READY through triggerPoll, moves to COLLECTING through
 * startCollecting, and returns through stopAcquisition.
 */
package dorvitro.software.DataRecorder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.FloatMath;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class Main_service extends Service {


	public static boolean logging = false;
	public static boolean usingDemoFile = false;
	/**
	 * Captured in onCreate and dereferenced without a check in loadVariableFile, so it must be set
	 * before any config loading.
	 */
	static Context appContext = null;

	/**
	 * Holds the variable list read from default_mainvarslist.ini; matchChannelsToIni compares
	 * channel names against its rows.
	 */
	public static DataRecorderParser variables = new DataRecorderParser();
	public static String deviceName = null;

	public static BluetoothLink bluetoothLink = null;
	static SensorRecorder dataEngine = null;
	/**
	 * Channel lists for the three config sections (20ms, 100ms, Syn). Null stands for an empty
	 * list: loadConfigFile nulls all three and the addChannel methods rebuild them one entry at a
	 * time.
	 */
	public static Channel[] channels20ms = null;
	public static Channel[] channels100ms = null;
	public static Channel[] channelsSyn = null;
	public static SampleClock clock = new SampleClock();

	/**
	 * The ordering of these values matters: startCollecting and stopAcquisition test state >=
	 * STATE_POLLING, so POLLING and COLLECTING must stay the two highest values.
	 */
	final static int
	STATE_UNINITIALIZED = 0,
	STATE_LOADING = 1,
	STATE_CONNECTING = 3,
	STATE_READY = 6,
	STATE_POLLING = 7,
	STATE_COLLECTING = 8;


	public static String statusText = "";
	/**
	 * One of the STATE_ constants: onCreate sets UNINITIALIZED, connectDevice CONNECTING,
	 * loadA2lFile LOADING, triggerPoll POLLING, startCollecting COLLECTING, and stopAcquisition
	 * returns it to READY.
	 */
	public static int state;
	public static boolean settingsReceived = false;
	/**
	 * Guard for loadConfigFile: a call made while this is set returns without doing anything.
	 */
	public static boolean loadingConfig = false;

	private static SensorManager sensorManager;
	private static Sensor accelerometerSensor;
    private static Sensor orientationSensor;
    private static Sensor linearAccelSensor;
    private static Sensor gravitySensor;

	private static PowerManager powerManager;
	private static PowerManager.WakeLock sensorWakeLock;
	private static PowerManager.WakeLock screenWakeLock;

	/**
	 * These flags track whether the listener is registered and whether the screen lock is held, so
	 * start/stop and acquire/release stay paired however often they are called. Both wake locks
	 * are reference-counted by default, so an unpaired acquire would need an extra release, and
	 * releasing a lock that is not held throws.
	 */
	private static boolean sensorsRegistered = false;
	private static boolean wakeLockHeld = false;
	public static int linkStatus;

	/**
	 * Per-channel settings store (personal_config.xml), set in onCreate. The channel name is the
	 * key for its alias, and the name plus |min, |2nd or |max is the key for each limit.
	 */
	public static SharedPreferences preferences;

	public static float sensorValue1=0;
	public static float sensorValue2=0;
	public static float sensorValue3=0;
	public static float sensorValue4=0; 
	public static float sensorValue5=0;
	public static float sensorValue6=0;  


	/**
	 * Latest acceleration components, read by getAccelMagnitude.
	 */
	public static float accelX=0;
	public static float accelY=0;
	public static float accelZ=0; 

    /**
     * A single listener receives events from every sensor startSensors registers, which lets
     * stopSensors detach it from all of them in one call.
     */
    private static SensorEventListener sensorListener =
    new AccelerometerListener();

	/**
	 * Registers the orientation and linear-acceleration sensors at the fastest rate and takes the
	 * partial wake lock so events keep arriving with the screen off. A repeat call while
	 * registered does nothing.
	 */
	public static void startSensors() {
		if (!sensorsRegistered) {
			sensorManager.registerListener(sensorListener, orientationSensor, SensorManager.SENSOR_DELAY_FASTEST);
			sensorManager.registerListener(sensorListener, linearAccelSensor, SensorManager.SENSOR_DELAY_FASTEST);
			sensorWakeLock.acquire();
			sensorsRegistered = true;
		}
	}


	/**
	 * The state is set to CONNECTING before the link is asked to connect, so it reads CONNECTING
	 * from the moment the attempt begins.
	 */
	public static void connectDevice(BluetoothDevice device) {
		Main_service.state = Main_service.STATE_CONNECTING;
		bluetoothLink.connect(device);
	}


	/**
	 * Acquires or releases the screen-bright wake lock. The wakeLockHeld flag turns repeated calls
	 * with the same value into no-ops, so the lock is acquired at most once.
	 */
	public static void setWakeLockHeld(boolean lockHeld) {
		if (lockHeld) {
			if (!wakeLockHeld) { 
				screenWakeLock.acquire();
				wakeLockHeld = true;
			}
		} else {
			if (wakeLockHeld) {
				screenWakeLock.release();
				wakeLockHeld = false;
			}
		}
	}


	// Builds the request frame for a channel list (header, then size and 16-bit address per channel)
	// and stores the summed size and the list on the recorder.
	static byte[] buildChannelRequest(Channel[] list, byte listId) {
		// Sum of the channels' byteSize values, kept in a short and stored on the recorder as
		// fastSize, mediumSize or syncSize below.
		short totalSize = 0;
		if (dataEngine != null) {
			// Four header bytes plus three per channel, so two channels give a 10-byte frame; byte
			// 3 is always zero.
			byte[] frame = new byte[list.length * 3 + 4];
			frame[0] = dataEngine.headerTag;
			frame[1] = dataEngine.syncTag;
			frame[2] = listId;
			frame[3] = 0;
			int pos = 4;
			for (int n = 0; n < list.length; n++) {
				// The first byte of each entry is the measurement's size, looked up through the
				// channel's index into the parsed measurements.
				frame[pos] = DataRecorderParser.measurements[list[n].index].byteSize;
				totalSize += frame[pos];
				pos++;
				// The address is sent high byte first: 0x1234 becomes 0x12 then 0x34.
				frame[pos] = (byte) (DataRecorderParser.measurements[list[n].index].ecuAddress >> 8);
				frame[pos + 1] = (byte) (DataRecorderParser.measurements[list[n].index].ecuAddress & 0xff);
				pos += 2;
			}
			// The recorder gets the static list that matches the id: 2 is channels20ms, 4 is
			// channels100ms and 1 is channelsSyn. Any other id builds a frame but stores nothing.
			if (listId == 2) {
				dataEngine.fastSize = totalSize;
				dataEngine.fastChannels = channels20ms;
			} else if (listId == 4) {
				dataEngine.mediumSize = totalSize;
				dataEngine.mediumChannels = channels100ms;
			} else if (listId == 1) {
				dataEngine.syncSize = totalSize;
				dataEngine.syncChannels = channelsSyn;
			}
			return frame;
		}
		// Without a recorder nothing is configured and no frame is built.
		return null;
	}


	/**
	 * Unregisters the shared listener from all its sensors and drops the partial wake lock; does
	 * nothing if startSensors has not registered it.
	 */
	public static void stopSensors() {
		if (sensorsRegistered) {
			sensorManager.unregisterListener(sensorListener);
			sensorsRegistered = false;
			sensorWakeLock.release();
		}
	}


	public static void loadConfigFile(String config) {
		String line = null;
		if (!loadingConfig) {
			loadingConfig = true;
			try {
				// Old lists are discarded first, so a missing or unreadable file leaves the lists
				// null or only partly filled.
				channels20ms = null;
				channels100ms = null;
				channelsSyn = null;

				FileReader fileReader = new FileReader(config);
				BufferedReader bufferedReader = new BufferedReader(fileReader);
				int readType = 0;

				while (true) {
					line = "";
					// Skips empty lines; readLine returning null ends both this loop and the outer
					// one.
					while (line.equals("")) {
						line = bufferedReader.readLine();
						if (line == null) break;
					}
					if (line == null) {
						bufferedReader.close();
						fileReader.close();
						break;
					}

					// A section line only switches the target list and is never added as a channel
					// itself.
					if (line.equals("20ms")) {
						readType = 1;
						continue;
					}
					if (line.equals("100ms")) {
						readType = 2;
						continue;
					}
					if (line.equals("Syn")) {
						readType = 3;
						continue;
					}

					if (readType == 1) {
						addChannel20ms(line);
					} else if (readType == 2) {
						addChannel100ms(line);
					} else if (readType == 3) {
						addChannelSyn(line);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs even after an error, so enabled flags and saved limits are applied to whatever
			// channels were loaded.
			loadVariableFile();
			loadingConfig = false;
		}
	}

	/**
	 * Returns the acceleration vector's length scaled by 1000 and limited to 0..20000; for
	 * example, (0.3, 0.4, 0) has length 0.5 and gives 500.
	 */
	public static int getAccelMagnitude() {
		int m = (int)(1000.0f * FloatMath.sqrt(Main_service.accelX*Main_service.accelX + Main_service.accelY*Main_service.accelY + Main_service.accelZ*Main_service.accelZ));
		int j;
		if ( m < 0 ) {
			j = 0;
		} else {
			j = m; 
		}

		// Upper clamp: (30, 40, 0) has length 50, which scales to 50000 and is returned as 20000.
		return j > 20000? 20000: j;

	}

	/**
	 * Appends a channel for the named measurement to channels20ms, copying the measurement's
	 * fields into a new Channel, and returns whether the name was found.
	 */
	private static boolean addChannel20ms(String name) {
		Channel [] newList;
		int i, j;

		boolean foundRecord;
		// Linear search: i stops at the first matching measurement, or at the array length when
		// none matches.
		for (i=0; i<DataRecorderParser.measurements.length; i++) {
			if (name.equals(DataRecorderParser.measurements[i].name)) {
				break;
			}
		}
		foundRecord = i < DataRecorderParser.measurements.length;
		if (foundRecord) {
			// Each call grows the list by one by copying it into a new array; the first entry
			// creates a one-element list.
			if (channels20ms == null) {
				newList = new Channel [1];
				j = 0;
			} else {
				j = channels20ms.length;
				newList = new Channel [j+1];
				System.arraycopy(channels20ms, 0, newList, 0, channels20ms.length);
			}
			newList[j] = new Channel();
			newList[j].name = name;
			// Type codes are UBYTE 1, SBYTE 2, UWORD 3, SWORD 4, ULONG 5 and SLONG 6. Any other
			// data type leaves type at the new Channel's initial value.
			if (DataRecorderParser.measurements[i].dataType.equals("UBYTE")) {
				newList[j].type = 1;
			} else if (DataRecorderParser.measurements[i].dataType.equals("SBYTE")) {
				newList[j].type = 2;
			} else if (DataRecorderParser.measurements[i].dataType.equals("UWORD")) {
				newList[j].type = 3;
			} else if (DataRecorderParser.measurements[i].dataType.equals("SWORD")) {
				newList[j].type = 4;
			} else if (DataRecorderParser.measurements[i].dataType.equals("ULONG")) {
				newList[j].type = 5;
			} else if (DataRecorderParser.measurements[i].dataType.equals("SLONG")) {
				newList[j].type = 6;
			}
			// index links the channel back to its measurement; buildChannelRequest uses it to read
			// the size and address.
			newList[j].index = i;
			newList[j].factor = DataRecorderParser.measurements[i].factor;
			newList[j].offset = DataRecorderParser.measurements[i].offset;
			newList[j].compuName = DataRecorderParser.measurements[i].compuName;
			newList[j].description = DataRecorderParser.measurements[i].description;
			newList[j].unit = DataRecorderParser.measurements[i].unit;
			newList[j].maxDefault = DataRecorderParser.measurements[i].maxDefault;
			newList[j].minDefault = DataRecorderParser.measurements[i].minDefault;
			channels20ms = newList;
		}
		return foundRecord;
	}

	/**
	 * Moves from READY to POLLING, resets the recorder and schedules pollRunnable on pollHandler
	 * after 1 ms. In any other state it returns false and changes nothing.
	 */
	public static synchronized boolean triggerPoll() {
		boolean success = false;
		if (Main_service.state == Main_service.STATE_READY) {
			Main_service.state = Main_service.STATE_POLLING;
			dataEngine.resetState();
			pollHandler.postDelayed(pollRunnable, 1);
			success = true;
		}
		return success;
	}
	
	/**
	 * Same as addChannel20ms, but appends to channels100ms.
	 */
	private static boolean addChannel100ms(String name) {
		Channel [] newList;
		int i, j;

		boolean foundRecord;
		for (i=0; i<DataRecorderParser.measurements.length; i++) {
			if (name.equals(DataRecorderParser.measurements[i].name)) {
				break;
			}
		}
		foundRecord = i < DataRecorderParser.measurements.length;
		if (foundRecord) {
			if (channels100ms == null) {
				newList = new Channel [1];
				j = 0;
			} else {
				j = channels100ms.length;
				newList = new Channel [j+1];
				System.arraycopy(channels100ms, 0, newList, 0, channels100ms.length);
			}
			newList[j] = new Channel();
			newList[j].name = name;
			if (DataRecorderParser.measurements[i].dataType.equals("UBYTE")) {
				newList[j].type = 1;
			} else if (DataRecorderParser.measurements[i].dataType.equals("SBYTE")) {
				newList[j].type = 2;
			} else if (DataRecorderParser.measurements[i].dataType.equals("UWORD")) {
				newList[j].type = 3;
			} else if (DataRecorderParser.measurements[i].dataType.equals("SWORD")) {
				newList[j].type = 4;
			} else if (DataRecorderParser.measurements[i].dataType.equals("ULONG")) {
				newList[j].type = 5;
			} else if (DataRecorderParser.measurements[i].dataType.equals("SLONG")) {
				newList[j].type = 6;
			}
			newList[j].index = i;
			newList[j].factor = DataRecorderParser.measurements[i].factor;
			newList[j].offset = DataRecorderParser.measurements[i].offset;
			newList[j].compuName = DataRecorderParser.measurements[i].compuName;
			newList[j].description = DataRecorderParser.measurements[i].description;
			newList[j].unit = DataRecorderParser.measurements[i].unit;
			newList[j].maxDefault = DataRecorderParser.measurements[i].maxDefault;
			newList[j].minDefault = DataRecorderParser.measurements[i].minDefault;
			channels100ms = newList;
		}
		return foundRecord;
	}

	/**
	 * Same as addChannel20ms, but appends to channelsSyn.
	 */
	private static boolean addChannelSyn(String name) {
		Channel [] newList;
		int i, j;

		boolean foundRecord;
		for (i=0; i<DataRecorderParser.measurements.length; i++) {
			if (name.equals(DataRecorderParser.measurements[i].name)) {
				break;
			}
		}
		foundRecord = i < DataRecorderParser.measurements.length;
		if (foundRecord) {
			if (channelsSyn == null) {
				newList = new Channel [1];
				j = 0;
			} else {
				j = channelsSyn.length;
				newList = new Channel [j+1];
				System.arraycopy(channelsSyn, 0, newList, 0, channelsSyn.length);
			}
			newList[j] = new Channel();
			newList[j].name = name;
			if (DataRecorderParser.measurements[i].dataType.equals("UBYTE")) {
				newList[j].type = 1;
			} else if (DataRecorderParser.measurements[i].dataType.equals("SBYTE")) {
				newList[j].type = 2;
			} else if (DataRecorderParser.measurements[i].dataType.equals("UWORD")) {
				newList[j].type = 3;
			} else if (DataRecorderParser.measurements[i].dataType.equals("SWORD")) {
				newList[j].type = 4;
			} else if (DataRecorderParser.measurements[i].dataType.equals("ULONG")) {
				newList[j].type = 5;
			} else if (DataRecorderParser.measurements[i].dataType.equals("SLONG")) {
				newList[j].type = 6;
			}
			newList[j].index = i;
			newList[j].factor = DataRecorderParser.measurements[i].factor;
			newList[j].offset = DataRecorderParser.measurements[i].offset;
			newList[j].compuName = DataRecorderParser.measurements[i].compuName;
			newList[j].description = DataRecorderParser.measurements[i].description;
			newList[j].unit = DataRecorderParser.measurements[i].unit;
			newList[j].maxDefault = DataRecorderParser.measurements[i].maxDefault;
			newList[j].minDefault = DataRecorderParser.measurements[i].minDefault;
			channelsSyn = newList;
		}
		return foundRecord;
	}

	/**
	 * Forwards a status query to the recorder; does nothing before onCreate has created it.
	 */
	public static void queryStatus() {

		if (dataEngine!=null) dataEngine.queryStatus();
	} 

	/**
	 * Loads default_mainvarslist.ini from internal storage, copying it there from the app assets
	 * if absent. It then marks which channels the file lists and applies their saved settings.
	 */
	public static void loadVariableFile() {

		File file = new File(Main_service.appContext.getFilesDir()+File.separator+"default_mainvarslist.ini");
		// The asset is copied only when no file exists yet, so a copy already in internal storage
		// is kept across runs.
		if (!file.exists()) { 
			InputStream is;

			try {
				is = Main_service.appContext.getAssets().open("default_mainvarslist.ini");

				FileOutputStream fos = Main_service.appContext.openFileOutput("default_mainvarslist.ini", Context.MODE_PRIVATE);
				int size = 0;

				// Copies one byte per read call until read returns -1 at the end of the stream.
				while((size=is.read()) != -1){
					fos.write(size);

				}
				fos.close();
				is.close();

			} catch (IOException e) {
				e.printStackTrace();
			}

		} 

		// Checked again because the copy may have failed; without a file, loadLines is not called.
		if (file.exists()) {
			variables.loadLines(file.getAbsolutePath());
		}

		// Enabled flags depend on the rows just loaded, so matching must follow loadLines.
		matchChannelsToIni();
		loadPreferences();

	} 

	/**
	 * Fills each channel's alias and limits from personal_config.xml, falling back to the
	 * measurement's defaults.
	 */
	private static void loadPreferences() {
		Channel c;
		int i;

		if (channels20ms!=null) {
			for (i=0; i<channels20ms.length; i++) {
				c = channels20ms[i];
				c.alias = preferences.getString(c.name, c.name);
				c.minValue = preferences.getFloat(c.name+"|min", (float)c.minDefault);
				// The default middle limit is half the default maximum, regardless of minDefault:
				// a maxDefault of 100 gives 50.
				c.secondValue = preferences.getFloat(c.name+"|2nd", (float)c.maxDefault/2.0f);
				c.maxValue = preferences.getFloat(c.name+"|max", (float)c.maxDefault);

			}
		}

		if (channels100ms!=null) {
			for (i=0; i<channels100ms.length; i++) {
				c = channels100ms[i];
				c.alias = preferences.getString(c.name, c.name);
				c.minValue = preferences.getFloat(c.name+"|min", (float)c.minDefault);
				c.secondValue = preferences.getFloat(c.name+"|2nd", (float)c.maxDefault/2.0f);
				c.maxValue = preferences.getFloat(c.name+"|max", (float)c.maxDefault);

			}
		}

		if (channelsSyn!=null) {
			for (i=0; i<channelsSyn.length; i++) {
				c = channelsSyn[i];
				c.alias = preferences.getString(c.name, c.name);
				c.minValue = preferences.getFloat(c.name+"|min", (float)c.minDefault);
				c.secondValue = preferences.getFloat(c.name+"|2nd", (float)c.maxDefault/2.0f);
				c.maxValue = preferences.getFloat(c.name+"|max", (float)c.maxDefault);

			}
		}

	} 

	/**
	 * In all three lists, a channel is enabled exactly when its name equals one of the first
	 * rowCount entries of variables.rows.
	 */
	private static void matchChannelsToIni() {
		Channel c;
		int i, j;

		if (channels20ms!=null) {
			for (i=0; i<channels20ms.length; i++) {
				c = channels20ms[i];
				for (j=0; j<DataRecorderParser.rowCount; j++) {
					if (c.name.equals(variables.rows[j])) {
						break;
					}
				}
				// j reaches rowCount only when the search found no match.
				if (j<DataRecorderParser.rowCount) {
					c.enabled = true;
				} else {
					c.enabled = false;
				}
			}
		}
		
		if (channels100ms!=null) {
			for (i=0; i<channels100ms.length; i++) {
				c = channels100ms[i];
				for (j=0; j<DataRecorderParser.rowCount; j++) {
					if (c.name.equals(variables.rows[j])) {
						break;
					}
				}
				if (j<DataRecorderParser.rowCount) {
					c.enabled = true;
				} else {
					c.enabled = false;
				}
			}
		}

		if (channelsSyn!=null) {
			for (i=0; i<channelsSyn.length; i++) {
				c = channelsSyn[i];
				for (j=0; j<DataRecorderParser.rowCount; j++) {
					if (c.name.equals(variables.rows[j])) {
						break;
					}
				}
				if (j<DataRecorderParser.rowCount) {
					c.enabled = true;
				} else {
					c.enabled = false;
				}
			}
		}

	} 


	static Handler handler = new Handler(); 
	static Runnable versionRequest = new VersionRequestRunnable();

	/**
	 * onCreate hands stateHandler to the Bluetooth link and recorderHandler to the recorder.
	 */
	static final Handler stateHandler = new ServiceMessageHandler();
	private static final Handler recorderHandler = new ServiceStateHandler();
	/**
	 * triggerPoll schedules pollRunnable on this handler.
	 */
	static Handler pollHandler = new Handler();
	static Runnable pollRunnable = new PeriodicRequestRunnable();




	/**
	 * Returned from every onBind call.
	 */
	public IBinder binder = new ServiceBinder(this);
	private NotificationManager mNM;
	private final int flags = 0;
	private BluetoothAdapter bluetoothAdapter = null;

	public int selectedIndex = 0;
	String lastA2lFile = null;

	/**
	 * Starts an A2lLoaderThread for the given file unless a load is already running. The state
	 * becomes LOADING before the thread starts, so a second call in the meantime is rejected.
	 */
	public final void loadA2lFile(String a2lFile) {
		if (Main_service.state != Main_service.STATE_LOADING) {
			lastA2lFile = a2lFile;
			A2lLoaderThread a2lLoader = new A2lLoaderThread(this);
			Main_service.state = Main_service.STATE_LOADING;
			a2lLoader.start();
		}
	}

	/**
	 * While polling, opens the recorder's output files and enters COLLECTING, returning false if
	 * the files cannot be opened. It also returns false before polling has begun, and true without
	 * reopening files when already collecting.
	 */
	public final synchronized boolean startCollecting() {
		boolean success;
		if (Main_service.state == Main_service.STATE_POLLING) {
			if (dataEngine.openFiles()) {
				Main_service.state = Main_service.STATE_COLLECTING; 
				success = true;
			} else {
				success = false;
			}
		} else {
			success = Main_service.state >= Main_service.STATE_POLLING;
		}
		return success;
	}

	/**
	 * Stops the recorder and returns to READY from either POLLING or COLLECTING; returns false in
	 * any lower state.
	 */
	public final synchronized boolean stopAcquisition() {
		boolean success;
		if (Main_service.state >= Main_service.STATE_POLLING) {
			dataEngine.stopRecording();
			Main_service.state = Main_service.STATE_READY; 
			success = true;
		} else {
			success = false;
		}
		return success;
	}

	public final BluetoothAdapter getBluetoothAdapter() {
		return bluetoothAdapter;
	}

	/**
	 * An empty stored path is still passed to loadA2lFile.
	 */
	public final boolean restoreLastFile() {
		// last_a2l lives in preferences.xml, a different store from the per-channel
		// personal_config.xml. True is returned even when loadA2lFile rejects the call because a
		// load is already running.
		SharedPreferences settings = getSharedPreferences("preferences.xml", MODE_PRIVATE);
		lastA2lFile = settings.getString("last_a2l", "");
		loadA2lFile(lastA2lFile);
		return true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.e("MainService", "============> TestService.onBind");
		return binder;
	}

	/**
	 * Creates the ongoing notification, captures the application context, starts the clock, and
	 * builds the Bluetooth link, recorder, sensor handles, wake locks and the per-channel settings
	 * store.
	 */
	@Override
	public void onCreate() {
		Log.e("MainService", "============> TestService.onCreate");

		mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);		

		CharSequence text = getText(R.string.Notice_service_started);
		// FLAG_ONGOING_EVENT keeps the user from clearing the notification; onDestroy cancels it
		// by the same id, 0.
		Notification notification = new Notification(R.drawable.small_logo,text,System.currentTimeMillis());
		notification.flags= Notification.FLAG_ONGOING_EVENT;  

		Intent intent = new Intent(this, DorvitroProCalActivity.class);
		// Tapping the notification brings an existing activity instance forward instead of
		// stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,intent, 0);
		notification.setLatestEventInfo(this, getText(R.string.app_statusbar_name),getText(R.string.app_statusbar_program_is_running), contentIntent);
		mNM.notify(0,notification);

		// The context is stored before the parser and the clock receive it.
		Main_service.appContext = getApplicationContext();
		variables.setContext(Main_service.appContext);
		SampleClock.setContext(Main_service.appContext);

		clock.start();
		Main_service.state = Main_service.STATE_UNINITIALIZED;
		Main_service.linkStatus = 0;

		bluetoothLink = new BluetoothLink(stateHandler);
		// The recorder lives in a static field, so it is built only the first time onCreate runs
		// in the process.
		if (dataEngine == null) {
			dataEngine = new SensorRecorder(recorderHandler, bluetoothLink);
		}
		sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		accelerometerSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		orientationSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		linearAccelSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);

		gravitySensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_GRAVITY);

		powerManager = (PowerManager)getSystemService(POWER_SERVICE);			
		// The partial lock keeps the CPU running for sensor events; the screen lock keeps the
		// display bright and is toggled by setWakeLockHeld.
		sensorWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");	
		screenWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag"); 

		preferences = getSharedPreferences("personal_config.xml",this.MODE_PRIVATE);

	}

	/**
	 * Cancels the notification and releases the sensors and the screen lock, then ends the whole
	 * process with System.exit, which also discards all static state.
	 */
	@Override
	public void onDestroy() {

		mNM.cancel(0);// cancel notification	
		Log.e("MainService", "============> TestService.onDestroy");
		stopSensors();
		setWakeLockHeld(false);

		System.exit(0);

	}

	@Override
	public void onRebind(Intent intent) {
		Log.e("MainService", "============> TestService.onRebind");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.e("MainService", "============> TestService.onStart");
	}

	/**
	 * Returning false means Android will not call onRebind when clients bind again.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		Log.e("MainService", "============> TestService.onUnbind");
		return false;
	}
}
