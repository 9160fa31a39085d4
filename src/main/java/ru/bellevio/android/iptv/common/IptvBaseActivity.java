package ru.bellevio.android.iptv.common;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities. setUpViews runs right after the content view is set, with the
 * state that onCreate was given, so subclasses look their views up there.
 */
public abstract class IptvBaseActivity extends AppCompatActivity {

    private Bundle savedState;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        savedState = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setUpViews(savedState);
    }

    /**
     * Called once the layout is set.
     */
    protected void setUpViews(Bundle savedInstanceState) {
    }

    /**
     * Called when a refresh of the shown data has finished.
     */
    public void onRefreshComplete() {
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow of the action bar closes the screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
