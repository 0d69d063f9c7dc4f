package app.ads.provider.api;

/**
 * How long an ad has been visible: startTime and endTime bound the current visible stretch (0 when
 * hidden), baseTime sums the earlier ones, all in ms.
 */
public class AdTimingInfo {
    public long startTime;
    public long endTime;
    /**
     * Each stretch's length is added to this when onAdHidden ends that stretch.
     */
    public long baseTime;
}
