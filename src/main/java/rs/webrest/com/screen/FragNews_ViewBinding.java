/*
 * Binds FragNews's loading text, view switcher and recycler list to views found by id in the
 * layout. It nulls them in unbind, so the fragment keeps no view references once its view is torn
 * down.
 */
package rs.webrest.com.screen;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import rs.webrest.com.R;

public class FragNews_ViewBinding implements Unbinder {
  private FragNews target;

  public FragNews_ViewBinding(FragNews target, View source) {
    this.target = target;

    // A missing id or a view of another class throws at bind time, and the message names the
    // field.
    target.tvLoadRNNews = Utils.findRequiredViewAsType(source, R.id.tvLoadRNNews, "field 'tvLoadRNNews'", TextView.class);
    target.viewSwitchRNNews = Utils.findRequiredViewAsType(source, R.id.viewSwitchRNNews, "field 'viewSwitchRNNews'", ViewSwitcher.class);
    target.lvRNNews = Utils.findRequiredViewAsType(source, R.id.lvRNNews, "field 'lvRNNews'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FragNews target = this.target;
    // target is cleared before the fields, so calling unbind a second time throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLoadRNNews = null;
    target.viewSwitchRNNews = null;
    target.lvRNNews = null;
  }
}
