// Stand-in for androidx.databinding.DataBindingUtil (databinding-runtime is not served): sets the
// activity's content view and returns the layout's binding class, named from the layout by the
// binding rule (activity_meal -> databinding.ActivityMealBinding) and made by its static bind(View).
package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    @SuppressWarnings("unchecked")
    public static <T> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        String layout = activity.getResources().getResourceEntryName(layoutId);
        StringBuilder name = new StringBuilder("databinding.");
        for (String part : layout.split("_")) {
            name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        name.append("Binding");
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        try {
            return (T) Class.forName(name.toString()).getMethod("bind", View.class).invoke(null, root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No binding class for layout " + layout, e);
        }
    }
}
