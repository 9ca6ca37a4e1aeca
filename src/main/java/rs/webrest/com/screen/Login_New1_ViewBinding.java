/*
 * Binds five views of a Login_New1 screen into its fields and later clears them. The one-argument
 * constructor searches the activity window's decor view, and findRequiredViewAsType throws if an
 * id is missing or its view has a different type. unbind nulls its target reference before
 * clearing the fields, so calling it twice throws IllegalStateException.
 */
package rs.webrest.com.screen;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class Login_New1_ViewBinding implements Unbinder {
   private Login_New1 target;

   public Login_New1_ViewBinding(Login_New1 target) {
      this(target, target.getWindow().getDecorView());
   }

   public Login_New1_ViewBinding(Login_New1 target, View source) {
      this.target = target;

      target.iveyeshow = Utils.findRequiredViewAsType(source, R.id.iveyeshow, "field 'iveyeshow'", ImageView.class);
      target.iveyeshowPan = Utils.findRequiredViewAsType(source, R.id.iveyeshowPan, "field 'iveyeshowPan'", ImageView.class);
      target.iveyehide = Utils.findRequiredViewAsType(source, R.id.iveyehide, "field 'iveyehide'", ImageView.class);
      target.iveyehidePan = Utils.findRequiredViewAsType(source, R.id.iveyehidePan, "field 'iveyehidePan'", ImageView.class);
      target.tvversionnumber = Utils.findRequiredViewAsType(source, R.id.tvversionnumber, "field 'tvversionnumber'", TextView.class);
   }

   @Override
   public void unbind() {
      Login_New1 target = this.target;
      // The second call sees the target already null and throws here, instead of clearing the
      // fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      this.target = null;

      target.iveyeshow = null;
      target.iveyeshowPan = null;
      target.iveyehide = null;
      target.iveyehidePan = null;
      target.tvversionnumber = null;
   }
}
