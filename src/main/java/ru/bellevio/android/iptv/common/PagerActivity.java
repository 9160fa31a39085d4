/*
 * Provides a tabbed ViewPager channel screen that shows the pager, a progress view or an
 * empty-state message with optional retry and change buttons. setUpViews finds all views and
 * creates EmptyStateHolder, so the other members depend on it having run. The empty message and
 * button visibility are saved to the instance-state bundle and restored on recreation. The
 * toolbar's layout scroll flags stay active only while the pager is visible in touch mode with TV
 * mode and fast scroll off.
 */
package ru.bellevio.android.iptv.common;

import OnlineTV.iptv.R;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import ru.bellevio.android.iptv.common.util.AppPreferences;

public abstract class PagerActivity extends SearchableChannelsActivity {

  /**
   * Its field initializers look up views, so it can only be built after the content view exists,
   * as in setUpViews.
   */
  protected class EmptyStateHolder {
    private View container = PagerActivity.this.findViewById(R.id.empty_text_container);

    private TextView emptyTextView = (TextView) container.findViewById(R.id.empty_text);
    private View buttonsContainer = container.findViewById(R.id.buttons_container);
    private Button retryButton = (Button) buttonsContainer.findViewById(R.id.retry_button);
    private Button changeButton = (Button) buttonsContainer.findViewById(R.id.change_button);

    private boolean shown;

    /**
     * Only the text and button visibility are saved, not whether the empty state is shown.
     */
    void saveState(Bundle outState) {
      outState.putCharSequence("emptyText", emptyTextView.getText());
      outState.putBoolean("retryVisible", retryButton.getVisibility() == View.VISIBLE);
      outState.putBoolean("changeVisible", changeButton.getVisibility() == View.VISIBLE);
    }

    /**
     * A button is shown only when it is both requested and enabled; setRetryListener and
     * setChangeListener enable it.
     */
    private boolean setButtonVisible(Button button, boolean newVisible) {
      boolean visible = newVisible && button.isEnabled();
      button.setVisibility(visible ? View.VISIBLE : View.GONE);
      return visible;
    }

    /**
     * It acts only on a real change. It hides the pager while shown and invalidates the menu so
     * the options menu re-checks shouldShowPager.
     */
    private void setEmptyShown(boolean shown) {
      if (this.shown != shown) {
        this.shown = shown;
        setPagerVisible(!shown);
        container.setVisibility(shown ? View.VISIBLE : View.GONE);
        supportInvalidateOptionsMenu();
      }
    }

    public void hide() {
      setEmptyShown(false);
    }

    public boolean isRetryVisible() {
      return shown && retryButton.getVisibility() == View.VISIBLE;
    }

    public boolean isShown() {
      return shown;
    }

    public void setChangeListener(android.view.View.OnClickListener l) {
      Button button = changeButton;
      button.setOnClickListener(l);
      button.setEnabled(true);
    }

    public void setRetryListener(android.view.View.OnClickListener l) {
      Button button = retryButton;
      button.setOnClickListener(l);
      button.setEnabled(true);
    }

    public void setMessage(CharSequence text, boolean newRetry, boolean newChange) {
      this.emptyTextView.setText(text);
      boolean retry = setButtonVisible(retryButton, newRetry);
      boolean change = setButtonVisible(changeButton, newChange);
      // The button row collapses when neither button ends up visible.
      buttonsContainer.setVisibility(retry || change ? View.VISIBLE : View.GONE);
    }

    public void show() {
      setEmptyShown(true);
      PagerActivity activity = PagerActivity.this;
      // Search is turned off while the empty state is shown, for activities that support toggling
      // it.
      if (activity instanceof SearchToggleable) {
        ((SearchToggleable) activity).setSearchEnabled(false);
      }
    }
  }

  private TabLayout tabLayout;
  private ViewPager viewPager;
  private Toolbar toolbar;
  private EmptyStateHolder emptyState;
  private View progressContainer;

  /**
   * Holds the last value passed to setProgressVisible, so repeated calls with the same value do
   * nothing.
   */
  private boolean pagerVisible;

  /**
   * The toolbar's scroll flags as declared in the layout, captured once; 0 is written instead
   * whenever scrolling off must be disabled.
   */
  private int scrollFlags;

  @Override
  protected void showPagerContent() {
    setPagerVisible(false);
  }

  @Override
  protected void showPagerIfVisible() {
    if (shouldShowPager())
      setPagerVisible(true);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * Save UI state
   */
  @Override
  protected void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    emptyState.saveState(outState);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    super.onSharedPreferenceChanged(sharedPreferences, key);

    // These two preferences enter the scroll-flag rule, so the flags are recomputed using the
    // pager's current visibility.
    if ("tv_mode".equals(key) || "fast_scroll".equals(key)) {
      updateScrollFlags(viewPager.getVisibility() == View.VISIBLE);
    }
  }

  private void updateScrollFlags(boolean showPager) {
    AppBarLayout.LayoutParams params =
        (AppBarLayout.LayoutParams) toolbar.getLayoutParams();

    // Example: pager visible, touch mode, TV mode off and fast scroll off restores the layout
    // flags. Any other combination writes 0, keeping the toolbar pinned.
    int newFlags =
        showPager && viewPager.isInTouchMode() &&
        !AppPreferences.getInstance(this).isTvMode() &&
        !AppPreferences.getInstance(this).isFastScroll() ? scrollFlags : 0;
    params.setScrollFlags(newFlags);
  }

  @Override
  protected final Toolbar getToolbar() {
    return toolbar;
  }

  @Override
  protected void setUpViews(Bundle savedInstanceState) {
    super.setUpViews(savedInstanceState);

    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    scrollFlags = ((AppBarLayout.LayoutParams) toolbar.getLayoutParams()).getScrollFlags();

    tabLayout = (TabLayout) findViewById(R.id.tabs);
    viewPager = (ViewPager) findViewById(R.id.pager);

    emptyState = new EmptyStateHolder();
    // On recreation, the saved message and requested buttons are re-applied.
    if (savedInstanceState != null) {
      emptyState.setMessage(
          savedInstanceState.getCharSequence("emptyText"),
          savedInstanceState.getBoolean("retryVisible"),
          savedInstanceState.getBoolean("changeVisible"));
    }

    progressContainer = findViewById(R.id.progress_container);

    // The screen starts with the pager shown, which also applies the scroll flags.
    setPagerVisible(true);
  }

  protected final TabLayout getTabLayout() {
    return tabLayout;
  }

  protected final EmptyStateHolder getEmptyState() {
    return emptyState;
  }

  protected final ViewPager getViewPager() {
    return viewPager;
  }

  protected boolean shouldShowPager() {
    // View.isShown also checks ancestors, so the pager counts as hidden while the progress view or
    // empty state is on screen.
    return !(progressContainer.isShown() || emptyState.isShown());
  }

  protected final void setProgressVisible(boolean show) {
    if (pagerVisible != show) {
      pagerVisible = show;
      setPagerVisible(!show);
      progressContainer.setVisibility(show ? View.VISIBLE : View.GONE);
      supportInvalidateOptionsMenu();
    }
  }

  protected void setPagerVisible(boolean pagerVisible) {
    viewPager.setVisibility(pagerVisible ? View.VISIBLE : View.GONE);
    tabLayout.setVisibility(pagerVisible ? View.VISIBLE : View.GONE);
    updateScrollFlags(pagerVisible);
  }
}
