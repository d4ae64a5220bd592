/*
 * Response bean pairing the shared ResponseStatus with one Workout. Workout holds three
 * result/goal integer pairs for steps, calories and time. The constructor fills workout with a
 * zeroed Workout, so getWorkout is non-null after plain construction unless setWorkout later
 * stores null.
 */
package kr.lorrolin.aftercare.common.network.response;

import kr.lorrolin.aftercare.common.network.ResponseStatus;

public class ExerciseToday {

    ResponseStatus responseStatus;
    Workout workout;

    /**
     * The unqualified new Workout() binds the inner instance to this object. Without it, readers
     * of getWorkout would see null on a fresh ExerciseToday.
     */
    public ExerciseToday() {
        workout = new Workout();
    }

    public ResponseStatus getResponseStatus() {
        return responseStatus;
    }

    public Workout getWorkout() {
        return workout;
    }

    public void setResponseStatus(ResponseStatus responseStatus) {
        this.responseStatus = responseStatus;
    }

    public void setWorkout(Workout workout) {
        this.workout = workout;
    }

    /**
     * Stores raw counts only; any progress ratio such as step_result / step_goal is left to
     * callers, who must guard against a goal of 0.
     */
    public class Workout {
        int step_result;
        int step_goal;
        int cal_result;
        int cal_goal;
        int time_result;
        int time_goal;

        public int getCal_goal() {
            return cal_goal;
        }

        public int getCal_result() {
            return cal_result;
        }

        public int getStep_goal() {
            return step_goal;
        }

        public int getStep_result() {
            return step_result;
        }

        public int getTime_goal() {
            return time_goal;
        }

        public int getTime_result() {
            return time_result;
        }

        public void setCal_goal(int cal_goal) {
            this.cal_goal = cal_goal;
        }

        public void setCal_result(int cal_result) {
            this.cal_result = cal_result;
        }

        public void setStep_goal(int step_goal) {
            this.step_goal = step_goal;
        }

        public void setStep_result(int step_result) {
            this.step_result = step_result;
        }

        public void setTime_goal(int time_goal) {
            this.time_goal = time_goal;
        }

        public void setTime_result(int time_result) {
            this.time_result = time_result;
        }
    }
}
