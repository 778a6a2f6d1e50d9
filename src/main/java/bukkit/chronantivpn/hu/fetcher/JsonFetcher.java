/*
 * Fetches JSON from the proxycheck.io API over HTTPS, caches parsed responses and reads nested
 * values out of them. On a cache miss or expiry, getJson calls fetchJson. fetchJson builds a URL,
 * opens and configures the connection, checks the response and parses the body, and it disconnects
 * whatever the outcome. getResult walks a key path through a response, and checkResult and
 * checkStatus compare such values while treating CacheConf.Unknown as missing. Failures are logged
 * to the console and come back as null or CacheConf.Unknown rather than as exceptions.
 */
package bukkit.chronantivpn.hu.fetcher;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.utils.RandomUtils;
import bukkit.chronantivpn.hu.utils.TaskUtils;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.net.ssl.HttpsURLConnection;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.CacheUtils;

public class JsonFetcher
{
    private final RandomUtils RandomUtils;
    private final TaskUtils TaskUtils;
    /**
     * Parsed responses keyed by the identifier with the index appended.
     */
    private final ConcurrentHashMap<String, CacheUtils<JsonObject>> cacheJson;
    /**
     * Not final, so readJsonResponse can recreate it if it is ever null.
     */
    private Gson Gson;

    public JsonFetcher(Main main)
    {
        if (main == null || (this.RandomUtils = main.getRandomUtils()) == null || (this.TaskUtils = main.getTaskUtils()) == null)
        {
            throw new NullPointerException("JsonFetcher class failed to load!");
        }

        this.cacheJson = new ConcurrentHashMap<>();
        this.Gson = new Gson();
    }

    public String getCode()
    {
        return CacheConf.Code;
    }

    /**
     * The key parameter is left out when the configured code is null or blank; asn=1 and cur=0 are
     * sent in both forms.
     */
    public String getWebsiteUrl(String address)
    {
        String code = getCode();

        if (code == null || code.trim().isEmpty())
        {
            return "https://proxycheck.io/v2/" + address + "?asn=1&cur=0";
        }

        return "https://proxycheck.io/v2/" + address + "?key=" + code + "&asn=1&cur=0";
    }

    /**
     * A null identifier or URL schedules nothing and returns false. Otherwise the fetch runs on an
     * async task, and its result, which may be null, is passed to RandomUtils.callback.
     */
    public boolean getJson(String identifier, int index, String url, Consumer<JsonObject> consumer, boolean checkSynchronously)
    {
        if (identifier != null && url != null)
        {
            this.TaskUtils.runTaskAsynchronously(() -> this.RandomUtils.callback(consumer, getJson(identifier, index, url), checkSynchronously));

            return true;
        }

        return false;
    }

    public JsonObject getJson(String identifier, int index, String url)
    {
        String identifierIndex = identifier + index;

        if (!this.cacheJson.containsKey(identifierIndex) || this.cacheJson.get(identifierIndex).isExpiration())
        {
            JsonObject Json = this.fetchJson(url);

            // A failed fetch is not cached, so the next call sends the request again.
            if (Json != null)
            {
                this.RandomUtils.sendConsoleError("&8[&3»&8] &fJSON for value &b'" + identifier + "' &8(&5" + index
                + "&8) &fretrieved and cached successfully!", false);
                   
                this.cacheJson.put(identifierIndex, new CacheUtils<>(Json));
            }

            return Json;
        }

        else
        {
            return this.cacheJson.get(identifierIndex).getValue();
        }
    }

    public JsonObject fetchJson(String url)
    {
        URL Url = this.getUrl(url);

        if (Url == null)
        {
            return null;
        }

        HttpsURLConnection connection = this.openConnection(Url);

        if (connection == null)
        {
            return null;
        }

        // The finally block disconnects whether validation fails, parsing fails or the body is
        // returned.
        try
        {
            if (!isValidResponse(connection))
            {
                return null;
            }

            return readJsonResponse(connection);
        }

        finally 
        {
            closeConnection(connection);
        }
    }

    public URL getUrl(String url)
    {
        if (url == null || url.trim().isEmpty())
        {
            this.RandomUtils.sendConsoleError("&cError! &cURL cannot be null or empty!", false);

            return null;
        }

        try
        {
            return new URL(url);
        }

        catch (MalformedURLException ex)
        {
            this.RandomUtils.sendConsoleError("&cError! &cInvalid URL format!", ex, false);

            return null;
        }
    }

    public HttpsURLConnection openConnection(URL url)
    {
        try
        {
            // Precondition: the URL must use https, since the connection is cast to
            // HttpsURLConnection.
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

            if (connection == null)
            {
                this.RandomUtils.sendConsoleError("&cError! &cURLConnection cannot be null!", false);
            }

            // setUrlConnection declares IOException, and the catch below turns it into a logged
            // null.
            this.setUrlConnection(connection);

            return connection;
        }

        catch (IOException ex)
        {
            this.RandomUtils.sendConsoleError("&cError! &cFailed to open connection!", ex, false);

            return null;
        }
    }

    private boolean isValidResponse(HttpsURLConnection connection)
    {
        try
        {
            // The content type is checked first, so a non-JSON reply is rejected before its status
            // code is read.
            String content = connection.getContentType();

            if (content == null || !content.contains("application/json"))
            {
                this.RandomUtils.sendConsoleError("&cError! &cThe response is not JSON!", false);

                return false;
            }

            int code = connection.getResponseCode();

            // getResponseCode returns -1 when the reply is not valid HTTP.
            if (code <= -1)
            {
                this.RandomUtils.sendConsoleError("&cError! &cInvalid HTTP response code!", false);

                return false;
            }

            // Only 200 is accepted; any other status, including other 2xx codes, is logged and
            // rejected.
            if (code == 200)
            {
                return true;
            }

            this.RandomUtils.sendConsoleError("&cError! &cUnexpected HTTP response code: &5" + code, false);

            return false;
        }

        catch (IOException ex)
        {
            this.RandomUtils.sendConsoleError("&cError! &cFailed to retrieve HTTP response!", ex, false);

            return false;
        }
    }

    private JsonObject readJsonResponse(HttpsURLConnection connection)
    {
        // Try-with-resources closes both reader and stream, and every failure path falls through
        // to return null.
        try (InputStream stream = connection.getInputStream())
        {
            if (stream != null)
            {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream)))
                {
                    if (this.Gson == null)
                    {
                        this.RandomUtils.sendConsoleError("&cError! &cGson cannot be null!", false);
                        this.Gson = new Gson();
                    }

                    JsonObject Json = this.Gson.fromJson(reader, JsonObject.class);

                    if (Json != null)
                    {
                        return Json;
                    }

                    this.RandomUtils.sendConsoleError("&cError! &cJSON cannot be null!", false);
                }

                catch (JsonSyntaxException | JsonIOException | IOException ex)
                {
                    this.RandomUtils.sendConsoleError("&cError! &cFailed to read the JSON response!", ex, false);
                }
            }

            else
            {
                this.RandomUtils.sendConsoleError("&cError! &cInput stream cannot be null!", false);
            }
        }

        catch (IOException ex)
        {
            this.RandomUtils.sendConsoleError("&cError! &cFailed to read the JSON response!", ex, false);
        }

        return null;
    }

    /**
     * Each setting has its own try, so one rejected value does not stop the others from being
     * applied. Both timeouts are the configured values converted by RandomUtils.getSeconds.
     */
    public void setUrlConnection(HttpsURLConnection connection) throws IOException
    {
        try
        {
            connection.setRequestMethod("GET");
        }
        
        catch (ProtocolException | SecurityException ex)
        {
            this.RandomUtils.sendConsoleError("&cError! &cGET calls are allowed from the website!", ex, false);
        }

        try
        {
            connection.setReadTimeout(this.RandomUtils.getSeconds(CacheConf.SetReadTimeout));
            connection.setConnectTimeout(this.RandomUtils.getSeconds(CacheConf.SetConnectTimeout));
        }

        catch (IllegalArgumentException ex)
        {
            this.RandomUtils.sendConsoleError("&cError! &cThe timeout value must be positive!", ex, false);
        }

        try
        {
            connection.setUseCaches(CacheConf.SetUseCaches);
        }

        catch (IllegalStateException ex)
        {
            this.RandomUtils.sendConsoleError("&cError! &cThe connection is established already!", ex, false);
        }
    }

    public void closeConnection(HttpsURLConnection connection)
    {
        if (connection != null)
        {
            connection.disconnect();
        }

        else
        {
            this.RandomUtils.sendConsoleError("&cError! &cURLConnection cannot be null!", false);
        }
    }

    public String getResult(JsonObject Json, String... values)
    {
        if (Json == null || values == null || values.length == 0)
        {
            this.RandomUtils.sendConsoleError("&cError! &cJSON cannot be null, and values cannot be null or empty!", false);

            return CacheConf.Unknown;
        }

        JsonObject currentJson = Json;

        for (int i = 0; i < values.length - 1; i++)
        {
            String value = values[i];

            if (!currentJson.has(value) || !currentJson.get(value).isJsonObject())
            {
                this.RandomUtils.sendConsoleError("&cError! &cJSON does not contain the value &5'" + value
                + "' &cat index! &8(&5" + (i + 1) + "&8)", false);

                return CacheConf.Unknown;
            }

            currentJson = currentJson.getAsJsonObject(value);
        }

        String finalValue = values[values.length - 1];

        if (currentJson.has(finalValue))
        {
            return currentJson.get(finalValue).getAsString();
        }

        this.RandomUtils.sendConsoleError("&cError! &cFinal value &5'" + finalValue + "' &cis not found!", false);

        return CacheConf.Unknown;
    }

    /**
     * A null value or one equal to CacheConf.Unknown yields defaultValue; otherwise the two
     * strings are compared ignoring case.
     */
    public boolean checkResult(String initialValue, String secondValue, boolean defaultValue)
    {
        if (checkUnknown(initialValue, defaultValue))
        {
            return defaultValue;
        }

        return equals(initialValue, secondValue, defaultValue);
    }

    public boolean checkUnknown(String initialValue, boolean defaultValue)
    {
        return equals(initialValue, CacheConf.Unknown, defaultValue);
    }

    private boolean equals(String initialValue, String secondValue, boolean defaultValue)
    {
        if (initialValue == null || secondValue == null)
        {
            return defaultValue;
        }

        return initialValue.equalsIgnoreCase(secondValue);
    }

    public boolean checkStatus(JsonObject Json)
    {
        // A missing status comes back as CacheConf.Unknown, and the false default turns that into
        // a failure. "OK" in any letter case passes.
        if (Json == null || !checkResult(this.getResult(Json, "status"), "ok", false))
        {
            this.RandomUtils.sendConsoleError("&cError! &cJSON cannot be null, or the API status is not &5'ok'&c!", false);

            return false;
        }

        return true;
    }
}
