/*
 * Click handler for the type filter fragment. Types 0 to 2 select the filter with the same index.
 * Type 3 flips the expanded flag, swaps the label's right drawable, makes the radio choices
 * clickable only when expanded and animates a constraint change. Other types throw a
 * NullPointerException.
 */
package unnamed;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.install.core.ui.filter.SelectTypeFragment;

import com.jaldevex.install.widget.LineWrapRadioGroup;
import com.suixininstall.tool.R;

public final class FilterClickListener
    implements View.OnClickListener {
  public final int type;
  public final Object target;

  @Override
  public final void onClick(View param1View) {
    int type = this.type;
    if(type != 0) {
      if(type != 1) {
        if(type != 2) {
          if(type != 3)
            throw null;
          SelectTypeFragment selectTypeFragment = (SelectTypeFragment)this.target;
          selectTypeFragment.expanded = !selectTypeFragment.expanded;
          TextView selectTypeView = (TextView)selectTypeFragment.requireView().findViewById(R.id.tv_select_type);
          // Index 2 is the right-hand compound drawable. The label must already have one, or
          // getBounds fails on null.
          Drawable drawable = selectTypeView.getCompoundDrawables()[2];
          Rect rect = drawable.getBounds();
          Drawable right = ((SelectTypeFragment)this.target).getResources().getDrawable(((SelectTypeFragment)this.target).expanded ? 2131492868 : 2131492864);
          // setCompoundDrawables needs explicit bounds, so the new drawable reuses the old
          // rectangle and keeps the same size and place.
          right.setBounds(rect);
          ((TextView)((SelectTypeFragment)this.target).requireView().findViewById(R.id.tv_select_type)).setCompoundDrawables(null, null, right, null);
          ((LineWrapRadioGroup)((SelectTypeFragment)this.target).requireView().findViewById(R.id.rg_select_type)).setChildClickable(((SelectTypeFragment)this.target).expanded);
          ConstraintLayout rootLayout = (ConstraintLayout)((SelectTypeFragment)this.target).requireView().findViewById(R.id.cl_root);
          boolean bool = ((SelectTypeFragment)this.target).expanded;
          // The transition is begun before the constraints change, so the change is animated
          // rather than applied at once.
          TransitionManager.beginDelayedTransition(rootLayout);
          ConstraintSet constraintSet = new ConstraintSet();
          // Cloning copies the root's current constraints, so only the connection changed below
          // differs.
          constraintSet.clone(rootLayout);
          // The two states attach different sides of the same view to the same side of the other
          // view. Each then clears the remaining side, so only one anchor is left.
          if(bool) {
            constraintSet.connect(2131231131, 3, 2131231144, 4);
            constraintSet.clear(2131231131, 4);
          } else {
            constraintSet.connect(2131231131, 4, 2131231144, 4);
            constraintSet.clear(2131231131, 3);
          }
          constraintSet.applyTo(rootLayout);
          return;
        }
        SelectTypeFragment.selectType((SelectTypeFragment)this.target, 2);
        return;
      }
      SelectTypeFragment.selectType((SelectTypeFragment)this.target, 1);
      return;
    }
    SelectTypeFragment.selectType((SelectTypeFragment)this.target, 0);
  }

  public FilterClickListener(int type, Object target) {
    this.type = type;
    this.target = target;
  }
}
