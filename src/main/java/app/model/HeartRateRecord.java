package app.model;

/**
 * One heart-rate reading as stored in HeartRateTable; startTime is when it was measured.
 */
public class HeartRateRecord {

    private long startTime;
    private long endTime;
    private int heartRate;
    private String memo;

    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public int getHeartRate() { return heartRate; }
    public void setHeartRate(int heartRate) { this.heartRate = heartRate; }
    public String getMemo() { return memo; }
    public void setMemo(String memo) { this.memo = memo; }
}
