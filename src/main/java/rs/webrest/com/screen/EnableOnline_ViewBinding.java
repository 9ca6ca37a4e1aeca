/*
 * Binds the required ScrollEO view of an EnableOnline screen from its window's decor view, or from
 * a given view, and clears it on unbind.
 */
package rs.webrest.com.screen;

import android.view.View;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EnableOnline_ViewBinding implements Unbinder {
  private EnableOnline target;

  public EnableOnline_ViewBinding(EnableOnline target) {
    this(target, target.getWindow().getDecorView());
  }

  public EnableOnline_ViewBinding(EnableOnline target, View source) {
    this.target = target;

    target.ScrollEO = Utils.findRequiredViewAsType(source, R.id.ScrollEO, "field 'ScrollEO'", ScrollView.class);
  }

  @Override
  public void unbind() {
    EnableOnline target = this.target;
    // Unbinding twice fails, because the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ScrollEO = null;
  }
}
