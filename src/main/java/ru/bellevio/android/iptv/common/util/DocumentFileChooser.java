/*
 * Implements FileChooser with the Storage Access Framework; FileChooser.init selects it on API 30
 * and above when isManageStorageGranted returns false. File and document picks go through
 * launchDocumentPicker, which prefers ACTION_OPEN_DOCUMENT. It falls back to ACTION_GET_CONTENT
 * when the documents UI is limited or no activity handles the open intent, and a Consumer fills in
 * each intent's type and extras. openPlaylistFile copies content URIs into a local file before
 * saving the EPG source, so the entry's url points at the copy.
 */
package ru.bellevio.android.iptv.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;

import java.io.IOException;

import ru.bellevio.android.iptv.common.DocumentChooserFragment;
import ru.bellevio.android.iptv.common.loader.PlaylistEntry;
import ru.bellevio.android.iptv.common.tvg.EpgSources;

@RequiresApi(api = 29)
public final class DocumentFileChooser extends BaseFileChooser {
    public static final int DEFAULT_FLAGS = 0;

    private void launchDocumentPicker(Fragment fragment, int code, Consumer<Intent> configurer) {
        Context ctx = fragment.getContext();

        // On devices with a limited documents UI, the open-document intent is skipped entirely.
        if (!DeviceUtils.hasLimitedDocumentsUi(ctx)) {
            Intent documentChooser = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            configurer.accept(documentChooser);
            try {
                fragment.startActivityForResult(documentChooser, code);
                return;
            } catch (ActivityNotFoundException ignored) {
                // falls back to ACTION_GET_CONTENT below
            } catch (Exception e) {
                // Any failure other than a missing handler aborts without trying the content
                // picker.
                return;
            }
        }
        launchContentPicker(fragment, code, configurer);
    }

    /**
     * Failures here are swallowed, so on a device without any content picker the pick simply does
     * nothing.
     */
    private void launchContentPicker(Fragment fragment, int code, Consumer<Intent> configurer) {
        try {
            Intent actionOpenDocumentChooser = new Intent(Intent.ACTION_GET_CONTENT);
            configurer.accept(actionOpenDocumentChooser);
            fragment.startActivityForResult(actionOpenDocumentChooser, code);
        } catch (Exception ignored) {
            //no action
        }
    }

    @Override
    public Fragment createFragment() {
        return new DocumentChooserFragment();
    }

    @Override
    public void launchFilePicker(Fragment fragment, int code) {

        try {
            Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
            chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
            // The wildcard type opens the picker to any file, while EXTRA_MIME_TYPES narrows it to
            // XML on pickers that honor that extra.
            chooseFile.setType("*/*");
            chooseFile.putExtra(Intent.EXTRA_MIME_TYPES, new String[]
                    {
                    "text/xml"
            });
            fragment.startActivityForResult(chooseFile, code);
        } catch (Exception ignored) {
            // ignoring
        }
    }

    @Override
    protected void startActivityPick(Activity activity, int code) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        activity.startActivityForResult(intent, code);
    }

    @Override
    protected void startFragmentPick(Fragment fragment, int code) {
        // The file and document picks share launchDocumentPicker and differ only in the configurer
        // that fills in the intent.
        launchDocumentPicker(fragment, code, DocumentIntentConfigurer.INSTANCE);
    }

    @Override
    protected void startDocumentPick(Fragment fragment, int code) {
        launchDocumentPicker(fragment, code, ContentIntentConfigurer.INSTANCE);
    }

    @Override
    public void openPlaylistFile(@NonNull PlaylistEntry entry, boolean enableEpg,
            Context context) throws IOException {
        String originalUrl = entry.originalUrl;
        // A content URI is copied to a local file. The copy becomes entry.url while originalUrl
        // keeps the content URI, and both are recorded with the EPG source.
        if (originalUrl != null && URLUtil.isContentUrl(originalUrl)) {
            try {
                Uri fileUri = FileUtils.cacheUriToFile(context, Uri.parse(originalUrl));
                EpgSources.saveSource(context, fileUri.toString(), originalUrl, enableEpg);
                entry.url = fileUri.toString();
            } catch (SecurityException e) {
                // A SecurityException on the content URI is rethrown as an IOException.
                // FileChooser.onActivityResult turns that into a cannot-open toast.
                throw new IOException(e);
            }
        } else {
            EpgSources.saveSource(context, entry.url,
                    originalUrl, enableEpg);
        }
    }
}
