package dorvitro.software.DataRecorder;

/**
 * Signal definition: names, type, bit layout, array size, byte order, scale, offset, limits and
 * conversion name.
 */
public final class Measurement
{

    public Measurement(DataRecorderParser dataRecorderParser1)
    {
        dataRecorderParser = dataRecorderParser1;
    }

    String name;
    String longName;
    Byte dataType;
    int addressSize;
    int bitSize;
    int bitOffset;
    int arraySize;
    String unit;
    float scale;
    float offset;
    float minValue;
    float maxValue;
    String conversionName;
    String description;
    int byteOrder;
    float resolution;
    final DataRecorderParser dataRecorderParser;
    String shortName;
}
