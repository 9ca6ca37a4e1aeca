/*
 * Connects FragReport's tab strip, pager, ViewSwitcher and loading text to views found by id when
 * bound, and sets all four to null on unbind. The binding keeps its target until unbind, and a
 * second unbind throws because the target is already null.
 */
package rs.webrest.com.screen;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FragReport_ViewBinding implements Unbinder {
  private FragReport target;

  public FragReport_ViewBinding(FragReport target, View source) {
    this.target = target;

    target.tabReport = Utils.findRequiredViewAsType(source, R.id.tabReport, "field 'tabReport'", TabLayout.class);
    target.vpReport = Utils.findRequiredViewAsType(source, R.id.vpReport, "field 'vpReport'", ViewPager.class);
    target.vsReport = Utils.findRequiredViewAsType(source, R.id.vsReport, "field 'vsReport'", ViewSwitcher.class);
    target.tvLoad = Utils.findRequiredViewAsType(source, R.id.tvLoad, "field 'tvLoad'", TextView.class);
  }

  @Override
  public void unbind() {
    FragReport target = this.target;
    // Copying the target into a local and then nulling the field lets a repeated unbind detect
    // that the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabReport = null;
    target.vpReport = null;
    target.vsReport = null;
    target.tvLoad = null;
  }
}
