/*
 * Binds three TextViews of a MainReportDetails screen with Butterknife helpers and clears them
 * again. The one-argument constructor looks the views up in the activity's window decor view. Each
 * findRequiredViewAsType lookup requires the view to exist with the right type. unbind nulls those
 * fields and works once; a second call throws IllegalStateException.
 */
package rs.webrest.com.screen;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainReportDetails_ViewBinding implements Unbinder {
  private MainReportDetails target;

  public MainReportDetails_ViewBinding(MainReportDetails target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainReportDetails_ViewBinding(MainReportDetails target, View source) {
    this.target = target;

    target.tvDateReport = Utils.findRequiredViewAsType(source, R.id.tvDateReport, "field 'tvDateReport'", TextView.class);
    target.tvDetailsReport = Utils.findRequiredViewAsType(source, R.id.tvDetailsReport, "field 'tvDetailsReport'", TextView.class);
    target.tvTopPick = Utils.findRequiredViewAsType(source, R.id.tvTopPick, "field 'tvTopPick'", TextView.class);
  }

  @Override
  public void unbind() {
    MainReportDetails target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDateReport = null;
    target.tvDetailsReport = null;
    target.tvTopPick = null;
  }
}
