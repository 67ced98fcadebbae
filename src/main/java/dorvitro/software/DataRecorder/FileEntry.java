/*
 * One row of the file list: a name plus a type, where 1 marks folders, ".." and the notice row,
 * and 0 marks files.
 */
package dorvitro.software.DataRecorder;

public final class FileEntry
{

    public FileEntry()
    {
    }

    public String name;
    public int type;
}
