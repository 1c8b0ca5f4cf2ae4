// Stand-in for the analytics SDK's com.adobe.mobile.MediaSettings (the SDK can't be had here).
package com.adobe.mobile;

/**
 * Description of one tracked media item; made by Media.settingsWith.
 */
public class MediaSettings {

    public String name;
    /** Length in seconds. */
    public double length;
    public String playerName;
    public String playerID;
    /** Comma-separated percentages, for example "25,50,75". */
    public String milestones;
    public boolean segmentByMilestones;
    /** Seconds before the end at which a close counts as complete. */
    public int completeCloseOffsetThreshold;
}
