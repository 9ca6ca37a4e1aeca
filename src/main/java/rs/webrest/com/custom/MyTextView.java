/*
 * Sets the text typeface from the MyTextView styleable attribute. The attribute value becomes a
 * path under fonts/ ending in .ttf, and FontCache.getFont loads it.
 */
package rs.webrest.com.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import rs.webrest.com.screen.R;

public class MyTextView extends TextView {
    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(context, attrs);
    }

    private void setFont(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyTextView);
        int count = ta.getIndexCount();
        for (int i = 0; i < count; i++) {
            int value = ta.getIndex(i);
            switch (value) {
                // Only index 0 of the styleable is handled. A value of Roboto, for example, loads
                // fonts/Roboto.ttf. Any other index is ignored.
                case 0:
                    String fontName = ta.getString(value);
                    setTypeface(FontCache.getFont(getContext(), "fonts/" + fontName + ".ttf"));
                    break;
            }
        }
        // The TypedArray has to be recycled once its values have been read.
        ta.recycle();
    }
}
