/*
 * Binds the views of a FragSearchSymbolNew layout into that fragment's fields, then clears them
 * again. The constructor looks up each view by id in the source view and assigns it to the target.
 * unbind then sets every one of those fields to null, and it may be called only once per binding.
 */
package rs.webrest.com.screen;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FragSearchSymbolNew_ViewBinding implements Unbinder {
  private FragSearchSymbolNew target;

  public FragSearchSymbolNew_ViewBinding(FragSearchSymbolNew target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is not found in the source view or the view is not
    // of the given class, and the quoted field description appears in that error.
    target.ACTV = Utils.findRequiredViewAsType(source, R.id.actvSS, "field 'ACTV'", AutoCompleteTextView.class);
    target.tabSearch = Utils.findRequiredViewAsType(source, R.id.tabSearch, "field 'tabSearch'", TabLayout.class);
    target.viewPagerSearch = Utils
        .findRequiredViewAsType(source, R.id.viewPagerSearch, "field 'viewPagerSearch'", ViewPager.class);
    target.imgclearSS = Utils.findRequiredViewAsType(source, R.id.imgclearSS, "field 'imgclearSS'", TextView.class);
    target.tvHeaderSS = Utils.findRequiredViewAsType(source, R.id.tvHeaderSS, "field 'tvHeaderSS'", TextView.class);
    target.tvFavSSNew = Utils.findRequiredViewAsType(source, R.id.tvFavSSNew, "field 'tvFavSSNew'", TextView.class);
    // These two views are bound as plain View, so they get no cast and no type check.
    target.viewFavSSNew = Utils.findRequiredView(source, R.id.viewFavSSNew, "field 'viewFavSSNew'");
    target.viewRecentSSNew = Utils.findRequiredView(source, R.id.viewRecentSSNew, "field 'viewRecentSSNew'");
  }

  @Override
  public void unbind() {
    FragSearchSymbolNew target = this.target;
    // A second call finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ACTV = null;
    target.tabSearch = null;
    target.viewPagerSearch = null;
    target.imgclearSS = null;
    target.tvHeaderSS = null;
    target.tvFavSSNew = null;
    target.viewFavSSNew = null;
    target.viewRecentSSNew = null;
  }
}
