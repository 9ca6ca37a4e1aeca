/*
 * Connects FragReportSection's three view fields to views found by id in the inflated layout, and
 * sets them back to null on unbind. ButterKnife.bind creates this object; unbind works once, and a
 * second call throws IllegalStateException.
 */
package rs.webrest.com.screen;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FragReportSection_ViewBinding implements Unbinder {
  private FragReportSection target;

  public FragReportSection_ViewBinding(FragReportSection target, View source) {
    this.target = target;

    // A missing id or a view of another type makes the lookup throw, naming the field in the
    // message.
    target.rvReports = Utils.findRequiredViewAsType(source, R.id.rvReports, "field 'rvReports'", RecyclerView.class);
    target.tvReports = Utils.findRequiredViewAsType(source, R.id.tvReports, "field 'tvReports'", TextView.class);
    target.vsReports = Utils.findRequiredViewAsType(source, R.id.vsReports, "field 'vsReports'", ViewSwitcher.class);
  }

  @Override
  public void unbind() {
    FragReportSection target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvReports = null;
    target.tvReports = null;
    target.vsReports = null;
  }
}
