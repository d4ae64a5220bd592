package app.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.model.ExerciseRecord;
import app.model.HeartRateRecord;
import app.model.WalkingRecord;
import app.util.ValueCodec;

@RunWith(RobolectricTestRunner.class)
public class ActivityDatabaseTest {

    private static String enc(Object value) {
        return ValueCodec.encode(String.valueOf(value));
    }

    @Test
    public void storesEncodedValuesAndReadsThemBack() {
        ActivityDatabase db = new ActivityDatabase(RuntimeEnvironment.getApplication());
        db.initDatabase();

        // A workout, then the condition chosen afterwards, found by its encoded start time.
        db.insertExercise(enc(1700000000000L), enc(1700000600000L), enc(1200), enc(950), enc(48));
        db.updateExerciseMemo(enc(1700000000000L), enc(2));
        List<ExerciseRecord> exercises = db.getExercises();
        assertEquals(1, exercises.size());
        assertEquals(1700000600000L, exercises.get(0).getEndTime());
        assertEquals(1200, exercises.get(0).getSteps());
        assertEquals(950, exercises.get(0).getDistance());
        assertEquals("2", exercises.get(0).getMemo());

        // Walking rows come back ordered by their end time although stored encoded.
        db.insertWalking(enc(1700007200000L), enc(1700010800000L), enc(300), enc(200), enc(10), enc(0));
        db.insertWalking(enc(1700000000000L), enc(1700003600000L), enc(100), enc(70), enc(4), enc(0));
        List<WalkingRecord> walkings = db.getWalkings();
        assertEquals(1700003600000L, walkings.get(0).getEndTime());
        assertEquals(300, walkings.get(1).getSteps());

        // A value not in the codec's form is read as 0, and the row is still returned.
        db.insertHeartRate(enc(1700000000000L), enc(1700000000000L), "not encoded", enc("walk"));
        List<HeartRateRecord> rates = db.getHeartRates();
        assertEquals(1700000000000L, rates.get(0).getStartTime());
        assertEquals(0, rates.get(0).getHeartRate());

        db.clearHeartRates();
        assertEquals(0, db.getHeartRates().size());
    }
}
