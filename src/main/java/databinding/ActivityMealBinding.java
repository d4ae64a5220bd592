/*
 * Finds each view of an already inflated activity_meal layout once, by id, and keeps it in a
 * public final field for MealActivity. The constructor is private, so a binding is made only
 * through bind, which passes the root view on.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kr.lorrolin.efilcarem.doctoranswer.R;

/**
 * Binding for layout activity_meal: one field per view MealActivity uses, named after its id.
 */
public class ActivityMealBinding {
    public final TextView dateText;
    public final TextView timeText;
    public final RadioGroup mealTypeGroup;
    public final Spinner mealTimeSpinner;
    public final EditText memoEdit;
    public final Button addPhotoButton;
    public final RecyclerView photoList;
    public final Button saveButton;

    /**
     * Each lookup searches root's view tree; an id not found there leaves its field null, and
     * nothing here checks for that.
     */
    private ActivityMealBinding(View root) {
        dateText = root.findViewById(R.id.date_text);
        timeText = root.findViewById(R.id.time_text);
        mealTypeGroup = root.findViewById(R.id.meal_type_group);
        mealTimeSpinner = root.findViewById(R.id.meal_time_spinner);
        memoEdit = root.findViewById(R.id.memo_edit);
        addPhotoButton = root.findViewById(R.id.add_photo_button);
        photoList = root.findViewById(R.id.photo_list);
        saveButton = root.findViewById(R.id.save_button);
    }

    /**
     * Creates a fresh binding on every call; it does not inflate anything, so root must already
     * hold the layout.
     */
    public static ActivityMealBinding bind(View root) {
        return new ActivityMealBinding(root);
    }
}
