/*
 * Sets the two TextView fields of a ReportDetails from its view tree and clears them again in
 * unbind. Utils.findRequiredViewAsType throws when a view is missing or has the wrong type.
 */
package rs.webrest.com.screen;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ReportDetails_ViewBinding implements Unbinder
{
  private ReportDetails target;

  public ReportDetails_ViewBinding(rs.webrest.com.screen.ReportDetails target)
  {
    // With no source view given, lookups search the window decor view of the activity.
    this(target, target.getWindow().getDecorView());
  }

  public ReportDetails_ViewBinding(rs.webrest.com.screen.ReportDetails target, View source)
  {
    this.target = target;

    target.tvDateNews = Utils.findRequiredViewAsType(source, R.id.tvDateNews, "field 'tvDateNews'", TextView.class);
    target.tvDetailsNews = Utils.findRequiredViewAsType(source, R.id.tvDetailsNews, "field 'tvDetailsNews'", TextView.class);
  }

  @Override
  public void unbind()
  {
    rs.webrest.com.screen.ReportDetails target = this.target;
    // A second call to unbind throws rather than clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDateNews = null;
    target.tvDetailsNews = null;
  }
}
