/*
 * Stores the app's exercise sessions, heart-rate readings and walking records in a sqlite file
 * copied from the app's assets into the external files directory. One shared instance is reached
 * through getOrCreate, and initDatabase must run before any data method, because opening the
 * connection needs the copied file. Each read, insert, update or delete opens the shared
 * connection, runs one statement and closes it again. Values go into the columns as
 * ValueCodec.encode strings and are run through ValueCodec.decode and parsed back into numbers
 * when read into the model records.
 */
package app.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import util.AppLog;
import app.util.ValueCodec;

import app.model.ExerciseRecord;
import app.model.HeartRateRecord;
import app.model.WalkingRecord;

public class ActivityDatabase {

    private static final String TAG = "a";

    // True when the directory already holds a sqlite database or journal file.
    private static boolean hasDatabaseFile(String destPath) {

        File file = new File(destPath);
        boolean bDBfile = false;

        File[] files = file.listFiles();
        if (files == null) return bDBfile;

        for (int i = 0; i < files.length; i++) {

            if (files[i].isDirectory()) {
                Log.e("db.debug", "Directory : " + files[i].getName());

            } else if (files[i].getName().endsWith("sqlite") || files[i].getName().endsWith("sqlite-journal")) {
                Log.e("db.debug", "File :" + files[i].getName());
                bDBfile = true;
                break;
            }
        }

        return bDBfile;
    }

    /**
     * The flag is decided before the directory is created, so on a first run the missing directory
     * yields no database file and the flag is saved as true; the mkdirs afterwards gives the asset
     * copy a place to write.
     */
    public static void checkFirstInstall(Context context, String destPath) {

        if (hasDatabaseFile(destPath)) {
            saveFirstInstallFlag(context, false);
            Log.e("db.debug", "Is not the Fisrst Install ...");
        } else {
            saveFirstInstallFlag(context, true);
            Log.e("db.debug", "Fisrst Install ...");
        }

        //경로 확인
        File file = new File(destPath);
        if (!file.exists()) {
            file.mkdirs();
        }

    }

    /**
     * Used for the external files path, the asset manager, shared preferences and file logging.
     */
    private Context context = null;

    /**
     * Shared by every data method; null means no connection is open, which is the state
     * closeDatabase leaves behind.
     */
    private SQLiteDatabase database = null;

    public ActivityDatabase(Context context) {
        this.context = context;
    }

    public static ActivityDatabase getInstance() {
        return instance;
    }

    /**
     * The first non-null context creates the instance and later contexts are ignored; with no
     * instance yet and a null context this returns null.
     */
    public static ActivityDatabase getOrCreate(Context context) {
        if (instance == null && context != null) {
            instance = new ActivityDatabase(context);
        }
        return instance;
    }

    private static ActivityDatabase instance = null;

    /**
     * The key ends with the runtime class name of the given context, so the flag is kept per
     * context class and must be read back with a context of the same class; commit writes it
     * before returning.
     */
    public static void saveFirstInstallFlag(Context context, boolean isInstallFirst) {

        SharedPreferences install_first_check = context.getSharedPreferences("PREF_Install_First_Check_Set", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = install_first_check.edit();

        editor.putBoolean("KEY_SAVE_Install_First" + context.getClass().getName(), isInstallFirst);

        editor.commit();
    }



    /**
     * Resetting the field to null is what lets the next openDatabase create a fresh connection.
     */
    public void closeDatabase() {
         if (database != null) {
            database.close();
        }
        database = null;
    }

    /**
     * The asset is copied only when the destination file does not exist, so rows already stored on
     * the device are never overwritten by the bundled copy.
     */
    public void copyDatabaseFromAssets() {

        String destPath = context.getExternalFilesDir(null).getPath();
        String destFilePath = destPath + "/" + "Cancer.sqlite";

        checkFirstInstall(context, destPath);

        String assetsPath = "DB/Cancer.sqlite";

        AppLog.debug(TAG, "assetsPath() assetsPath : " + assetsPath);
        AppLog.debug(TAG, "copyDBfile() sdPath     : " + destFilePath);

        InputStream assetsDB = null;
        FileOutputStream dbOut = null;
        try {
            assetsDB = context.getAssets().open(assetsPath);
            {
                File dbFile = new File(destFilePath);
                if (!dbFile.exists()) {
                    dbOut = new FileOutputStream(dbFile);
                    // Each read yields up to 32768 bytes, so a 100000-byte asset takes at least
                    // four writes, each logged with its size; the loop ends when read returns -1.
                    byte[] buffer = new byte[32768];
                    int size;
                    while ((size = assetsDB.read(buffer)) > 0) {
                        dbOut.write(buffer, 0, size);
                        AppLog.log(TAG + "copyAssetsResToSD() write : " + size);
                    }
                    dbOut.close();
                    // Clearing the stream here means the cleanup below deletes the file only if
                    // the failure came while it was still being written, not when a finished copy
                    // fails on the input close.
                    dbOut = null;
                }
            }
            assetsDB.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A copy that stopped partway is removed, so the next start copies the asset again.
            try {
                if (dbOut != null) dbOut.close();
                if (assetsDB != null) assetsDB.close();
            } catch (Exception ignored) {
            }
            if (dbOut != null) new File(destFilePath).delete();
        }
    }

    /**
     * Removes every row but keeps the table; opening and closing here means the caller needs no
     * open connection.
     */
    public boolean clearExercises() {
        openDatabase();
        String sql = "DELETE FROM  ExerciseTable " ;
        boolean result = executeSql(sql, null);
        closeDatabase();
        AppLog.debug(TAG, "sql : " + sql + "\n" + " ret : " + result);
        return result;
    }

    public boolean clearHeartRates() {
        openDatabase();
        String sql = "DELETE FROM  HeartRateTable " ;
        boolean result = executeSql(sql, null);
        closeDatabase();
        String log = "ret : " + result + " , sql : " + sql;
        AppLog.writeToFile(context, log);
        AppLog.debug(TAG, log);
        return result;
    }

    /**
     * This one is synchronized on the instance, so two calls to it cannot overlap.
     */
    public synchronized boolean clearWalkings() {
        openDatabase();
        String sql = "DELETE FROM  WalkingTable " ;
        boolean result = executeSql(sql, null);
        closeDatabase();
        String log = "ret : " + result + " , sql : " + sql;
        AppLog.writeToFile(context, log);
        AppLog.debug(TAG, log);
        return result;
    }

    /**
     * Needs an open connection from openDatabase; args are bound in order to the ? placeholders,
     * and any exception, including one from a null connection, is logged and reported as false
     * instead of being thrown.
     */
    public boolean executeSql(String sql, String[] args) {
        try {
            if (args == null) {
                database.execSQL(sql);
            } else {
                database.execSQL(sql, args);
            }
            return true;
        } catch (Exception e) {
            AppLog.error(e.getMessage());
            return false;
        }
    }

    /**
     * One try covers the whole loop, so a value that fails to decode or parse ends the read at
     * that row; records added before it are still returned, and the connection is closed on both
     * paths.
     */
    public ArrayList<ExerciseRecord> getExercises() {

        ArrayList<ExerciseRecord> exercises = new ArrayList<ExerciseRecord>();

        String sql = "SELECT  * FROM  ExerciseTable   ";
        AppLog.debug(TAG, "sql : " + sql);
        Cursor cursor = null;

        try {
            openDatabase();

            cursor = query(sql, new String[0]);

            if (cursor != null) {
                AppLog.debug(TAG, "sql ret count: " + cursor.getCount());

                if (cursor.moveToFirst()) {
                    do {
                        long startTime =Long.parseLong(ValueCodec.decode( cursor.getString(cursor.getColumnIndex("StartTime"))));
                        long endTime = Long.parseLong(ValueCodec.decode(cursor.getString(cursor.getColumnIndex("EndTime"))));
                        int step = Integer.parseInt(ValueCodec.decode(cursor.getString(cursor.getColumnIndex("Step"))));
                        int distance = Integer.parseInt(ValueCodec.decode(cursor.getString(cursor.getColumnIndex("Distance"))));
                        int calories = Integer.parseInt(ValueCodec.decode(cursor.getString(cursor.getColumnIndex("Calories"))));

                        AppLog.debug(TAG, "startTime : " + startTime);
                        AppLog.debug(TAG, "endTime : " + endTime);
                        AppLog.debug(TAG, "step : " + step);
                        AppLog.debug(TAG, "distance : " + distance);
                        AppLog.debug(TAG, "calories : " + calories);
                        AppLog.debug(TAG, "-----------------------");

                        ExerciseRecord exercise = new ExerciseRecord();
                        exercise.setStartTime(startTime);
                        exercise.setEndTime(endTime);
                        exercise.setSteps(step);
                        exercise.setDistance(distance);
                        exercise.setCalories(calories);
                        // Memo holds the condition chosen after the workout; it stays NULL until then.
                        String memo = cursor.getString(cursor.getColumnIndex("Memo"));
                        exercise.setMemo(memo == null ? "" : ValueCodec.decode(memo));

                        exercises.add(exercise);

                    } while (cursor.moveToNext());
                }
            }

            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
             Log.e("db.debug", "getExercises Exception : " + e.toString());
             if (cursor != null) cursor.close();
        }

        closeDatabase();

        return exercises;
    }

    /**
     * Unlike getExercises, each row has its own try, so a bad field leaves the values from that
     * point on at their defaults and the row is still added; for example, a HeartRate that fails
     * to parse gives heartRate 0 and isSend "" while the start and end times already read are
     * kept.
     */
    public ArrayList<HeartRateRecord> getHeartRates() {
        ArrayList<HeartRateRecord> items = new ArrayList<HeartRateRecord>();

        {
            String sql = "SELECT  * FROM  HeartRateTable   ";
            AppLog.debug(TAG, "sql : " + sql);

            openDatabase();
            Cursor cursor = query(sql, new String[0]);
            if (cursor != null) {
                AppLog.debug(TAG, "sql ret count: " + cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {

                        long startTime = 0;
                        long endTime = 0;
                        int heartRate = 0;
                        String isSend = "";

                        try {
                            startTime = Long.parseLong(ValueCodec.decode(cursor.getString(cursor.getColumnIndex("StartTime"))));
                            endTime = Long.parseLong(ValueCodec.decode(cursor.getString(cursor.getColumnIndex("EndTime"))));
                            heartRate = Integer.parseInt(ValueCodec.decode(cursor.getString(cursor.getColumnIndex("HeartRate"))));
                            isSend = ValueCodec.decode(cursor.getString(cursor.getColumnIndex("isSend")));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        AppLog.debug(TAG, "startTime : " + startTime);
                        AppLog.debug(TAG, "endTime : " + endTime);
                        AppLog.debug(TAG, "heartRate : " + heartRate);
                        AppLog.debug(TAG, "memo : " + isSend);
                        AppLog.debug(TAG, "-----------------------");

                        String log = "getHeartRates : " + (new SimpleDateFormat("yyyy.MM.dd HH:mm:ss")).format(new Date(endTime)) +
                                " , heartRate : " + heartRate;

                        // Every row read is also appended to the log file, with its end time
                        // formatted as a local date and time.
                        AppLog.writeToFile(context, log);

                        HeartRateRecord item = new HeartRateRecord();
                        item.setStartTime(startTime);
                        item.setEndTime(endTime);
                        item.setHeartRate(heartRate);
                        // The decoded isSend column is carried in the record's memo field.
                        item.setMemo(isSend);
                        items.add(item);

                    } while (cursor.moveToNext());
                }
            }

            if (cursor != null) {
                cursor.close();
            }

            closeDatabase();
        }

        return items;
    }

    /**
     * Rows come back sorted by EndTime ascending; the HeartRate column that insertWalking writes
     * is not read here.
     */
    public ArrayList<WalkingRecord> getWalkings() {
        AppLog.debug(TAG, "getWalkingList ~~ ");

        ArrayList<WalkingRecord> walkings = new ArrayList<WalkingRecord>();

        {
            {
                String sql = "SELECT " +
                        "*  FROM WalkingTable" + " " +
                        "ORDER BY EndTime ASC";
                openDatabase();
                Cursor cursor = query(sql, new String[0]);
                if (cursor != null) {
                    AppLog.debug(TAG, "sql ret count: " + cursor.getCount());
                    if (cursor.moveToFirst()) {
                        do {

                            long startTime = 0;
                            long endTime = 0;
                            int step = 0;
                            int distance = 0;
                            int calories = 0;

                            try {
                                startTime = Long.parseLong(ValueCodec.decode(cursor.getString(cursor.getColumnIndex("StartTime"))));
                                endTime = Long.parseLong(ValueCodec.decode(cursor.getString(cursor.getColumnIndex("EndTime"))));
                                step = Integer.parseInt(ValueCodec.decode(cursor.getString(cursor.getColumnIndex("Step"))));
                                distance = Integer.parseInt(ValueCodec.decode(cursor.getString(cursor.getColumnIndex("Distance"))));
                                calories = Integer.parseInt(ValueCodec.decode(cursor.getString(cursor.getColumnIndex("Calories"))));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Negative values, for example a decoded step of -5, are clamped to 0,
                            // so records never carry negative counts, distances or calories.
                            if (step < 0) step = 0;
                            if (distance < 0) distance = 0;
                            if (calories < 0) calories = 0;

                            AppLog.debug(TAG, "startTime : " + (new SimpleDateFormat("yyyy.MM.dd HH:mm:ss")).format(new Date(startTime)));
                            AppLog.debug(TAG, "endTime : " + (new SimpleDateFormat("yyyy.MM.dd HH:mm:ss")).format(new Date(endTime)));
                            AppLog.debug(TAG, "data  step : " + step + ", distance : " + distance + ", calories : " + calories);

                            String log = "getWalkingList : " + (new SimpleDateFormat("yyyy.MM.dd HH:mm:ss")).format(new Date(endTime)) +
                                    " , step : " + step;
                            AppLog.writeToFile(context, log);

                            WalkingRecord item = new WalkingRecord();
                            item.setStartTime(startTime);
                            item.setEndTime(endTime);
                            item.setSteps(step);
                            item.setDistance(distance);
                            item.setCalories(calories);
                            walkings.add(item);

                        } while (cursor.moveToNext());
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }

                closeDatabase();
            }
        }

        return walkings;
    }

    /**
     * True when the database file is there after the copy; a failed copy leaves none.
     */
    public boolean initDatabase() {
        AppLog.log(TAG + "init ");
        boolean ret = true;

{
        copyDatabaseFromAssets();
        // The initial true is always replaced by this check, so the result says only whether
        // Cancer.sqlite exists after the copy attempt, whether it was copied now or earlier.
        ret = new File(context.getExternalFilesDir(null), "Cancer.sqlite").exists();
}

        return ret;
    }

    /**
     * Values are written exactly as given; the readers decode every column, so callers must pass
     * ValueCodec.encode strings, as saveExercise does.
     */
    public boolean insertExercise(String startTime, String endTime, String step, String distance, String calories) {
        String sql = " INSERT INTO  ExerciseTable ('StartTime','EndTime','Step', 'Distance', 'Calories') VALUES ( ?,?,?,?,? )";
        openDatabase();
        boolean result = executeSql(sql, new String[]{startTime, endTime, step, distance, calories});
        closeDatabase();
        AppLog.debug(TAG, "sql : " + sql + "\n" + " ret : " + result);
        return result;
    }

    /**
     * The readers decode every column, so the four values must already be in ValueCodec form when
     * passed in.
     */
    public boolean insertHeartRate( String startTime, String endTime, String bpm, String isSend) {
        String sql = " INSERT INTO  HeartRateTable ('StartTime','EndTime', 'HeartRate' , 'isSend' ) VALUES ( ?,?,?,? )";
        openDatabase();
        boolean result = executeSql(sql, new String[]{startTime, endTime, bpm, isSend});
        closeDatabase();
        String log = "ret : " + result + " , sql : " + sql;
        AppLog.writeToFile(context, log);
        AppLog.debug(TAG, log);
        return result;
    }

    /**
     * Works as an upsert keyed on StartTime: the existence check and the following update or
     * insert each open and close their own connection, so they are two separate statements, not
     * one transaction.
     */
    public boolean saveExercise(String startTime, String endTime, String step, String distance, String calories) {
        // The existence check compares the encoded start time, as the column holds it.
        boolean isExistExercise = existsExercise(ValueCodec.encode(String.valueOf(startTime)));
        AppLog.debug(TAG, "isExistExercises : " + isExistExercise);

        try {
            // String.valueOf on a String gives the same text, or "null" for a null argument, which
            // is then encoded like any other value.
            startTime = ValueCodec.encode(String.valueOf(startTime));
            endTime = ValueCodec.encode(String.valueOf(endTime));
            step = ValueCodec.encode(String.valueOf(step));
            distance = ValueCodec.encode(String.valueOf(distance));
            calories = ValueCodec.encode(String.valueOf(calories));

            if (isExistExercise) {
                return updateExercise(startTime, endTime, step, distance, calories);
            } else {
                return insertExercise(startTime, endTime, step, distance, calories);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * As with the other inserts, the readers decode these columns, so the values need to be in
     * encoded form.
     */
    public boolean insertWalking( String startTime, String endTime, String step, String distance, String calories, String heartRate) {
        String sql = " INSERT INTO  WalkingTable ('StartTime','EndTime','Step', 'Distance', 'Calories' ,'HeartRate') VALUES ( ?,?,?,?,?,? )";
        openDatabase();
        boolean result = executeSql(sql, new String[]{startTime, endTime, step, distance, calories, heartRate});
        closeDatabase();

        String log = "ret : " + result + " , sql : " + sql;
        AppLog.writeToFile(context, log);
        AppLog.debug(TAG, log);

        return result;
    }

    /**
     * startTime must be the encoded value, since the WHERE clause compares it with the stored
     * text; a null cursor from a failed query counts as not found.
     */
    public boolean existsExercise(String startTime) {
        String sql = "SELECT  * FROM  ExerciseTable  Where StartTime = ?";
        openDatabase();
        boolean bExist = false;
        Cursor cursor = query(sql, new String[]{startTime});
        if (cursor != null) {
            AppLog.debug(TAG, "sql ret count: " + cursor.getCount());
            if (cursor.getCount() > 0) {
                bExist = true;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        closeDatabase();

        return bExist;
    }

    /**
     * The connection opens only if none is open, so repeated calls reuse it until closeDatabase
     * sets it back to null. OPEN_READWRITE fails if the file does not exist, so the
     * asset copy must have run first.
     */
    public boolean openDatabase() {
        // A failed open throws an SQLiteException instead of returning false, so the return value
        // is always true.
        if (database == null)
            database = SQLiteDatabase.openDatabase(context.getExternalFilesDir(null).getPath() + "/" + "Cancer.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
        return true;
    }

    /**
     * Needs an open connection; failures are logged and turn into a null cursor, which every
     * caller here checks for before reading; statements without parameters pass an empty array.
     */
    public Cursor query(String sql, String[] whereArgs) {
        Cursor retCursor = null;
        try {
            retCursor = database.rawQuery(sql, whereArgs);
        } catch (Exception e) {

            AppLog.error(e.getMessage());
        }

        return retCursor;
    }

    /**
     * The bind order puts startTime last because it fills the WHERE placeholder, and all values
     * must be encoded to match how saveExercise stored the row.
     */
    public boolean updateExercise(String startTime, String endTime, String step, String distance, String calories) {
        String sql = " UPDATE  ExerciseTable Set " +
                " " +
                " EndTime=?," +
                " Step=?," +
                " Distance=?," +
                " Calories=?" +
                "  Where StartTime = ?";
        openDatabase();
        boolean result = executeSql(sql, new String[]{endTime, step, distance, calories, startTime});
        closeDatabase();
        AppLog.debug(TAG, "sql : " + sql + "\n" + " ret : " + result);
        return result;
    }

    /**
     * Both arguments should be in encoded form: startTime to match the stored key, and memo
     * because getExercises decodes any non-null Memo it reads.
     */
    public boolean updateExerciseMemo(String startTime, String memo) {

        String sql = " UPDATE  ExerciseTable Set " +
                " " +
                " Memo=?" +
                "  Where StartTime = ?";
        openDatabase();
        boolean result = executeSql(sql, new String[]{memo, startTime});
        closeDatabase();
        AppLog.debug(TAG, "sql : " + sql + "\n" + " ret : " + result);
        return result;
    }
}
