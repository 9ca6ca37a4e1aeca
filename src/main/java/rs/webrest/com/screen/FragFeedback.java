/*
 * Displays the feedback layout with no behaviour of its own. Inflating with a null parent means
 * the root's XML layout parameters are not applied against the container.
 */
package rs.webrest.com.screen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragFeedback extends Fragment
{
    private String TAG = "FragFeedback";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.feedback,null);
    }
}
