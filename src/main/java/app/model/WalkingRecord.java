/*
 * A plain bean for one walking record: start and end times as longs and step, distance and calorie
 * counts as ints, each with a getter and setter that store and return the value unchanged.
 */
package app.model;

/**
 * One hour of walking from the band as stored in WalkingTable.
 */
public class WalkingRecord {

    private long startTime;
    private long endTime;
    private int steps;
    private int distance;
    private int calories;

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
}
