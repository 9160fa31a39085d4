package ru.bellevio.android.iptv.common;

import OnlineTV.iptv.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ru.bellevio.android.iptv.common.util.FileChooser;

/**
 * The "open a playlist file" page of LegacyFileChooser: a button that opens the app's own file
 * browser; the picked file goes back to FileChooser, which opens it as a playlist.
 */
public class FileChooserFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Button button = new Button(inflater.getContext());
        button.setText(R.string.menu_select_file);
        button.setOnClickListener(new FileChooserClickListener(this));
        return button;
    }

    public void handleClick(View view) {
        FileChooser.INSTANCE.chooseFile(this);
    }

    public void handleViewClick(View view) {
        handleClick(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FileChooser.INSTANCE.onActivityResult(requireActivity(), requestCode, resultCode, data);
    }
}
