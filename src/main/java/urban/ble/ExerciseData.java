package urban.ble;

/**
 * One band reading: steps, distance, calories and workout time, with the hour and minute of a
 * synced hourly record and the status byte of the packet.
 */
public class ExerciseData {

    byte status;
    int hour;
    int minute;
    int steps;
    int distance;
    int calories;
    int time;

    public void setStatus(byte status) {
        this.status = status;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
