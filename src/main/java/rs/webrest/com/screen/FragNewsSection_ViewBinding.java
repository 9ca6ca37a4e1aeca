/*
 * Binds FragNewsSection's recycler list, status text and view switcher to their ids in the
 * inflated layout. It nulls them on unbind, so the fragment holds no view references after its
 * view is destroyed.
 */
package rs.webrest.com.screen;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import rs.webrest.com.R;

public class FragNewsSection_ViewBinding implements Unbinder {
  private FragNewsSection target;

  public FragNewsSection_ViewBinding(FragNewsSection target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing or names a view of another type, so the layout
    // must contain all three views.
    target.rvCorpNews = Utils.findRequiredViewAsType(source, R.id.rvCorpNews, "field 'rvCorpNews'", RecyclerView.class);
    target.tvLoadCorp = Utils.findRequiredViewAsType(source, R.id.tvLoadCorp, "field 'tvLoadCorp'", TextView.class);
    target.vsCorpNews = Utils.findRequiredViewAsType(source, R.id.vsCorpNews, "field 'vsCorpNews'", ViewSwitcher.class);
  }

  @Override
  public void unbind() {
    FragNewsSection target = this.target;
    // Clearing target before the fields makes a repeated unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvCorpNews = null;
    target.tvLoadCorp = null;
    target.vsCorpNews = null;
  }
}
