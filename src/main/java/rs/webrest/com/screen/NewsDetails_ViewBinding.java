/*
 * Fills NewsDetails' view fields by looking up each id in a source view and casting it; a missing
 * or mistyped view fails at once. unbind clears those fields again and may run only once.
 */
package rs.webrest.com.screen;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class NewsDetails_ViewBinding implements Unbinder {
  private NewsDetails target;

  public NewsDetails_ViewBinding(NewsDetails target) {
    // The one-argument form searches the activity window's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  public NewsDetails_ViewBinding(NewsDetails target, View source) {
    this.target = target;

    target.tvHeading = Utils.findRequiredViewAsType(source, R.id.tvHeading, "field 'tvHeading'", TextView.class);
    target.tvSectionName = Utils.findRequiredViewAsType(source, R.id.tvSectionName, "field 'tvSectionName'", TextView.class);
    target.tvDateTime = Utils.findRequiredViewAsType(source, R.id.tvDateTime, "field 'tvDateTime'", TextView.class);
    target.tvArtText = Utils.findRequiredViewAsType(source, R.id.tvArtText, "field 'tvArtText'", TextView.class);
    target.llNewsBack = Utils.findRequiredViewAsType(source, R.id.llNewsBack, "field 'llNewsBack'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    NewsDetails target = this.target;
    // Because the target reference is cleared on the first call, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHeading = null;
    target.tvSectionName = null;
    target.tvDateTime = null;
    target.tvArtText = null;
    target.llNewsBack = null;
  }
}
