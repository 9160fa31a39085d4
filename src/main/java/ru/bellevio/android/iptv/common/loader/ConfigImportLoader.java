/*
 * Imports a configuration file from a content URI on a background thread and wraps the outcome in
 * an ImportResult. loadInBackground opens the stream, parses it with ConfigParser and hands the
 * data to ConfigImporter together with the import flags. A parse or import exception ends the
 * attempt with success false and one localized message, while a finished import returns the
 * importer's success flag with the parser's warnings mapped to localized text.
 */
package ru.bellevio.android.iptv.common.loader;

import OnlineTV.iptv.R;

import android.content.Context;
import android.net.Uri;

import androidx.loader.content.AsyncTaskLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.iptv.config.ConfigData;
import app.iptv.config.ConfigException;
import app.iptv.config.ConfigParser;
import ru.bellevio.android.iptv.common.IptvApplication;
import ru.bellevio.android.iptv.common.config.ConfigImporter;

public class ConfigImportLoader extends AsyncTaskLoader {

    private final Uri uri;
    private final int importFlags;

    public ConfigImportLoader(Context context, Uri uri, int importFlags) {
        super(context);
        this.uri = uri;
        this.importFlags = importFlags;
    }

    /**
     * Maps a reason code to a localized message: a newer config version asks the user to update
     * the app, and three format-related codes ask for a re-export. Any other code, including an
     * unknown warning, maps to null.
     */
    private String getErrorMessage(String exceptionError) {
        String error = null;
        switch (exceptionError) {
            case "ERROR_NEWER_CONFIG_VERSION":
                error = getContext().getResources()
                        .getString(R.string.import_message_update_app);
                break;
            case "ERROR_WRONG_ROOT_TAG":
            case "OTHER_XML_FORMAT_EXCEPTION":
            case "ERROR_UNKNOWN_VERSION":
                error = getContext().getResources()
                        .getString(R.string.import_message_reexport_configuration);
                break;
        }
        return error;
    }

    @Override
    public Object loadInBackground() {
        final ConfigParser parser = new ConfigParser();
        boolean configPlaylistManagerResultSuccess = false;
        ConfigData data = new ConfigData();
        // Holds at most one message, because whichever catch block runs ends the attempt.
        final List<String> importErrorsExtractedFromExceptions = new ArrayList<>(1);
        InputStream input = null;

        try {
            final Context context = getContext();
            input = context.getContentResolver().openInputStream(uri);
            data = parser.parse(input);

            final int appId = ((IptvApplication)context).getAppId();
            final ConfigImporter configurator = new ConfigImporter(context, appId);
            configPlaylistManagerResultSuccess = configurator.importConfig(data, importFlags);
        } catch (ConfigException e) {
            importErrorsExtractedFromExceptions.add(getErrorMessage(e.getReason()));
        } catch (Exception e) {
            // Any failure other than ConfigException, such as an unreadable URI or a
            // ClassCastException on the application, is reported as a format problem.
            importErrorsExtractedFromExceptions.add(getErrorMessage("OTHER_XML_FORMAT_EXCEPTION"));
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) { }
            }
        }

        final ImportResult result;

        // A caught exception always wins, even if parsing had already produced data, so the result
        // is false plus the error list.
        if (!importErrorsExtractedFromExceptions.isEmpty()) {
            final Boolean emptyResult = false;
            result = new ImportResult(emptyResult, importErrorsExtractedFromExceptions);
        } else {
            // Reached only when parse and import both completed, so data holds the parsed
            // ConfigData rather than the empty default.
            result = new ImportResult(
                    configPlaylistManagerResultSuccess, mapToLocalizedErrors(data.getWarnings()));
        }

        return result;
    }

    /**
     * Replaces each element in place in the list it is given and returns that same list, so the
     * warnings stored in the ConfigData change too. A null list passes through as null.
     */
    private List<String> mapToLocalizedErrors(List<String> errors) {
        if (errors != null) {
            for (int i = 0; i < errors.size(); i++) {
                errors.set(i, getErrorMessage(errors.get(i)));
            }
        }
        return errors;
    }
}
