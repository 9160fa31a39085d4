/*
 * Checks a license against an HTTP endpoint instead of a bound service. j posts a Runnable through
 * r, which sends the device id, the model and the request nonce as JSON with Basic credentials. It
 * hands the reply's response code, signed data and signature to the callback. Each attempt first
 * clears a stored licenseError in the default shared preferences, and a parsed reply stores the
 * CAUSE value taken from the g field of k.a(signedData). getLicenseError reads that value back.
 * Missing credentials or a 4xx status report code 1, an I/O failure reports 257, and any other
 * throwable is swallowed without a callback.
 */
package app.license;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import b.b.a.c.a.c_2;
import b.b.a.c.a.f_2;
import b.b.a.c.a.g_2;
import b.b.a.c.a.i;
import b.b.a.c.a.k;

import com.google.firebase.crashlytics.h.j.l0;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

import app.util.io.FileUtils;
import ru.bellevio.android.iptv.pro.license.Credentials;

public class ServerLicenseChecker extends f_2
{
    private static final String TAG = "a";

    private final Credentials credentials;
    private final String deviceId;

    public ServerLicenseChecker(Context context, i licenseCheckerCallback, String base64PublicKey, Credentials credentials, String deviceId)
    {
        super(context, licenseCheckerCallback, base64PublicKey);
        this.credentials = credentials;
        this.deviceId = deviceId;
    }

    /**
     * Writes a null licenseError, which SharedPreferences treats as removing the key, so
     * getLicenseError sees null until a later reply stores a cause.
     */
    static void clearError(ServerLicenseChecker checker, String error)
    {
        PreferenceManager.getDefaultSharedPreferences(checker.p).edit().putString("licenseError", null).apply();
    }

    static void saveErrorCause(ServerLicenseChecker checker, String signedData)
    {
        String params = k.a(signedData).g;
        HashMap<String, String> infoMap = new HashMap<>();
        try
        {
            // Разбираем дополнительные данные ответа как строку запроса URI
            com.google.android.gms.cast.framework.f_2.c(new URI("?" + params), infoMap);
        }
        catch (URISyntaxException e)
        {
            // ignored
        }

        // If the URI could not be built or the key is absent, cause is null, and the put below
        // removes the stored error.
        String cause = infoMap.get("CAUSE");
        PreferenceManager.getDefaultSharedPreferences(checker.p).edit().putString("licenseError", cause).apply();
    }

    @Override
    protected void j(final g_2 authorizationParameters, c_2 callback)
    {
        // The whole exchange runs inside the posted Runnable, so j returns at once and the
        // callback is invoked from wherever r runs its posts.
        r.post(new Runnable()
        {
            @Override
            public void run()
            {

            try
            {
                // Сначала убираем ошибку в свойствах
                clearError(ServerLicenseChecker.this, null);

                if (ServerLicenseChecker.this.credentials == null)
                    // Нет учётных данных — проверить не удалось
                    callback.m0(1, null, null);
                else
                {
                    try
                    {
                        HttpURLConnection connection = (HttpURLConnection)new URL("http://license.service.example:8080/api/v1/validation").openConnection();
                        String password = ServerLicenseChecker.this.credentials.encodeCredentials();
                        connection.setRequestProperty("Authorization", "Basic " + password);
                        connection.setConnectTimeout(10000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/json");

                        // The body has the shape
                        // {"device":{"id":deviceId,"name":Build.MODEL},"nonce":a()}.
                        JSONObject request = new JSONObject();
                        JSONObject deviceId = new JSONObject();
                        deviceId.put("id", ServerLicenseChecker.this.deviceId);
                        deviceId.put("name", Build.MODEL);
                        request.put("device", deviceId);
                        request.put("nonce", authorizationParameters.a());

                        OutputStream os = connection.getOutputStream();
                        BufferedOutputStream bos = new BufferedOutputStream(os);
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(bos, "UTF-8"));
                        writer.write(request.toString());
                        // Closing the writer flushes the JSON into the connection, and the body
                        // must be complete before getResponseCode sends the request and reads the
                        // status.
                        writer.close();
                        bos.close();

                        int responseCode = connection.getResponseCode();
                        // Only 400 to 499 count as a client error. A 503, for example, falls
                        // through, getInputStream throws IOException for it, and the outer catch
                        // reports 257.
                        if (responseCode >= 400 && responseCode <= 499)
                            // Ошибка клиента (4xx)
                            callback.m0(1, null, null);
                        else
                        {
                            InputStream is = connection.getInputStream();
                            BufferedInputStream bis = new BufferedInputStream(is);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            FileUtils.copy(bis, baos);
                            byte[] result = baos.toByteArray();

                            // No charset is given, so the platform default is used, and on Android
                            // that is UTF-8.
                            String sresult = new String(result);

                            try
                            {
                                bis.close();
                            }
                            catch (IOException e)
                            {
                                // ignored
                            }
                            connection.disconnect();

                            // getInt and getString throw JSONException when a field is missing.
                            // That is not an IOException, so it reaches the outer Throwable catch
                            // and no callback is made.
                            JSONObject oresult = new JSONObject(sresult);
                            int resultCode = oresult.getInt("responseCode");
                            String signedData = oresult.getString("signedData");
                            String signature = oresult.getString("signature");

                            // Разбирём прилетевшее сообщение, чтобы узнать код ошибки, если есть
                            saveErrorCause(ServerLicenseChecker.this, signedData);

                            // The server's responseCode is passed on unchanged, together with
                            // signedData and signature.
                            callback.m0(resultCode, signedData, signature);
                        }
                    }
                    catch (IOException e)
                    {
                        callback.m0(257, null, null);
                    }
                }
            }
            catch (Throwable e)
            {
                // ignored
            }
            }
        });
    }

    /**
     * Reads the cause stored by saveErrorCause, which is null after clearError or when no cause
     * was present, and returns the result of l0.M applied to it.
     */
    public int getLicenseError()
    {
        return l0.M(PreferenceManager.getDefaultSharedPreferences(p).getString("licenseError", null));
    }
}
