/*
 * Wires FragNewsAll's tab strip and view pager fields to views in an inflated layout through
 * ButterKnife, and clears them again on unbind.
 */
package rs.webrest.com.screen;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import rs.webrest.com.R;

public class FragNewsAll_ViewBinding implements Unbinder {
  private FragNewsAll target;

  public FragNewsAll_ViewBinding(FragNewsAll target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not of the given class,
    // naming the field in the message.
    target.tabNews = Utils.findRequiredViewAsType(source, R.id.tabNews, "field 'tabNews'", TabLayout.class);
    target.viewPagerNewsAll = Utils.findRequiredViewAsType(source, R.id.viewPagerNewsAll, "field 'viewPagerNewsAll'", ViewPager.class);
  }

  @Override
  public void unbind() {
    FragNewsAll target = this.target;
    // The target is cleared first, so a second unbind fails here instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabNews = null;
    target.viewPagerNewsAll = null;
  }
}
