/*
 * Six named states for tracking loading, converting, analyzing and association progress.
 */
package dorvitro.software.DataRecorder;

public enum ConversionState
{
    Idle,
    Loading_demo_a2l,
    Converting_File,
    Analyzing_File,
    Associating_Variables,
    A2L_Loaded
}
