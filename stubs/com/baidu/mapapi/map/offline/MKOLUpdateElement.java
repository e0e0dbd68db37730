// Stand-in for the Baidu map SDK's MKOLUpdateElement (not served): the download state of one city.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {
    public static final int DOWNLOADING = 1;
    public static final int WAITING = 2;
    public static final int SUSPENDED = 3;
    public static final int FINISHED = 4;

    public int cityID;
    public String cityName;
    /** bytes downloaded, of serversize */
    public int size;
    public int serversize;
    /** percent downloaded */
    public int ratio;
    public int status;
    /** a newer version is available */
    public boolean update;
}
