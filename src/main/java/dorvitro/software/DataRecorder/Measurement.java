/*
 * Holds the attributes of one measured variable: name, data type and size, ECU address, bit
 * layout, conversion factor and offset, limits, format and description. It also keeps the parser
 * given at construction.
 */
package dorvitro.software.DataRecorder;

public final class Measurement
{

    public Measurement(DataRecorderParser dataRecorderParser1)
    {
        dataRecorderParser = dataRecorderParser1;
    }

    String name;
    String dataType;
    byte byteSize;
    int ecuAddress;
    int addressSize;
    int bitSize;
    int bitOffset;
    int arraySize;
    String unit;
    float factor;
    float offset;
    float minDefault;
    float maxDefault;
    String compuName;
    String format;
    int matrixDim;
    int bitMask;
    int compuIndex;
    String description;
    int byteOrder;
    float resolution;
    final DataRecorderParser dataRecorderParser;
    String shortName;
}
