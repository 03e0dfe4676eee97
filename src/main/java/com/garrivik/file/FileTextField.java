/*
 * One picker row: shown name, full path, and dir (1 folder, 0 file).
 */
package com.garrivik.file;

import java.io.Serializable;

public class FileTextField implements Serializable {
    private static final long serialVersionUID = 2526925126060844532L;
    public String filename;
    public String fullpath;
    public int dir;
}
