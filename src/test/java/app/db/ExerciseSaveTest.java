/*
 * Saves three workouts through saveExercise with plain, unencoded strings. Two of them share a
 * start time, so the second of those overwrites the first and only two rows remain.
 */
package app.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.model.ExerciseRecord;

@RunWith(RobolectricTestRunner.class)
public class ExerciseSaveTest {

    @Test
    public void savingAWorkoutAgainUnderItsStartTimeUpdatesIt() {
        ActivityDatabase db = new ActivityDatabase(RuntimeEnvironment.getApplication());
        db.initDatabase();
        db.saveExercise("1700000000000", "1700000600000", "1200", "950", "48");
        // Same start as the line above, with a later end time and more steps; the stored row must
        // take these newer values.
        db.saveExercise("1700000000000", "1700000900000", "1500", "1100", "60");
        db.saveExercise("1700003600000", "1700004200000", "300", "200", "12");

        List<ExerciseRecord> saved = db.getExercises();
        assertEquals(2, saved.size());
        assertEquals(1700000900000L, saved.get(0).getEndTime());
        assertEquals(1500, saved.get(0).getSteps());
    }
}
