/*
 * Connects FragResearchCallsNew's RecyclerView and loading text to the layout views rvRes and
 * tvLoadIR2, and sets both to null on unbind; a second unbind throws IllegalStateException.
 */
package rs.webrest.com.screen;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FragResearchCallsNew_ViewBinding implements Unbinder {
  private FragResearchCallsNew target;

  public FragResearchCallsNew_ViewBinding(FragResearchCallsNew target, View source) {
    this.target = target;

    // The field names differ from the ids, so an error message names 'recyclerview' while the
    // lookup uses R.id.rvRes.
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.rvRes, "field 'recyclerview'", RecyclerView.class);
    target.tvLoad = Utils.findRequiredViewAsType(source, R.id.tvLoadIR2, "field 'tvLoad'", TextView.class);
  }

  @Override
  public void unbind() {
    FragResearchCallsNew target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerview = null;
    target.tvLoad = null;
  }
}
