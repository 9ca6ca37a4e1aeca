/*
 * Binds seven views of a FragMomentumCNew to its fields by id from a root view, and unbind clears
 * those fields so the fragment stops holding them. Each binding can be unbound only once.
 */
package rs.webrest.com.screen;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FragMomentumCNew_ViewBinding implements Unbinder {
  private FragMomentumCNew target;

  public FragMomentumCNew_ViewBinding(FragMomentumCNew target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the field if the id is absent or the
    // view has another type, so a layout change surfaces at bind time.
    target.tabResearch = Utils.findRequiredViewAsType(source, R.id.tabResearch, "field 'tabResearch'", TabLayout.class);
    target.vpResearch = Utils.findRequiredViewAsType(source, R.id.vpResearch, "field 'vpResearch'", ViewPager.class);
    target.spStatus = Utils.findRequiredViewAsType(source, R.id.spStatus, "field 'spStatus'", Spinner.class);
    target.spSegR = Utils.findRequiredViewAsType(source, R.id.spSegR, "field 'spSegR'", Spinner.class);
    target.imgFilterR = Utils.findRequiredViewAsType(source, R.id.imgFilterR, "field 'imgFilterR'", ImageView.class);
    target.vsRes = Utils.findRequiredViewAsType(source, R.id.vsRes, "field 'vsRes'", ViewSwitcher.class);
    target.tvRes = Utils.findRequiredViewAsType(source, R.id.tvRes, "field 'tvRes'", TextView.class);
  }

  @Override
  public void unbind() {
    FragMomentumCNew target = this.target;
    // A second unbind throws rather than silently doing nothing, since target is nulled on the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabResearch = null;
    target.vpResearch = null;
    target.spStatus = null;
    target.spSegR = null;
    target.imgFilterR = null;
    target.vsRes = null;
    target.tvRes = null;
  }
}
