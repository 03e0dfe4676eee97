/*
 * Holds one download's id, name, progress and cancel flag.
 */
package com.garrivik.util;

public class DownLoadQueue {
    public int id;
    public String name;
    public int progress = 0;
    public boolean isCancel = false;
}
