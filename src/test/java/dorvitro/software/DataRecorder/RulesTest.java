/*
 * Tests DataRecorderParser.loadA2L on A2L text written to temporary files, and SensorRecorder's
 * frame reading, without starting the service or any screen. The parser leaves its results in
 * static arrays (measurements, compuMethods, recordLayouts), so each test reads them right after
 * its own load. The recorder gets a Handler on the main looper that copies each message into
 * messages. feedInTwo idles that looper after feeding, so the messages are in the list before the
 * asserts.
 */
package dorvitro.software.DataRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The A2L parser's and the recorder protocol's rules, which loading and recording rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Each test gets a new parser with the application as its context.
     */
    private static DataRecorderParser parser() {
        DataRecorderParser parser = new DataRecorderParser();
        parser.setContext(RuntimeEnvironment.getApplication());
        return parser;
    }

    /**
     * Writes the text to a new temporary .a2l file and returns its path for loadA2L.
     */
    private static String file(String text) throws Exception {
        File file = File.createTempFile("test", ".a2l");
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
        return file.getPath();
    }

    @Test
    public void theParserSkipsCommentsAndNestedBlocksAndInvertsTheConversion() throws Exception {
        DataRecorderParser parser = parser();
        // The block comment hides a whole MEASUREMENT, so only Speed counts. The IF_DATA block
        // inside Speed is skipped. ECU_ADDRESS 0x1A2B is 6699. RAT_FUNC coefficients 0 2 10 0 0 4
        // turn a physical value p into raw (2p + 10) / 4, and the parser inverts this to p = 2r −
        // 5, so the factor is 2 and the offset is −5.
        assertEquals(0, parser.loadA2L(file("/* /begin MEASUREMENT Hidden \"x\" UBYTE CM 1 1 0 1 /end MEASUREMENT */\n"
                + "/begin HEADER \"h\" Version_of_file 12 /end HEADER\n"
                + "/begin COMPU_METHOD CM \"a b\" RAT_FUNC \"%4.1\" \"km/h\" COEFFS 0 2 10 0 0 4 /end COMPU_METHOD\n"
                + "/begin MEASUREMENT Speed \"Wheel speed\" SWORD CM 1 100 -5.5 300\n"
                + "  /begin IF_DATA XCP 1 2 /end IF_DATA\n  ECU_ADDRESS 0x1A2B\n/end MEASUREMENT\n")));
        assertEquals(ConversionState.A2L_Loaded, parser.state);
        assertEquals(12, parser.fileVersion);
        assertEquals(1, DataRecorderParser.measurements.length);
        Measurement speed = DataRecorderParser.measurements[0];
        assertEquals("Speed Wheel speed SWORD 2 6699 km/h -5.5 300.0", speed.name + " " + speed.description + " "
                + speed.dataType + " " + speed.byteSize + " " + speed.ecuAddress + " " + speed.unit + " "
                + speed.minDefault + " " + speed.maxDefault);
        assertEquals(2f, speed.factor, 0);
        assertEquals(-5f, speed.offset, 0);
    }

    @Test
    public void loadErrorsGiveTheirCodes() throws Exception {
        DataRecorderParser parser = parser();
        // A missing file gives code 1 and leaves the parser Idle with no measurements.
        assertEquals(1, parser.loadA2L("/no/such/file.a2l"));
        assertEquals(ConversionState.Idle, parser.state);
        assertNull(DataRecorderParser.measurements);
        // A word ("low") where a limit number belongs gives code 2, and the state stays Idle.
        assertEquals(2, parser.loadA2L(file("/begin MEASUREMENT M \"m\" UBYTE CM 1 1 low 1 /end MEASUREMENT\n")));
        assertEquals(ConversionState.Idle, parser.state);
    }

    @Test
    public void tabsLineCommentsWideTextNestedBlocksOtherConversionsAndLargeFilesAreRead() throws Exception {
        // Covers a tab as a separator, a line comment inside a MEASUREMENT, non-ASCII description
        // and unit text, a FORMAT keyword, a DAQ_EVENT block nested inside IF_DATA, an address
        // above the signed 32-bit range and an IDENTICAL conversion.
        StringBuilder a2l = new StringBuilder("/begin COMPU_METHOD CM_id \"same\" IDENTICAL \"%4.1\" \"rpm\" /end COMPU_METHOD\n"
                + "/begin COMPU_METHOD\tCM \"c\" RAT_FUNC \"%4.1\" \"\u00b0C\" COEFFS 0 2 10 0 0 4 /end COMPU_METHOD\n"
                + "/begin MEASUREMENT Temp \"\u53d1\u52a8\u673a\u6e29\u5ea6\" // coolant\n\tUWORD CM 1 100 0 300\n\tFORMAT \"%6.1\"\n"
                + "\t/begin IF_DATA XCP /begin DAQ_EVENT VARIABLE /end DAQ_EVENT /end IF_DATA\n"
                + "\tECU_ADDRESS 0xFFFF1A2B\n/end MEASUREMENT\n/begin MEASUREMENT Rpm \"r\" UWORD CM_id 1 100 0 8000 /end MEASUREMENT\n");
        // Adds 1001 record layouts, 1001 conversions and 1001 measurements after the two
        // measurements above, so the arrays must grow well past a thousand entries.
        for (int i = 0; i < 1001; i++) {
            a2l.append("/begin RECORD_LAYOUT R").append(i).append(" FNC_VALUES 1 UWORD COLUMN_DIR DIRECT /end RECORD_LAYOUT\n/begin COMPU_METHOD C")
                    .append(i).append(" \"c\" RAT_FUNC \"%4.1\" \"u\" COEFFS 0 1 0 0 0 1 /end COMPU_METHOD\n/begin MEASUREMENT M")
                    .append(i).append(" \"m\" UBYTE C").append(i).append(" 1 100 0 1 /end MEASUREMENT\n");
        }
        assertEquals(0, parser().loadA2L(file(a2l.toString())));
        assertEquals("1001 1002 1003", DataRecorderParser.recordLayouts.length + " " + DataRecorderParser.compuMethods.length
                + " " + DataRecorderParser.measurements.length);
        Measurement temp = DataRecorderParser.measurements[0];
        // Temp uses the same coefficients as the first test, so it gets factor 2.0 and offset −5.0
        // as well.
        assertEquals("\u53d1\u52a8\u673a\u6e29\u5ea6 UWORD \u00b0C 0.0 300.0 2.0 -5.0", temp.description + " " + temp.dataType + " "
                + temp.unit + " " + temp.minDefault + " " + temp.maxDefault + " " + temp.factor + " " + temp.offset);
        assertEquals(0xFFFF1A2B, temp.ecuAddress);
        // Rpm uses the IDENTICAL method, which leaves factor 1.
        assertEquals(1f, DataRecorderParser.measurements[1].factor, 0);
    }

    /**
     * Shared by every recorder that recorder() builds, and cleared each time one is built.
     */
    private static final List<Message> messages = new ArrayList<Message>();

    private static SensorRecorder recorder() {
        messages.clear();
        // The looper recycles a Message after handleMessage returns, so a copy is kept instead of
        // the original.
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message message) {
                messages.add(Message.obtain(message));
            }
        };
        // recording is static, so it is turned off again before each new recorder.
        SensorRecorder.recording = false;
        return new SensorRecorder(handler, new BluetoothLink(handler));
    }

    /** A frame as the recorder sends it: header, length, payload, sum of all bytes before. */
    private static byte[] frame(int... payload) {
        // The frame holds three header bytes, one length byte, the payload and one sum byte.
        byte[] frame = new byte[payload.length + 5];
        frame[0] = (byte) 0x80;
        frame[1] = (byte) 0x8F;
        frame[2] = (byte) 0xEA;
        frame[3] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[i + 4] = (byte) payload[i];
        }
        // Byte addition wraps, so the last byte is the sum modulo 256. For frame(0xE1, 1, 2) the
        // bytes add up to 736, which gives 0xE0.
        for (int i = 0; i < payload.length + 4; i++) {
            frame[payload.length + 4] += frame[i];
        }
        return frame;
    }

    /**
     * Splits the bytes at the given index and feeds the two parts as separate reads, then idles
     * the main looper so the handler receives what the recorder posted.
     */
    private static void feedInTwo(SensorRecorder recorder, byte[] bytes, int split) {
        byte[] first = new byte[split];
        byte[] second = new byte[bytes.length - split];
        System.arraycopy(bytes, 0, first, 0, split);
        System.arraycopy(bytes, split, second, 0, second.length);
        recorder.feed(first, first.length);
        recorder.feed(second, second.length);
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void framesSplitOverReadsAreJoinedAndABadSumIsDropped() {
        SensorRecorder recorder = recorder();
        // A split at 6 cuts inside the payload. The joined frame gives message 7, with the two
        // bytes after the first payload byte read high byte first: 0x0102 is 258.
        feedInTwo(recorder, frame(0xE1, 0x01, 0x02), 6);
        assertEquals(1, messages.size());
        assertEquals(7, messages.get(0).what);
        assertEquals(0x0102, messages.get(0).arg1);

        // Raising the sum byte by one makes the first frame fail its check. The split at 3 falls
        // inside that frame's header, and only the second, valid frame adds a message.
        byte[] bad = frame(0x58, 1, 2);
        bad[bad.length - 1]++;
        byte[] both = new byte[bad.length * 2];
        System.arraycopy(bad, 0, both, 0, bad.length);
        System.arraycopy(frame(0x58, 1, 200), 0, both, bad.length, bad.length);
        feedInTwo(recorder, both, 3);
        assertEquals(2, messages.size());
        assertEquals(10, messages.get(1).what);
        // 200 stays 200 instead of becoming −56, so the stored settings read each byte unsigned.
        assertEquals("[1, 200]", java.util.Arrays.toString(recorder.settings));
    }

    @Test
    public void readingsAreDecodedByTypeAndAWrongLengthIsIgnored() {
        SensorRecorder recorder = recorder();
        // Types 1 to 6 take 1, 1, 2, 2, 4 and 4 bytes, which is fastSize 14. Odd types read
        // unsigned and even types signed, so all-0xFF bytes give 255, −1, 65535, −1, 4294967295
        // and −1.
        Channel[] channels = new Channel[6];
        for (int i = 0; i < 6; i++) {
            channels[i] = new Channel();
            channels[i].type = (byte) (i + 1);
        }
        recorder.fastChannels = channels;
        recorder.fastSize = 14;
        SensorRecorder.recording = true;
        feedInTwo(recorder, frame(0x50, 2, 0, 0, 20, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF), 9);
        StringBuilder values = new StringBuilder();
        for (Channel channel : channels) {
            values.append(channel.value).append(' ');
        }
        assertEquals("255 -1 65535 -1 4294967295 -1 ", values.toString());
        assertEquals(true, recorder.fastReceived);
        // With 4 in place of 2 as the second payload byte, the reading goes to the medium list.
        // There the same type-5 channel reads 0xFFFFFFFE as 4294967294.
        recorder.mediumChannels = new Channel[] {channels[4]};
        recorder.mediumSize = 4;
        feedInTwo(recorder, frame(0x50, 4, 0, 0, 20, 0xFF, 0xFF, 0xFF, 0xFE), 9);
        assertEquals(4294967294L, channels[4].value);

        recorder.fastReceived = false;
        // A payload with one value byte instead of fastSize is ignored. fastReceived stays false,
        // and the first channel keeps 255.
        feedInTwo(recorder, frame(0x50, 2, 0, 0, 20, 1), 2);
        assertEquals(false, recorder.fastReceived);
        assertEquals(255, channels[0].value);
    }
}
