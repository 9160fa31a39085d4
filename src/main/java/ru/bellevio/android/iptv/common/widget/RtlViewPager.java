/*
 * View pager that supports right-to-left layouts by mirroring itself and each page with a 180
 * degree Y rotation, and by swapping left and right paging to match. Arrow keys move focus within
 * the current page through FocusFinder and turn the page only when the next focus target is not in
 * the pressed direction. Alt with a left or right D-pad key turns the page directly. pageLeft,
 * pageRight and scrollToNextPage do the paging and return whether the page changed.
 */
package ru.bellevio.android.iptv.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class RtlViewPager extends ViewPager {

  public RtlViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Scratch rect reused across calls, so a key press allocates no new rect.
   */
  private final Rect tempRect = new Rect();
  /**
   * Adds the edges of each ancestor up to the pager to the child's own edges. A null child gives
   * an empty rect, so its left edge reads as 0.
   */
  private Rect getChildRectInPagerCoordinates(Rect outRect, View child) {
    if (outRect == null) {
      outRect = new Rect();
    }
    if (child == null) {
      outRect.set(0, 0, 0, 0);
      return outRect;
    }
    outRect.left = child.getLeft();
    outRect.right = child.getRight();
    outRect.top = child.getTop();
    outRect.bottom = child.getBottom();

    ViewParent parent = child.getParent();
    while (parent instanceof ViewGroup && parent != this) {
      final ViewGroup group = (ViewGroup) parent;
      outRect.left += group.getLeft();
      outRect.right += group.getRight();
      outRect.top += group.getTop();
      outRect.bottom += group.getBottom();
      parent = group.getParent();
    }
    return outRect;
  }

  @Override
  public boolean arrowScroll(int direction) {
    View currentFocused = findFocus();
    // Focus outside of this pager is treated as no focus
    if (currentFocused == this) {
      currentFocused = null;
    } else if (currentFocused != null) {
      boolean isChild = false;
      for (ViewParent p = currentFocused.getParent(); p instanceof ViewGroup;
           p = p.getParent()) {
        if (p == this) {
          isChild = true;
          break;
        }
      }
      if (!isChild) {
        currentFocused = null;
      }
    }

    boolean handled = false;
    View nextFocused = FocusFinder.getInstance().findNextFocus(this, currentFocused, direction);
    if (nextFocused != null && nextFocused != currentFocused) {
      if (direction == View.FOCUS_LEFT) {
        // Each left edge is read into an int before the next call overwrites the shared rect.
        final int listLeft = getChildRectInPagerCoordinates(tempRect, nextFocused).left;
        final int currentLeft = getChildRectInPagerCoordinates(tempRect, currentFocused)
          .left;
        // After a left press, a target whose left edge is at or right of the current one is not
        // really to the left, so the page turns instead. For example, current left 300 and next
        // left 500 calls pageLeft.
        if (currentFocused != null && listLeft >= currentLeft) {
          handled = pageLeft();
        } else {
          handled = nextFocused.requestFocus();
        }
      } else if (direction == View.FOCUS_RIGHT) {
        final int listLeft = getChildRectInPagerCoordinates(tempRect, nextFocused).left;
        final int currentLeft = getChildRectInPagerCoordinates(tempRect, currentFocused)
          .left;
        // Same rule for a right press: a target at or left of the current one turns the page.
        if (currentFocused != null && listLeft <= currentLeft) {
          handled = pageRight();
        } else {
          handled = nextFocused.requestFocus();
        }
      }
    } else if (direction == View.FOCUS_LEFT || direction == View.FOCUS_BACKWARD) {
      handled = pageLeft();
    } else if (direction == View.FOCUS_RIGHT || direction == View.FOCUS_FORWARD) {
      handled = pageRight();
    }

    if (handled) {
      // The sound plays only when focus or the page actually changed.
      playSoundEffect(SoundEffectConstants.getContantForFocusDirection(direction));
    }

    return handled;
  }

  boolean pageLeft() {
    boolean handled = true;
    // Under RTL the rotation mirrors the page order, so left moves to the next item; for example,
    // item 2 becomes item 3.
    if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
      handled = scrollToNextPage();
    } else {
      final int nextItem = getCurrentItem() - 1;
      // At item 0 there is no earlier page, so false is returned.
      if (nextItem >= 0) {
        setCurrentItem(nextItem, true);
      } else {
        handled = false;
      }
    }

    return handled;
  }

  boolean pageRight() {
    boolean handled = true;
    if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
      // Under RTL, right goes back one item, the mirror of pageLeft.
      final int nextItem = getCurrentItem() - 1;
      if (nextItem >= 0) {
        setCurrentItem(nextItem, true);
      } else {
        handled = false;
      }
    } else {
      handled = scrollToNextPage();
    }

    return handled;
  }

  boolean scrollToNextPage() {
    boolean handled;
    final int nextItem = getCurrentItem() + 1;
    final PagerAdapter adapter = getAdapter();
    // With no adapter, or at the last item, nothing moves and false is returned; for example, item
    // 4 of 5 stays put.
    if (adapter != null && nextItem < adapter.getCount()) {
      setCurrentItem(nextItem, true);
      handled = true;
    } else {
      handled = false;
    }
    return handled;
  }

  @Override
  public boolean executeKeyEvent(@NonNull KeyEvent event) {
    boolean handled = false;
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
          // Only Alt-modified D-pad keys turn the page here; plain ones fall through to the
          // parent's handling below.
          if (event.hasModifiers(KeyEvent.META_ALT_ON)) {
            handled = pageLeft();
          }
          break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
          if (event.hasModifiers(KeyEvent.META_ALT_ON)) {
            handled = pageRight();
          }
          break;
      }
    }

    // The parent sees the event only when this pager did not already turn the page.
    if (handled || super.executeKeyEvent(event)) {
      return true;
    }
    return false;
  }

  @Override
  public void onRtlPropertiesChanged(int layoutDirection) {
    super.onRtlPropertiesChanged(layoutDirection);

    // Mirror the pager and its pages so that paging runs right to left
    if (layoutDirection == LAYOUT_DIRECTION_RTL) {
      // Flipping the pager reverses the page order; each child is flipped again, so its content
      // reads normally.
      setRotationY(180);
      // Only the current children are flipped here; ones added later are flipped in onViewAdded.
      final int childCount = getChildCount();
      for (int i = 0; i < childCount; i++) {
        getChildAt(i).setRotationY(180);
      }
    }
  }

  @Override
  public void onViewAdded(View child) {
    // Pages added while the layout is already RTL are flipped like the existing ones.
    if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
      child.setRotationY(180);
    }
    super.onViewAdded(child);
  }
}
