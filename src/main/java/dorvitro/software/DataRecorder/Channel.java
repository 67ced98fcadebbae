package dorvitro.software.DataRecorder;

/**
 * rawValueLong starts at 0, so before data arrives the shown value equals offset, e.g. scale 0.1
 * and offset -40 show -40.
 */
public final class Channel
{

    public Channel()
    {
        rawValueLong = 0L;
    }

    String name;
    int index;
    long rawValueLong;
    float scale;
    float offset;
    String shortName;
    String longName;
    byte dataType;
    String unit;
    double lowerBound;
    double upperBound;
    float minLimit;
    float secondaryLimit;
    float maxLimit;
    boolean selected;
}
