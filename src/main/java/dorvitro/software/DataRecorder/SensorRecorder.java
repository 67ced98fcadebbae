/*
 * Decodes framed packets from a data recorder over a Bluetooth link and logs its readings to CSV
 * files. Outgoing frames from sendFrame and incoming frames handled by feed share one layout: the
 * prefix 0x80 0x8F 0xEA, a length byte, the payload and an 8-bit additive checksum. feed keeps its
 * parser state between calls, so a packet may arrive split over several buffers. While the static
 * recording flag is set, reading packets are decoded into the fast, medium or sync channel arrays
 * and optionally appended to files opened by openFiles. Otherwise control answers are forwarded to
 * the UI handler as messages. The channel arrays and sizes must be filled before openFiles or any
 * reading arrives, and resetState should run before a new recording so timestamps start from zero.
 */
package dorvitro.software.DataRecorder;

import android.os.Environment;
import android.os.Handler;
import android.util.FloatMath;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class SensorRecorder {  // data recorder communication
	/**
	 * Static, so it is shared by all instances; sendFrame sets it and stopRecording clears it, and
	 * in feed it decides whether a packet is treated as a reading or as a control answer.
	 */
	public static boolean recording = false; // recording in process?
	/**
	 * Static because the static sendFrame needs it; each constructor call replaces it, so the link
	 * passed to the most recently built instance is used everywhere.
	 */
	private static BluetoothLink link = null;

	/**
	 * Number of payload bytes already copied when a payload spans more than one feed call.
	 */
	private int chunkFill; // payload chunk fill status
	/**
	 * baseTime of -1 means no reading timestamp has been seen since the last reset or stop;
	 * timeOffset and lastTime keep the written time column increasing across device time jumps.
	 */
	private long baseTime, lastTime, timeOffset; // relative time stuff
	public int[] settings; // payload of the last 0x58 answer

	// constants

	private final byte maxPayload = 120; // maximum payload length
	public final byte headerTag = 0x10;
	public final byte syncTag = (byte) 0x82, typeInt8 = 2, typeInt32 = 4, typeUint8 = 1, typeNone = 0;
	private final byte modeIdle = 0, modeFast = 1, modeMedium = modeFast;
	private final int bufSize = 1024;
	private final int zeroIdx = 0, oneIdx = 1, twoIdx = 2, threeIdx = 3, fourIdx = 4, fiveIdx = 5;

	// receiver parser variables

	private int parseState = 0;
	/**
	 * Replaced by the caller's array on each feed call, so this allocation is only used before the
	 * first call.
	 */
	private byte[] buffer = new byte[bufSize];
	private int bufLen = 0, bufPos = 0;
	/**
	 * Allocated fresh for each packet once its length byte is accepted.
	 */
	private byte[] payload = null;
	private int payloadLen = 0;

	// configuration variables

	public short fastSize = 0;
	public short mediumSize = 0;
	public short syncSize = 0;

	// constants

	public final int period = 500;
	public final byte headerLen = 5;
	public boolean saving = false;

	private final byte cmdVersion = (byte) 0xE1;
	private final byte cmdAck = (byte) 0xEA;
	private final byte cmdStop = 0x7F;
	private final byte cmdConfig = 0x58;
	private final byte cmdReading = 0x50; // measurement data while recording

	private final byte[] stopCmd = new byte[] {-128, -113, -22, 3, 32, 0, 7, 35};
	private final byte[] startCmd = new byte[] {-128, -113, -22, (byte) 10, (byte) 155, 0, 0, 0, 0, 0, 0, 0, 0, 0, ((byte) -98)};
	private final byte[] queryCmd = new byte[] {-128, -113, -22, 5, 24, 2, -1, -1, ((byte) -64), ((byte) -42)};

	/**
	 * Channel order here defines both the byte order decoded from readings and the column order of
	 * the CSV files.
	 */
	public Channel[] fastChannels = null, mediumChannels = null, syncChannels = null; // channels

	// file writing variables

	FileWriter fastFile = null, mediumFile = null, syncFile = null;
	BufferedWriter fastWriter = null, mediumWriter = null, syncWriter = null;

	/**
	 * Set by feed when a reading of that group is decoded and cleared by resetState.
	 */
	public boolean fastReceived = false;
	public boolean mediumReceived = false;
	public boolean syncReceived = false; // data buffers are ready for display
	public boolean readyA = false, readyB = false, readyC = false;
	public float gyroX = 0, gyroY = 0, gyroZ = 0;
	public float magX = 0, magY = 0, magZ = 0;

	private Handler handler = null; // fixed handler, UI message interface

	public static void init() {
	}

	/**
	 * Wraps a frame with prefix, length and checksum. Example: frame {0x10} becomes 80 8F EA 01 10
	 * 0A, since 128+143+234+1+16 = 522 and 522 wrapped to a byte is 0x0A.
	 */
	public static void sendFrame(byte[] frame) { // send bytes to data recorder
		byte[] sendPacket = new byte[frame.length + 5];

		sendPacket[0] = (byte) 0x80;
		sendPacket[1] = (byte) 0x8F;
		sendPacket[2] = (byte) 0xEA;
		// The length is truncated to one byte, and on the receiving side feed accepts only 1 to
		// 120.
		sendPacket[3] = (byte) (frame.length);
		System.arraycopy(frame, 0, sendPacket, 4, frame.length);
		byte checksum = 0;
		// The checksum covers the prefix, the length byte and the payload, adding with byte
		// overflow.
		for (int i = 0; i < (frame.length + 4); i++)
			checksum += sendPacket[i];
		sendPacket[4 + frame.length] = checksum;
		link.send(sendPacket);

		// Every frame sent this way switches feed into recording mode.
		recording = true;
	}

	/**
	 * Also replaces the static link used by sendFrame and the command methods of every instance.
	 */
	public SensorRecorder(Handler h, BluetoothLink l) // creates SensorRecorder with UI message handler
	{
		handler = h;
		link = l;
	}

	public static void clearStatic()
	{
	}

	/**
	 * aBytes is the count of valid bytes in aBuffer; the parser state, partial payload and
	 * chunkFill survive between calls, so a packet is finished on whichever call brings its last
	 * byte.
	 */
	public final void feed(byte[] aBuffer, int aBytes) { // feed a buffer of bytes into the receiver's state machine; builds packets and takes appropriate action
		bufLen = aBytes;
		bufPos = 0;
		buffer = aBuffer;
		// bufLen never changes inside the loop, so each branch must break itself once bufPos
		// reaches bufLen; an empty buffer skips the loop entirely.
		while (bufLen > 0) {
			if (parseState == 0) { // looking for sync event 1
				if (buffer[bufPos] == (byte) 0x80)
					parseState = 1;
				bufPos++;
				if (bufPos >= bufLen)
					break;
			} else if (parseState == 1) { // looking for sync event 2
				// On a mismatch, a fresh 0x80 goes straight to state 1 so a new prefix that starts
				// inside a broken one is not missed.
				if (buffer[bufPos] == (byte) 0x8F)
					parseState = 2;
				else if (buffer[bufPos] == (byte) 0x80)
					parseState = 1;
				else
					parseState = 0;
				bufPos++;
				if (bufPos >= bufLen)
					break;
			} else if (parseState == 2) { // looking for sync event 3
				if (buffer[bufPos] == (byte) 0xEA)
					parseState = 3;
				else if (buffer[bufPos] == (byte) 0x80)
					parseState = 1;
				else
					parseState = 0;
				bufPos++;
				if (bufPos >= bufLen)
					break;
			} else if (parseState == 3) { // size event arrived
				// A valid length starts a new payload; an invalid one falls back to prefix
				// hunting, again treating 0x80 as a possible prefix start.
				if ((buffer[bufPos] <= maxPayload) && (buffer[bufPos] > 0)) {
					parseState = 4;
					payloadLen = buffer[bufPos];
					payload = new byte[payloadLen];
					chunkFill = 0;
				} else if (buffer[bufPos] == (byte) 0x80)
					parseState = 1;
				else
					parseState = 0;
				bufPos++;
				if (bufPos >= bufLen)
					break;
			} else if (parseState == 4) { // collecting payload data
				// If the rest of the payload is in this buffer, copy it and move to the checksum.
				// Example: payloadLen 10, chunkFill 4, bufPos 0, bufLen 6 gives 0+6 <= 6, so six
				// bytes are copied and the checksum is expected on the next call.
				if ((bufPos + payloadLen - chunkFill) <= bufLen) { // the whole rest
					System.arraycopy(buffer, bufPos, payload, chunkFill, payloadLen - chunkFill);
					bufPos += (payloadLen - chunkFill);
					parseState = 5;
					if (bufPos >= bufLen)
						break;
				} else { // just a chunk
					// Otherwise take everything left, remember how much was filled and stay in
					// state 4 for the next call.
					System.arraycopy(buffer, bufPos, payload, chunkFill, bufLen - bufPos);
					chunkFill += bufLen - bufPos;
					break;
				}
			} else if (parseState == 5) { // checksum event arrived
				byte checksum = buffer[bufPos];
				bufPos++;

				// The expected checksum is the constant term plus the length plus all payload
				// bytes, wrapped to 8 bits like the sum in sendFrame.
				byte checksumCalculated = (byte) (0 - 263 + payloadLen);
				for (int i = 0; i < payloadLen; i++)
					checksumCalculated += payload[i];

				// A bad packet is dropped silently; scanning for a new prefix resumes after the
				// checksum byte, and the bytes of the dropped packet are not rescanned.
				if (checksumCalculated != checksum) { // discard
					parseState = 0;
					if (bufPos >= bufLen)
						break;
				} else { // parse payload
					// State 3 ensures payloadLen is at least 1, so index 0 always exists.
					byte thisCommand = payload[0]; // command byte
					if (recording) {
						if (thisCommand == cmdReading) { // payload contains reading
							// Reading layout: [0] command, [1] group (2 fast, 4 medium, 1 sync),
							// [2..4] device time, [5..] channel values in channel order; other
							// group values are ignored.
							switch (payload[1]) {
							case 2: {
								// A size mismatch drops the reading without raising the flag.
								// Example: fastSize 12 needs a 17-byte payload.
								if (payload.length == (fastSize + 5)) {
									int pos = 5; // first payload reading starts at {5}
									for (short i = 0; i < fastChannels.length; i++) { // put data into caring channels
										// Types 1 and 2 take one byte, 3 and 4 two bytes
										// big-endian, 5 and 6 four bytes; odd types are unsigned
										// and even ones signed. Example: bytes FF 38 give 65336 as
										// type 3 and -200 as type 4. Unknown types consume no
										// bytes, shifting later channels.
										if (fastChannels[i].type == typeUint8) {
											fastChannels[i].value = payload[pos++] & 0xFF;
										} else if (fastChannels[i].type == typeInt8) {
											fastChannels[i].value = payload[pos++];
										} else if (fastChannels[i].type == 3) {
											fastChannels[i].value = ((payload[pos++] & 0xFF) << 8) | (payload[pos] &
0xFF);
											pos++;
										} else if (fastChannels[i].type == 4) {
											fastChannels[i].value = (payload[pos++] << 8) | (payload[pos] & 0xFF);
											pos++;
										} else if (fastChannels[i].type == 5) {
											// Masking the top byte with 0xFFL makes the shift in
											// long arithmetic, so a high bit of 1 stays a positive
											// unsigned value.
											fastChannels[i].value = ((payload[pos++] & 0xFFL) << 24) | ((payload[pos++]
& 0xFF) << 16)
													| ((payload[pos++] & 0xFF) << 8) | (payload[pos] & 0xFF);
											pos++;
										} else if (fastChannels[i].type == 6) {
											fastChannels[i].value = (payload[pos++] << 24) | ((payload[pos++] & 0xFF) <<
16)
													| ((payload[pos++] & 0xFF) << 8) | (payload[pos] & 0xFF);
											pos++;
										}
									}
									// Raised whether or not saving is on, so display works without
									// files.
									fastReceived = true; // raise flag

									if (saving) { // write to storage if requested
										try {
											// Device time in ms: payload[2] counts units of 60000
											// plus a 16-bit value from payload[3..4]. Example: 2,
											// 0x01, 0xF4 gives 120000 + 500 = 120500.
											int msTime = ((payload[2] & 0xFF) * 60000) + (((payload[3] & 0xFF) << 8)
													| (payload[4] & 0xFF));
											// The first reading after a reset or stop fixes the
											// base, so the time column starts at timeOffset, which
											// resetState sets to 0.
											if (baseTime == -1)
												baseTime = msTime; // store
											long thisTime = timeOffset + msTime - baseTime;
											// A drop of more than 500 ms continues the column 1000
											// ms after the last written time. Example: lastTime
											// 59800 and thisTime 300 gives timeOffset 60800 and
											// writes 60800. The time fields are shared by all
											// three groups.
											if (thisTime < (lastTime - 500)) { // time went backwards: rebase
												timeOffset = lastTime + 1000;
												baseTime = msTime;
												thisTime = timeOffset;
											}
											lastTime = thisTime;
											String csvLine = thisTime + "ms";
											for (short i = 0; i < fastChannels.length; i++) // put data into caring channels
												csvLine += ";" + fastChannels[i].value;
											// Extra column with the magnitude of Main_service's
											// acceleration times 1000, truncated; the header gives
											// it coefficient 0.001. Example: 0.3, 0.4, 0 gives
											// 500.
											csvLine += ";"
													+ (int) (FloatMath.sqrt(Main_service.accelX
* Main_service.accelX + Main_service.accelY * Main_service.accelY
															+ Main_service.accelZ * Main_service.accelZ) * 1000);
											csvLine += "\n";
											fastWriter.write(csvLine);
										} catch (IOException e) {
											// A write failure is only printed; parsing and later
											// writes go on.
											e.printStackTrace();
										}
									}
								}
								break;
							}
							case 4: {
								// Same decoding as the fast group, without the acceleration
								// column.
								if (payload.length == (mediumSize + 5)) {
									int pos = 5; // first payload reading starts at {5}
									for (short i = 0; i < mediumChannels.length; i++) { // put data into caring channels
										if (mediumChannels[i].type == typeUint8) {
											mediumChannels[i].value = payload[pos++] & 0xFF;
										} else if (mediumChannels[i].type == typeInt8) {
											mediumChannels[i].value = payload[pos++];
										} else if (mediumChannels[i].type == 3) {
											mediumChannels[i].value = ((payload[pos++] & 0xFF) << 8) | (payload[pos] &
0xFF);
											pos++;
										} else if (mediumChannels[i].type == 4) {
											mediumChannels[i].value = (payload[pos++] << 8) | (payload[pos] & 0xFF);
											pos++;
										} else if (mediumChannels[i].type == 5) {
											mediumChannels[i].value = ((payload[pos++] & 0xFFL) << 24) | ((payload[pos++]
& 0xFF) << 16)
													| ((payload[pos++] & 0xFF) << 8) | (payload[pos] & 0xFF);
											pos++;
										} else if (mediumChannels[i].type == 6) {
											mediumChannels[i].value = (payload[pos++] << 24) | ((payload[pos++] & 0xFF) <<
16)
													| ((payload[pos++] & 0xFF) << 8) | (payload[pos] & 0xFF);
											pos++;
										}
									}
									mediumReceived = true; // raise flag

									if (saving) { // write to storage if requested
										try {
											int msTime = ((payload[2] & 0xFF) * 60000) + (((payload[3] & 0xFF) << 8)
													| (payload[4] & 0xFF));
											if (baseTime == -1)
												baseTime = msTime; // store
											long thisTime = timeOffset + msTime - baseTime;
											if (thisTime < (lastTime - 500)) { // time went backwards: rebase
												timeOffset = lastTime + 1000;
												baseTime = msTime;
												thisTime = timeOffset;
											}
											lastTime = thisTime;
											String csvLine = thisTime + "ms";
											for (short i = 0; i < mediumChannels.length; i++) // put data into caring channels
												csvLine += ";" + mediumChannels[i].value;
											csvLine += "\n";
											mediumWriter.write(csvLine);
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
								break;
							}
							case 1: {
								// Same decoding again for the sync group and its file.
								if (payload.length == (syncSize + 5)) {
									int pos = 5; // first payload reading starts at {5}
									for (short i = 0; i < syncChannels.length; i++) { // put data into caring channels
										if (syncChannels[i].type == typeUint8) {
											syncChannels[i].value = payload[pos++] & 0xFF;
										} else if (syncChannels[i].type == typeInt8) {
											syncChannels[i].value = payload[pos++];
										} else if (syncChannels[i].type == 3) {
											syncChannels[i].value = ((payload[pos++] & 0xFF) << 8) | (payload[pos] &
0xFF);
											pos++;
										} else if (syncChannels[i].type == 4) {
											syncChannels[i].value = (payload[pos++] << 8) | (payload[pos] & 0xFF);
											pos++;
										} else if (syncChannels[i].type == 5) {
											syncChannels[i].value = ((payload[pos++] & 0xFFL) << 24) | ((payload[pos++]
& 0xFF) << 16)
													| ((payload[pos++] & 0xFF) << 8) | (payload[pos] & 0xFF);
											pos++;
										} else if (syncChannels[i].type == 6) {
											syncChannels[i].value = (payload[pos++] << 24) | ((payload[pos++] & 0xFF) <<
16)
													| ((payload[pos++] & 0xFF) << 8) | (payload[pos] & 0xFF);
											pos++;
										}
									}
									syncReceived = true; // raise flag

									if (saving) { // write to storage if requested
										try {
											int msTime = ((payload[2] & 0xFF) * 60000) + (((payload[3] & 0xFF) << 8)
													| (payload[4] & 0xFF));
											if (baseTime == -1)
												baseTime = msTime; // store
											long thisTime = timeOffset + msTime - baseTime;
											if (thisTime < (lastTime - 500)) { // time went backwards: rebase
												timeOffset = lastTime + 1000;
												baseTime = msTime;
												thisTime = timeOffset;
											}
											lastTime = thisTime;
											String csvLine = thisTime + "ms";
											for (short i = 0; i < syncChannels.length; i++) // put data into caring channels
												csvLine += ";" + syncChannels[i].value;
											csvLine += "\n";
											syncWriter.write(csvLine);
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
								break;
							}
							}
						} else { // something is strange, discard
							// Counts non-reading packets while recording and stops counting at
							// 10000.
							if (errorCount < 10000)
								errorCount++;
						}
					} else { // recording == false
						// data packet while not recording: stop
						if (thisCommand == cmdReading) {
							// A reading while not recording makes this side send the stop command.
							stopRecording();
						} else if (thisCommand == cmdVersion) {
							// A version answer needs at least three bytes; payload[1..2] form a
							// big-endian 16-bit number sent as the first message argument.
							if (payloadLen > 2) {
								int v = ((payload[1] & 0xFF) << 8) | (payload[2] & 0xFF);
								handler.obtainMessage(7, v, 0).sendToTarget();
							}
						} else if (thisCommand == cmdAck) {
							handler.obtainMessage(9, 0, 0).sendToTarget();
						} else if (thisCommand == cmdStop) {
							handler.obtainMessage(8, 0, 0).sendToTarget();
						} else if (thisCommand == cmdConfig) {
							// Keeps every payload byte after the command byte as an unsigned value
							// 0 to 255 before telling the UI.
							settings = new int[payload.length - 1];
							for (int i = 0; i < settings.length; i++)
								settings[i] = payload[i + 1] & 0xFF;
							handler.obtainMessage(10, 0, 0).sendToTarget();
						}

					}
					// parsing was successful, initialize state machine
					parseState = 0;
					// A handled packet, whatever its command, leaves the parser hunting again from
					// the next byte of the same buffer.
					if (bufPos >= bufLen)
						break;
				}
			}
		}
	}

	/**
	 * Read and reset outside this class; only feed increments it.
	 */
	public int errorCount = 0;

	/**
	 * Returns true without reopening when already saving, and true without saving when external
	 * storage is not mounted; returns false only if a file or header write fails. The channel
	 * arrays must already be set.
	 */
	public final synchronized boolean openFiles() // open the files to store recording data
	{
		if (saving == false) {
			if ((Environment.MEDIA_MOUNTED).equals(Environment.getExternalStorageState())) {
				// One timestamp names both the folder under Dorvitro and the prefix of each of the
				// three files.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HH_mm_ss");
				String file_path = sdf.format(new Date());
				File sdCardDir = Environment.getExternalStorageDirectory();
				String path = sdCardDir.getAbsolutePath() + "/Dorvitro/" + file_path;
				File fp = new File(path);
				if (!fp.exists())
					fp.mkdirs();
				try {
					// Each header row starts with a label and then holds one column per channel,
					// in the same order feed writes values; the fast file adds one column for the
					// acceleration value.
					fastFile = new FileWriter(path + "/" + file_path + "_Data_20ms.csv");
					fastWriter = new BufferedWriter(fastFile);
					String header = "Lang_ID:9" + "\ntime";
					for (short i = 0; i < fastChannels.length; i++)
						header += ";" + fastChannels[i].name;
					header += ";LAcc";
					header += "\nms";
					for (short i = 0; i < fastChannels.length; i++)
						header += ";" + fastChannels[i].unit;
					header += ";m/s^2"; // acceleration on fast files
					header += "\ntype";
					for (short i = 0; i < fastChannels.length; i++)
						header += ";" + DataRecorderParser.measurements[fastChannels[i].index].dataType;
					header += ";ULONG";
					header += "\nCOEFFS";
					for (short i = 0; i < fastChannels.length; i++)
						header += ";" + fastChannels[i].factor;
					header += ";0.001";
					header += "\nOffset";
					for (short i = 0; i < fastChannels.length; i++)
						header += ";" + fastChannels[i].offset;
					header += ";0"; // acceleration offset
					header += "\nHValue";
					for (short i = 0; i < fastChannels.length; i++)
						header += ";" + DataRecorderParser.measurements[fastChannels[i].index].maxDefault;
					header += ";10"; // acceleration high scale
					header += "\nLValue";
					for (short i = 0; i < fastChannels.length; i++)
						header += ";" + DataRecorderParser.measurements[fastChannels[i].index].minDefault;
					header += ";0"; // acceleration low scale
					header += "\nDescription";
					for (short i = 0; i < fastChannels.length; i++)
						header += "@*&\"" + DataRecorderParser.measurements[fastChannels[i].index].description + "\"";
					header += "@*&\"Linear acceleration\"";
					header += "\nRate:20" + "\n";
					fastWriter.write(header);

					mediumFile = new FileWriter(path + "/" + file_path + "_Data_100ms.csv");
					mediumWriter = new BufferedWriter(mediumFile);
					header = "Lang_ID:9" + "\ntime";
					for (short i = 0; i < mediumChannels.length; i++)
						header += ";" + mediumChannels[i].name;
					header += "\nms";
					for (short i = 0; i < mediumChannels.length; i++)
						header += ";" + mediumChannels[i].unit;
					header += "\ntype";
					for (short i = 0; i < mediumChannels.length; i++)
						header += ";" + DataRecorderParser.measurements[mediumChannels[i].index].dataType;
					header += "\nCOEFFS";
					for (short i = 0; i < mediumChannels.length; i++)
						header += ";" + mediumChannels[i].factor;
					header += "\nOffset";
					for (short i = 0; i < mediumChannels.length; i++)
						header += ";" + mediumChannels[i].offset;
					header += "\nHValue";
					for (short i = 0; i < mediumChannels.length; i++)
						header += ";" + DataRecorderParser.measurements[mediumChannels[i].index].maxDefault;
					header += "\nLValue";
					for (short i = 0; i < mediumChannels.length; i++)
						header += ";" + DataRecorderParser.measurements[mediumChannels[i].index].minDefault;
					header += "\nDescription";
					for (short i = 0; i < mediumChannels.length; i++)
						header += "@*&\"" + DataRecorderParser.measurements[mediumChannels[i].index].description + "\"";
					header += "\nRate:100" + "\n";
					mediumWriter.write(header);

					syncFile = new FileWriter(path + "/" + file_path + "_Data_syn.csv");
					syncWriter = new BufferedWriter(syncFile);
					header = "Lang_ID:9" + "\ntime";
					for (short i = 0; i < syncChannels.length; i++)
						header += ";" + syncChannels[i].name;
					header += "\nms";
					for (short i = 0; i < syncChannels.length; i++)
						header += ";" + syncChannels[i].unit;
					header += "\ntype";
					for (short i = 0; i < syncChannels.length; i++)
						header += ";" + DataRecorderParser.measurements[syncChannels[i].index].dataType;
					header += "\nCOEFFS";
					for (short i = 0; i < syncChannels.length; i++)
						header += ";" + syncChannels[i].factor;
					header += "\nOffset";
					for (short i = 0; i < syncChannels.length; i++)
						header += ";" + syncChannels[i].offset;
					header += "\nHValue";
					for (short i = 0; i < syncChannels.length; i++)
						header += ";" + DataRecorderParser.measurements[syncChannels[i].index].maxDefault;
					header += "\nLValue";
					for (short i = 0; i < syncChannels.length; i++)
						header += ";" + DataRecorderParser.measurements[syncChannels[i].index].minDefault;
					header += "\nDescription";
					for (short i = 0; i < syncChannels.length; i++)
						header += "@*&\"" + DataRecorderParser.measurements[syncChannels[i].index].description + "\"";
					header += "\nRate:syn" + "\n";
					syncWriter.write(header);
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
				// Set only after all three headers are written, so feed never appends lines before
				// the headers.
				saving = true;
			} else
				return true;
		}

		return true;
	}

	/**
	 * Sends the stop bytes through the link directly rather than through sendFrame, so the
	 * recording flag is not set again; files are flushed and closed only if saving was on.
	 */
	public final synchronized void stopRecording() // stop recording by sending the appropriate command
	{
		link.send(stopCmd);

		if (saving) {
			saving = false;

			try {
				fastWriter.flush();
				mediumWriter.flush();
				syncWriter.flush();
				fastWriter.close();
				mediumWriter.close();
				syncWriter.close();
				fastFile.close();
				mediumFile.close();
				syncFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		recording = false; // recording has stopped
		// Forces the next reading to set a new time base; lastTime and timeOffset remain until
		// resetState.
		baseTime = -1;
	}

	public final void startStream() // start the recording process
	{
		// Sends the start bytes directly through the link; the recording flag changes only through
		// sendFrame and stopRecording.
		link.send(startCmd);
	}

	public final void queryStatus() // ask state
	{
		link.send(queryCmd);
	}

	/**
	 * Puts the time column back to start at 0 for the next recording and clears the display flags.
	 */
	public final void resetState() // resets the recording time base and the data flags
	{
		baseTime = -1;
		lastTime = 0;
		timeOffset = 0;
		fastReceived = false;
		mediumReceived = false;
		syncReceived = false; // data buffers are ready for display
		readyA = false;
		readyB = false;
		readyC = false;
	}
}
