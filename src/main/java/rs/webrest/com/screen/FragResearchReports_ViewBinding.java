/*
 * Connects FragResearchReports' TabLayout and ViewPager to tlResearchReport and vpResearchReport
 * when the fragment calls ButterKnife.bind, and sets both to null on unbind. Unbind clears the
 * target first, so a second call throws IllegalStateException.
 */
package rs.webrest.com.screen;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FragResearchReports_ViewBinding implements Unbinder {
  private FragResearchReports target;

  public FragResearchReports_ViewBinding(FragResearchReports target, View source) {
    this.target = target;

    // Both views are required; a missing id or a wrong view type makes binding throw, so
    // onCreateView fails.
    target.tlResearchReport = Utils.findRequiredViewAsType(source, R.id.tlResearchReport, "field 'tlResearchReport'", TabLayout.class);
    target.vpResearchReport = Utils.findRequiredViewAsType(source, R.id.vpResearchReport, "field 'vpResearchReport'", ViewPager.class);
  }

  @Override
  public void unbind() {
    FragResearchReports target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tlResearchReport = null;
    target.vpResearchReport = null;
  }
}
