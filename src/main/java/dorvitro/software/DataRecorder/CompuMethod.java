/*
 * Holds the settings of one conversion method (format, factor, offset, unit, names and conversion
 * type) and keeps the parser passed in at construction.
 */
package dorvitro.software.DataRecorder;

public final class CompuMethod
{

    public CompuMethod(DataRecorderParser dataRecorderParser1)
    {
        dataRecorderParser = dataRecorderParser1;
    }

    String format;
    float offset;
    String unit;
    float factor;
    String name;
    final DataRecorderParser dataRecorderParser;
    String longName;
    String conversionType;
}
