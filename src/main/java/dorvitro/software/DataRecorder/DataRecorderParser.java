/*
 * Turns an A2L description file into arrays of record layouts, measurements and RAT_FUNC compu
 * methods, in three stages that loadA2L runs in order. stripComments copies the file into a
 * private intermediate file with comments removed and one token per line. parseFile reads that
 * file token by token, skipping blank lines, into growable static buffers. associateVariables then
 * copies factor, offset and unit from the matching compu method into each measurement. The state,
 * measurementLines and lineIndex fields change as each stage runs so progress can be shown, and
 * setContext must be called before loadA2L because both file stages open files through the
 * context.
 */
package dorvitro.software.DataRecorder;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;

/**
 * Parser for A2L files.
 */
public final class DataRecorderParser {
	
	/**
	 * Name of the intermediate file in the app's files directory.
	 */
	private final String fileName = "Zhongjianwenjian";
	/**
	 * Current processing state.
	 */
	public ConversionState state = ConversionState.Idle;
	/**
	 * Loaded flag.
	 */
	public boolean loaded;
	/**
	 * Total amount of work of the current step.
	 */
	public int measurementLines;
	/**
	 * Progress of the current step.
	 */
	public int lineIndex;
	/**
	 * Parsed record layouts.
	 */
	public static RecordLayout[] recordLayouts;
	/**
	 * Parsed measurements.
	 */
	public static Measurement[] measurements;
	/**
	 * Parsed compu methods.
	 */
	public static CompuMethod[] compuMethods;

	/**
	 * RecordLayout buffer used while parsing.
	 */
	static RecordLayout[] recordBuffer = null;
	/**
	 * Measurement buffer used while parsing.
	 */
	static Measurement[] measurementBuffer = null;
	/**
	 * CompuMethod buffer used while parsing.
	 */
	static CompuMethod[] compuBuffer = null;
	
	/**
	 * Starting capacity of the RecordLayout buffer, which doubles when full.
	 */
	int maxRecordLayouts = 200;
	/**
	 * Number of entries in the RecordLayout buffer.
	 */
	int recordLayoutCount = 0;
	
	public int recordCount = 0;
	
	/**
	 * Starting capacity of the Measurement buffer, which doubles when full.
	 */
	int maxMeasurements = 1000;
	/**
	 * Number of entries in the Measurement buffer.
	 */
	int measurementCount = 0;
	/**
	 * Starting capacity of the CompuMethod buffer, which doubles when full.
	 */
	int maxCompuMethods = 300;
	/**
	 * Number of entries in the CompuMethod buffer.
	 */
	int compuMethodCount = 0;
	/**
	 * First non-empty lines of a file, filled by loadLines.
	 */
	public String[] rows;
	/**
	 * Number of entries in rows.
	 */
	public static int rowCount = 20;
	/**
	 * Context used for the intermediate file.
	 */
	Context context;
	/**
	 * Value following Version_of_file in the file.
	 */
	public int fileVersion = 0;
	
	/**
	 * Initialize the DataRecorderParser object.
	 */
	public DataRecorderParser() {
		// rows is sized once from rowCount here, so loadLines relies on rowCount not having grown
		// since the object was built.
		rows = new String[rowCount];
		loaded = false;
	}
	
	/**
	 * Parses the intermediate file into record layouts, measurements and compu methods.
	 * @return successful if true else false
	 */
	private boolean parseFile() {
		// Any exception ends the parse with false: a number that does not parse, or the end of
		// file reached inside a block, where readLine yields null and the next length or equals
		// call throws.
		try{
			state = ConversionState.Analyzing_File;
			FileReader fr = new FileReader(context.getFilesDir() + File.separator + fileName);
			BufferedReader br = new BufferedReader(fr);
			String line = "";
			String nextLine = "";
			lineIndex = 0;
			int mLines = 0; // total line count
			// The first pass only counts lines, so measurementLines holds the total that lineIndex
			// climbs toward during the third pass.
			while ((line = br.readLine()) != null) {
				mLines++;
			}
			measurementLines = mLines;
			Log.d("logdev", mLines + "");
			br.close();
			fr.close();
			
			fr = new FileReader(context.getFilesDir() + File.separator + fileName);
			br = new BufferedReader(fr);
			// The second pass looks for the first Version_of_file token and parses the next
			// non-empty line as an integer; if the token never appears, fileVersion stays 0.
			fileVersion = 0;
			while ((line = br.readLine()) != null) {
				if(line.equals("Version_of_file")) {
					line = "";
					while(line.equals(""))
					    line = br.readLine();
					fileVersion = Integer.parseInt(line);
					break;
				}
			}
			Log.d("logdev", "cal size: " + fileVersion);
			br.close();
			fr.close();
			
			fr = new FileReader(context.getFilesDir() + File.separator + fileName);
			br = new BufferedReader(fr);
			// In the third pass each turn reads one non-empty token, and any token other than
			// /BEGIN is ignored, so a block's body is consumed only where a branch below reads it.
			while (true) {
			    line = "";
			    while (line.equals("")) {
			        line = br.readLine();
			        if (line == null) {
			            break;
			        }
			        lineIndex++;
			    }
			    if (line == null) {
			        break;
			    }
				// Start of a block
			    if (line.toUpperCase().equals("/BEGIN")) {
			    	line = "";
			    	while (line.equals("")) {
			    		line = br.readLine();
			    		lineIndex++;
			    	}
					// PROJECT, HEADER and CHARACTERISTIC consume nothing, so the main loop walks
					// on through their contents and still finds any blocks nested inside them.
					if (line.toUpperCase().equals("PROJECT")) {}
					else if (line.toUpperCase().equals("HEADER")) {}
					else if (line.toUpperCase().equals("RECORD_LAYOUT")) {
						// The buffer doubles when full: with 200 slots, the 201st layout grows it
						// to 400.
						if (recordLayoutCount == recordBuffer.length)
							recordBuffer = Arrays.copyOf(recordBuffer, recordLayoutCount * 2);
						recordBuffer[recordLayoutCount] = new RecordLayout(this);
						// Tokens are taken purely by position: name, label, one dropped token,
						// dataType, channel, comment; none are checked against keywords.
						line = "";
						while (line.length() == 0) {
							line = br.readLine();
							lineIndex++;
						}
						recordBuffer[recordLayoutCount].name = line;
						line = "";
						while (line.length() == 0) {
							line = br.readLine();
							lineIndex++;
						}
						recordBuffer[recordLayoutCount].label = line;
						line = "";
						while (line.length() == 0) {
							line = br.readLine();
							lineIndex++;
						}
						line = "";
						while (line.length() == 0) {
							line = br.readLine();
							lineIndex++;
						}
						recordBuffer[recordLayoutCount].dataType = line;
						line = "";
						while (line.length() == 0) {
							line = br.readLine();
							lineIndex++;
						}
						recordBuffer[recordLayoutCount].channel = line;
						line = "";
						while (line.length() == 0) {
							line = br.readLine();
							lineIndex++;
						}
						recordBuffer[recordLayoutCount].comment = line;
						// Data type names are compared ignoring case, and an unknown type gives
						// byteSize 0.
						if(recordBuffer[recordLayoutCount].dataType.toUpperCase().equals("UBYTE")) {
							recordBuffer[recordLayoutCount].byteSize = 1;
						}
						else if(recordBuffer[recordLayoutCount].dataType.toUpperCase().equals("UWORD")) {
							recordBuffer[recordLayoutCount].byteSize = 2;
						}
						else if(recordBuffer[recordLayoutCount].dataType.toUpperCase().equals("ULONG")) {
							recordBuffer[recordLayoutCount].byteSize = 4;
						}
						else if(recordBuffer[recordLayoutCount].dataType.toUpperCase().equals("SBYTE")) {
							recordBuffer[recordLayoutCount].byteSize = 1;
						}
						else if(recordBuffer[recordLayoutCount].dataType.toUpperCase().equals("SWORD")) {
							recordBuffer[recordLayoutCount].byteSize = 2;
						}
						else if(recordBuffer[recordLayoutCount].dataType.toUpperCase().equals("SLONG")) {
							recordBuffer[recordLayoutCount].byteSize = 4;
						}
						else {
							recordBuffer[recordLayoutCount].byteSize = 0;
						}
						recordLayoutCount++;
					}
					else if (line.toUpperCase().equals("CHARACTERISTIC")) {}
					else if (line.toUpperCase().equals("MEASUREMENT")) {
						if (measurementCount == measurementBuffer.length)
							measurementBuffer = Arrays.copyOf(measurementBuffer, measurementCount * 2);
						measurementBuffer[measurementCount] = new Measurement(this);
						measurementBuffer[measurementCount].format = "0.0000";
						// Without a RAT_FUNC compu method the raw value is shown as it is.
						measurementBuffer[measurementCount].factor = 1;
						// The fixed part of a measurement comes in this order: name, quoted
						// description, data type, compu method name, then two tokens that are read
						// and dropped while resolution and format are set to 0 and empty, then the
						// lower and upper limits as floats.
						line = "";
						while(line.length()==0) {
							line = br.readLine();
							lineIndex++;
						}
						measurementBuffer[measurementCount].name = line;
						line = "";
						// The description keeps its quotes in the intermediate file, so the first
						// and last characters are cut, turning "Engine speed" into Engine speed.
						while(line.length()==0) {
							line = br.readLine();
							if(line.length()<2) {
								lineIndex++;
								continue;
							}
							else {
								line = line.substring(1, line.length()-1);
								break;
							}
						}
						measurementBuffer[measurementCount].description = line;
						line = "";
						while(line.length()==0) {
							line = br.readLine();
							lineIndex++;
						}
						// dataType is stored upper-cased, and byteSize uses the same mapping as
						// for record layouts.
						measurementBuffer[measurementCount].dataType = line.toUpperCase();
						if(line.toUpperCase().equals("UBYTE")) {
							measurementBuffer[measurementCount].byteSize = 1;
						}
						else if(line.toUpperCase().equals("UWORD")) {
							measurementBuffer[measurementCount].byteSize = 2;
						}
						else if(line.toUpperCase().equals("ULONG")) {
							measurementBuffer[measurementCount].byteSize = 4;
						}
						else if(line.toUpperCase().equals("SBYTE")) {
							measurementBuffer[measurementCount].byteSize = 1;
						}
						else if(line.toUpperCase().equals("SWORD")) {
							measurementBuffer[measurementCount].byteSize = 2;
						}
						else if(line.toUpperCase().equals("SLONG")) {
							measurementBuffer[measurementCount].byteSize = 4;
						}
						else {
							measurementBuffer[measurementCount].byteSize = 0;
						}
						line = "";
						while(line.length()==0) {
							line = br.readLine();
							lineIndex++;
						}
						measurementBuffer[measurementCount].compuName = line;
						line = "";
						while(line.length()==0) {
							line = br.readLine();
							lineIndex++;
						}
						measurementBuffer[measurementCount].resolution = 0;
						line = "";
						while(line.length()==0) {
							line = br.readLine();
							lineIndex++;
						}
						measurementBuffer[measurementCount].format = "";
						line = "";
						while(line.length()==0) {
							line = br.readLine();
							lineIndex++;
						}
						// Float.parseFloat throws on a non-numeric limit, which fails the whole
						// parse.
						measurementBuffer[measurementCount].minDefault = Float.parseFloat(line);
						line = "";
						while(line.length()==0) {
							line = br.readLine();
							lineIndex++;
						}
						measurementBuffer[measurementCount].maxDefault = Float.parseFloat(line);
						line = "";
						while(line.length()==0) {
							line = br.readLine();
							lineIndex++;
						}
						nextLine = line.toUpperCase();
						//在一些情况下会出现/begin (IF_DATA X等情况，需要重新处理
						while(!nextLine.toUpperCase().equals("/END")) {
							if(measurementCount == 288)
								measurementCount += 0;
							// A nested /begin block inside a measurement is skipped up to its
							// matching /end, with the blocks nested in it.
							if(nextLine.toUpperCase().equals("/BEGIN")) {
								// Depth counting example: for /begin IF_DATA /begin X /end /end
								// the depth goes 1, 2, 1, 0 and stops on the outer /end, leaving
								// the measurement's own /END to be read later.
								int depth = 1;
								while(depth > 0) {
									nextLine = "";
									while(nextLine.length()==0) {
										nextLine = br.readLine();
										lineIndex++;
									}
									if(nextLine.toUpperCase().equals("/BEGIN"))
										depth++;
									else if(nextLine.toUpperCase().equals("/END"))
										depth--;
								}
							}
							else {
								if(nextLine.equals("ECU_ADDRESS")) {
									line = "";
									while(line.length()==0) {
										line = br.readLine();
										lineIndex++;
									}
									// Long.decode takes hex such as 0x1A2B as well as decimal; a
									// value above Integer.MAX_VALUE keeps its low 32 bits.
									measurementBuffer[measurementCount].ecuAddress = Long.decode(line).intValue();
								}
								else if(nextLine.equals("ARRAY_SIZE")) {
									line = "";
									while(line.length()==0) {
										line = br.readLine();
										lineIndex++;
									}
									// Integer.decode accepts decimal, 0x hex and leading-zero
									// octal, so 010 reads as 8.
									measurementBuffer[measurementCount].arraySize = Integer.decode(line);
								}
								else if(nextLine.equals("MATRIX_DIM")) {
									// MATRIX_DIM reads three values: the first overwrites
									// arraySize, the second goes to matrixDim and the third is
									// dropped.
									line = "";
									while(line.length()==0) {
										line = br.readLine();
										lineIndex++;
									}
									measurementBuffer[measurementCount].arraySize = Integer.decode(line);
									line = "";
									while(line.length()==0) {
										line = br.readLine();
										lineIndex++;
									}
									measurementBuffer[measurementCount].matrixDim = Integer.decode(line);
									line = "";
									while(line.length()==0) {
										line = br.readLine();
										lineIndex++;
									}
								}
								else if(nextLine.equals("BIT_MASK")) {
									line = "";
									while(line.length()==0) {
										line = br.readLine();
										lineIndex++;
									}
									// As with the ECU address, only the low 32 bits of the mask
									// are kept.
									measurementBuffer[measurementCount].bitMask = Long.decode(line).intValue();
								}
							}
							// The next token is also read here after a nested block, so the /END
							// test sees the token that follows it.
							nextLine = "";
							while(nextLine.length()==0) {
								nextLine = br.readLine();
								lineIndex++;
							}
						}
						measurementCount++;
					}
					else if (line.toUpperCase().equals("COMPU_METHOD")) {
						if (compuMethodCount == compuBuffer.length)
							compuBuffer = Arrays.copyOf(compuBuffer, compuMethodCount * 2);
						compuBuffer[compuMethodCount] = new CompuMethod(this);
						line = "";
						while(line.length()==0) {
							line = br.readLine();
							lineIndex++;
						}
						compuBuffer[compuMethodCount].name = line;
						line = "";
						while (line.length() == 0) {
							line = br.readLine();
							lineIndex++;
						}
						compuBuffer[compuMethodCount].longName = line;
						line = "";
						while (line.length() == 0) {
							line = br.readLine();
							lineIndex++;
						}
						// Methods that are not RAT_FUNC are not counted, so their slot is
						// overwritten by the next compu method and left out of compuMethods.
						compuBuffer[compuMethodCount].conversionType = line;
						// Only RAT_FUNC methods are kept; the tokens of other types are skipped.
						if (compuBuffer[compuMethodCount].conversionType.toUpperCase().equals("RAT_FUNC")) {
							line = "";
							while (line.length() == 0) {
								line = br.readLine();
								lineIndex++;
							}
							line = "";
							while (line.length() == 0) {
								line = br.readLine();
								lineIndex++;
							}
							compuBuffer[compuMethodCount].unit = line;
							line = "";
							while (line.length() == 0) {
								line = br.readLine();
								lineIndex++;
							}
							line = "";
							while (line.length() == 0) {
								line = br.readLine();
								lineIndex++;
							}
							line = "";
							while (line.length() == 0) {
								line = br.readLine();
								lineIndex++;
							}
							// After the unit, two tokens are dropped, the next two become factor
							// and offset, two more are dropped, and the seventh stays in line.
							compuBuffer[compuMethodCount].factor = Float
									.parseFloat(line);
							line = "";
							while (line.length() == 0) {
								line = br.readLine();
								lineIndex++;
							}
							compuBuffer[compuMethodCount].offset = Float
									.parseFloat(line);
							line = "";
							while (line.length() == 0) {
								line = br.readLine();
								lineIndex++;
							}
							line = "";
							while (line.length() == 0) {
								line = br.readLine();
								lineIndex++;
							}
							line = "";
							while (line.length() == 0) {
								line = br.readLine();
								lineIndex++;
							}
							// With the third, fourth and seventh tokens after the unit as p, q and
							// r, the stored offset becomes -q/p and the factor r/p; p=2, q=10, r=1
							// gives offset -5 and factor 0.5. The offset must be computed first,
							// because it divides by factor while it still holds p. A p of 0 gives
							// infinity or NaN in float division rather than an exception.
							compuBuffer[compuMethodCount].offset = 0 - compuBuffer[compuMethodCount].offset / compuBuffer[compuMethodCount].factor;
							compuBuffer[compuMethodCount].factor = Float.parseFloat(line) / compuBuffer[compuMethodCount].factor;
							compuMethodCount++;
						}
					}
			    }
			}
			br.close();
		}catch(Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Links each measurement to its compu method.
	 * @return successful if true else false
	 */
	private boolean associateVariables() {
		try {
			state = ConversionState.Associating_Variables;
			lineIndex = 0;
			// In this stage progress counts measurements, not lines.
			measurementLines = measurements.length;
			// index moves in step with the for-each loop, so measurements[index] is always var.
			short index = 0;
			// Each measurement is compared by name with every compu method. If several match, the
			// last one wins, and a measurement with no match keeps the factor 1 set during
			// parsing.
			for(Measurement var:measurements) {
				lineIndex++;
				short compuIndex = 0;
				for(CompuMethod compu:compuMethods) {
					if(var.compuName.equals(compu.name)) {
						measurements[index].compuIndex = compuIndex;
						measurements[index].factor = compuMethods[compuIndex].factor;
						measurements[index].offset = compuMethods[compuIndex].offset;
						// Throws if a matching compu method has no unit, and the whole
						// association then fails.
						measurements[index].unit = compuMethods[compuIndex].unit.replace("\"", "");
					}
					compuIndex++;
				}
				index++;
			}
			return true;
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Removes comments from the A2L file and writes it to the intermediate file,
	 * starting a new line at each run of spaces or tabs.
	 * @param fileAddress
	 * @return successful if true else false
	 */
	private Boolean stripComments(String fileAddress) {
	    // Reads character by character with a small state machine: bOut is false inside a block
	    // comment, bString is true inside a double-quoted string, and bEmpty is true once a space
	    // has already produced a line break.
	    try {
	        boolean bOut = true;
	        boolean bString = false;
	        boolean bEmpty = false;
	        state = ConversionState.Converting_File;
	        FileReader fr = new FileReader(fileAddress);
	        BufferedReader br = new BufferedReader(fr);
	        File file = new File(fileAddress);
	        // Progress compares characters read with the file's length in bytes, and the two agree
	        // for single-byte text.
	        measurementLines = (int) file.length();
	        lineIndex = 0;
	        // MODE_PRIVATE replaces any earlier intermediate file.
	        Writer fos = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE));
	        int b0 = 0;
	        int b1 = 0;
	        int b2 = 0;
	        while (true) {
	            b1 = br.read();
	            if (b1 == -1)
	                break;
	            lineIndex++;
	            if (bOut == true) {
	                // Inside a string every character is copied unchanged, so spaces, tabs and
	                // slashes within quotes stay on one line.
	                if (bString) {
	                    if (b1 == 34)   // check for closing string - !\" not used
	                        bString = false;
	                    fos.write(b1);
	                    continue;
	                }
	                if (b1 == '\t')          // a tab separates tokens as a space does
	                    b1 = ' ';
	                if (b1 == 47) {                // 47 = '/'
	                    // One character of lookahead tells a block comment, a line comment and a
	                    // plain slash apart. In the plain case both characters are written, and
	                    // the second one is not examined further.
	                    int next = br.read();
	                    lineIndex++;
	                    if (next == 42) {            // 42 = '*'
	                        bOut = false;
	                        b0 = 47;
	                        b2 = 0;
	                    } else if (next == 47) {     // a line comment runs to the end of the line
	                        // The newline that ends a line comment is consumed here, so one is
	                        // written in its place to keep the tokens on either side apart.
	                        while (next != '\n' && next != -1) {
	                            next = br.read();
	                            lineIndex++;
	                        }
	                        fos.write('\n');
	                    } else {
	                        fos.write(b1);
	                        fos.write(next);
	                    }
	                }
	                // Only the first space of a run becomes a line break, and later spaces reach
	                // the continue below and are dropped; a, three spaces, b becomes a, one
	                // newline, b.
	                if(b1==' ') {
	                	if(!bEmpty) {
	                		bEmpty = true;
	                		fos.write("\n");
	                		continue;
	                	}
	                }
	                else 
	                	bEmpty = false;
	                // The opening quote is written here, and the continue below keeps it from
	                // being written a second time.
	                if (b1 == 34) {
	                    bString = true;
	                    fos.write(b1);
	                }
	                if (b1 == 47 || b1 == 34 || b1 == ' ')
	                    continue;
	                fos.write(b1);
	            } else {
	                // a '*' followed by '/' ends the comment
	                if (b0 == 47 && b1 == 47 && b2 == 42)
	                    bOut = true;
	                // b2 remembers the previous character, and b0 was fixed at 47 when the comment
	                // opened, so the test above ends the comment on a slash that follows an
	                // asterisk.
	                b2 = b1;
	            }
	        }
	        fos.flush();
	        fos.close();
	        br.close();
	        fr.close();
	    } catch (IOException ex) {
	        ex.printStackTrace();
	        return false;
	    }
	    return true;
	}
	
	/**
	 * Set ApplicationContext property.
	 * @param context
	 */
	public final void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * 从A2L文件载入前rowCount行.
	 * @param fileAddress
	 */
	public final void loadLines(String fileAddress) {
		// rows is cleared first, so after a short file or a read error the unfilled entries are
		// empty strings, not the previous file's lines.
		for(int i=0;i<rowCount;i++)
			rows[i] = "";
		try {
	        FileReader fr = new FileReader(fileAddress);
	        BufferedReader br = new BufferedReader(fr);
	        // Blank lines are skipped without using a slot, and reaching the end of the file stops
	        // the loop early.
	        for(int i=0;i<rowCount;i++) {
	        	String line = "";
				while(line.equals("")) {
					line = br.readLine();
					if(line == null)
						break;
				}
				if(line == null)
					break;
	        	rows[i] = line;
	        }
	        br.close();
			fr.close();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Load and parse A2L file.
	 * @param fileAddress
	 * @return return result:0:successful else error code.
	 */
	public final byte loadA2L(String fileAddress) {
		// The public arrays are cleared first, so after any failure they stay null rather than
		// keeping the previous file's data.
		measurements = null;
		recordLayouts = null;
		compuMethods = null;
		Log.d("logdev", "1");
		// Result codes: 1 when comment stripping fails, 2 when parsing fails, 4 when copying the
		// buffers fails and 3 when association fails, each resetting state to Idle. stripComments
		// catches only IOException, so a null context makes this call throw instead of returning a
		// code.
		if(!stripComments(fileAddress)) {
			state = ConversionState.Idle;
			return 1;
		}
		// Counters and static buffers are rebuilt for every load, so entries from an earlier file
		// are never mixed in.
		recordLayoutCount = 0;
		measurementCount = 0;
		compuMethodCount = 0;
		Log.d("logdev", "2");
		recordBuffer = new RecordLayout[maxRecordLayouts];
		measurementBuffer = new Measurement[maxMeasurements];
		compuBuffer = new CompuMethod[maxCompuMethods];
		if(!parseFile()) {
			state = ConversionState.Idle;
			return 2;
		}
		Log.d("logdev", "4");
		try {
			// The arrays are trimmed to the counts: with 1000 measurement slots and 350 of them
			// filled, measurements gets length 350.
			recordLayouts = new RecordLayout[recordLayoutCount];
			measurements = new Measurement[measurementCount];
			compuMethods = new CompuMethod[compuMethodCount];
			System.arraycopy(recordBuffer, 0, recordLayouts, 0, recordLayoutCount);
			System.arraycopy(measurementBuffer, 0, measurements, 0, measurementCount);
			System.arraycopy(compuBuffer, 0, compuMethods, 0, compuMethodCount);
		}catch(Exception ex) {
			state = ConversionState.Idle;
			ex.printStackTrace();
			return 4;
		}
		Log.d("logdev", "3");
		// Association must follow the copy because it reads the trimmed measurements and
		// compuMethods arrays.
		if(!associateVariables()) {
			state = ConversionState.Idle;
			return 3;
		}
		// The buffers are released only on success; after a failure they keep the partial parse
		// until the next load.
		recordBuffer = null;
		measurementBuffer = null;
		compuBuffer = null;
		state = ConversionState.A2L_Loaded;
		return 0;
	}
}
