/*
 * Picker that takes key input only while it is selected, and that switches its background drawable
 * with its selection state.
 */
package ru.bellevio.android.iptv.common.widget;

import OnlineTV.iptv.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import ru.bellevio.android.iptv.common.util.TintUtils;

public class SelectableNumberPicker extends NumberPicker{

  public SelectableNumberPicker(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyBackground();
  }

  public SelectableNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    applyBackground();
  }

  /**
   * The TV drawable is used while selected and the plain one otherwise; it is reapplied on every
   * setSelected call.
   */
  private void applyBackground() {
    int background = isSelected() ? R.drawable.selectable_list_item_background_tv
        : R.drawable.selectable_list_item_background;
    setBackgroundResource(background);
    TintUtils.setSelectableBackground(this);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // When not selected, keys are reported as unhandled so they pass on; when selected, every key
    // is reported as handled, whatever super did with it.
    if (!isSelected()) {
      return false;
    }

    super.dispatchKeyEvent(event);
    return true;
  }

  @Override
  public void setSelected(boolean selected) {
    super.setSelected(selected);
    applyBackground();
  }
}
