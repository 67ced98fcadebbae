/*
 * Holds one record layout entry: names, data type, channel, comment, size in bytes and bits, unit,
 * address and conversion, plus the parser given at construction.
 */
package dorvitro.software.DataRecorder;

public final class RecordLayout
{

    public RecordLayout(DataRecorderParser dataRecorderParser1)
    {
        dataRecorderParser = dataRecorderParser1;
    }

    String name;
    String label;
    String dataType;
    String channel;
    String comment;
    int byteSize;
    Integer sizeBits;
    String unit;
    String address;
    String conversion;
    final DataRecorderParser dataRecorderParser;
}
