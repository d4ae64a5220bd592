// Stand-in for MPAndroidChart's Description: the text LineChart draws in its lower right corner.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String mText = "Description Label";

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
