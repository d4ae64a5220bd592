/*
 * A plain bean for one workout: two long times, three int counts and a text memo, each with its
 * own getter and setter. Nothing here checks or converts values, so units, ranges and the order of
 * start and end are left to the code that fills it.
 */
package app.model;

/**
 * One band workout as stored in ExerciseTable; memo holds the condition the user chose after it.
 */
public class ExerciseRecord {

    private long startTime;
    private long endTime;
    private int steps;
    private int distance;
    private int calories;
    private String memo;

    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public int getSteps() { return steps; }
    public void setSteps(int steps) { this.steps = steps; }
    public int getDistance() { return distance; }
    public void setDistance(int distance) { this.distance = distance; }
    public int getCalories() { return calories; }
    public void setCalories(int calories) { this.calories = calories; }
    public String getMemo() { return memo; }
    public void setMemo(String memo) { this.memo = memo; }
}
