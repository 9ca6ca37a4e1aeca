/*
 * Sets up a modal list popup in its constructor with a fixed width and an anchor view; show simply
 * defers to the base popup.
 */
package rs.webrest.com.custom;

import android.content.Context;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;

public class MyListPopupWindow extends ListPopupWindow{
    public MyListPopupWindow(Context context, View anchor, int width) {
        super(context);
        setWidth(width);
        setAnchorView(anchor);
        setModal(true);
    }

    @Override
    public void show() {
        super.show();
    }
}
