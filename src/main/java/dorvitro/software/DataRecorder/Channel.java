package dorvitro.software.DataRecorder;

/**
 * value starts at 0, so before data arrives the shown value equals offset, e.g. scale 0.1
 * and offset -40 show -40.
 */
public final class Channel
{

    public Channel()
    {
        value = 0L;
    }

    String name;
    int index;
    long value;
    float factor;
    float offset;
    String alias;
    String description;
    byte type;
    String unit;
    double minDefault;
    double maxDefault;
    float minValue;
    float secondValue;
    float maxValue;
    boolean enabled;
    String compuName;
}
