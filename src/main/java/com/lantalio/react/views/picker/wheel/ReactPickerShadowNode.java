/*
 * Computes the layout height of a picker for React Native's Yoga layout engine by asking the
 * native view itself. The constructor registers the node as its own measure function, so Yoga
 * calls measure whenever it needs this node's size. measure finds the live LinearLayout for this
 * node's tag, forces it to measure at exactly Yoga's width plus padding with unbounded height, and
 * returns that width with the content height.
 */
package com.lantalio.react.views.picker.wheel;

import android.view.View;
import android.widget.LinearLayout;

import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.yoga.YogaMeasureFunction;
import com.facebook.yoga.YogaMeasureMode;
import com.facebook.yoga.YogaMeasureOutput;
import com.facebook.yoga.YogaNodeAPI;

public class ReactPickerShadowNode extends LayoutShadowNode
  implements YogaMeasureFunction
{
  /**
   * A spec of size 0 in UNSPECIFIED mode leaves the height unbounded, so the view reports the full
   * height its content needs.
   */
  private static final int MEASURE_SPEC = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
  
  public ReactPickerShadowNode()
  {
    setMeasureFunction(this);
  }
  
  // Measures the native view at the given width to get its content height
  public long measure(YogaNodeAPI node, float width, YogaMeasureMode widthMode, float height, YogaMeasureMode heightMode)
  {
    LinearLayout actualView = (LinearLayout)getThemedContext().getNativeModule(UIManagerModule.class).resolveView(getReactTag());
    // Marks the view as needing layout so measure recomputes instead of returning a cached size
    // for unchanged specs.
    actualView.forceLayout();
    // The width adds both paddings, and adding 0.5 before the int cast rounds it: width 100.4 with
    // 8 px padding on each side gives 116.9, cast to 116.
    actualView.measure(View.MeasureSpec.makeMeasureSpec((int)(actualView.getPaddingLeft() + width + 0.5D + actualView.getPaddingRight()), View.MeasureSpec.EXACTLY), MEASURE_SPEC);
    // The height excludes the vertical padding, so only the content height goes back to Yoga.
    return YogaMeasureOutput.make(width, actualView.getMeasuredHeight() - actualView.getPaddingTop() - actualView.getPaddingBottom());
  }
}
