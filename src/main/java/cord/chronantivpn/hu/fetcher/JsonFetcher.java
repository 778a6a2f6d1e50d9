/*
 * Fetches proxycheck.io results over HTTPS and caches them per ip and index. getJson checks the
 * cache and otherwise calls fetchJson. fetchJson builds the URL, opens and configures the
 * connection, checks the content type and status code, parses the body with Gson, and disconnects.
 * Each failure is logged through RandomUtils.sendConsoleError and turns into a null result.
 * getResult then walks nested keys to a string, using CacheConf.Unknown for anything missing, and
 * checkResult and checkStatus turn those strings into booleans with explicit defaults.
 */
package cord.chronantivpn.hu.fetcher;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import cord.chronantivpn.hu.Main;
import cord.chronantivpn.hu.utils.RandomUtils;
import cord.chronantivpn.hu.utils.TaskUtils;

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

public class JsonFetcher {

    private final RandomUtils RandomUtils;
    private final TaskUtils TaskUtils;

    private final ConcurrentHashMap<String, CacheUtils<JsonObject>> cacheJson;

    /**
     * This field is not final so that readJsonResponse can recreate it if it is found null.
     */
    private Gson Gson;

    public JsonFetcher(Main aAntiVPNPlugin) {
        if (aAntiVPNPlugin == null || (this.RandomUtils = aAntiVPNPlugin.getRandomUtils()) == null || (this.TaskUtils = aAntiVPNPlugin.getTaskUtils()) == null) {
            throw new NullPointerException("JsonFetcher class failed to load!");
        }

        this.cacheJson = new ConcurrentHashMap<String, CacheUtils<JsonObject>>();
        this.Gson = new Gson();
    }

    private String getCode() {
        return CacheConf.Code;
    }

    public String getWebsiteUrl(String ip) {
        String Key = getCode();
        // The key parameter is added only when CacheConf.Code contains non-whitespace text.
        if (Key == null || Key.trim().isEmpty()) {
            return "https://proxycheck.io/v2/" + ip + "?asn=1&cur=0";
        } else {
            return "https://proxycheck.io/v2/" + ip + "?key=" + Key + "&asn=1&cur=0";
        }
    }

    public boolean getJson(String ip, int index, String url, Consumer<JsonObject> action) {
        if (ip == null || url == null) {
            return false;
        }

        // The callback receives null when the fetch fails, and a result of true only means the
        // task was queued.
        this.TaskUtils.runTaskAsynchronously(() -> action.accept(getJson(ip, index, url)));
        return true;
    }

    public JsonObject getJson(String ip, int index, String url) {
        String identifierIndex = ip + index;
        // Only successful fetches are stored, so a failed ip and index pair is fetched again on
        // the next call.
        if (this.cacheJson.containsKey(identifierIndex) && !this.cacheJson.get(identifierIndex).isExpiration()) {
            return this.cacheJson.get(identifierIndex).getValue();
        } else {
            // The url is not part of the cache key, so a live entry for the same ip and index is
            // returned whatever url is passed.
            JsonObject fetch = fetchJson(url);
            if (fetch != null) {
                this.RandomUtils.sendConsoleError("&8[&3»&8] &fJSON for value &b'" + ip + "' &8(&5" + index + "&8) &fretrieved and cached successfully!", false);
                this.cacheJson.put(identifierIndex, new CacheUtils<JsonObject>(fetch));
            }
            return fetch;
        }
    }

    public JsonObject fetchJson(String url) {
        URL Url = getUrl(url);
        if (Url == null) {
            return null;
        }

        HttpsURLConnection connection = openConnection(Url);
        if (connection == null) {
            return null;
        }

        try {
            // Reading the content type and response code sends the request. When the check fails,
            // the finally block still disconnects.
            if (!isValidResponse(connection)) {
                return null;
            }

            return readJsonResponse(connection);
        } finally {
            // This runs on every path after a connection is opened, including the early return for
            // an invalid response.
            closeConnection(connection);
        }
    }

    public URL getUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            this.RandomUtils.sendConsoleError("&cError! &cURL cannot be null or empty!", false);
            return null;
        }
        try {
            return new URL(url);
        } catch (MalformedURLException ex) {
            this.RandomUtils.sendConsoleError("&cError! &cInvalid URL format!", ex, false);
            return null;
        }
    }

    public HttpsURLConnection openConnection(URL url) {
        try {
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            if (connection == null) {
                this.RandomUtils.sendConsoleError("&cError! &cURLConnection cannot be null!", false);
            }
            setUrlConnection(connection);
            return connection;
        } catch (IOException ex) {
            this.RandomUtils.sendConsoleError("&cError! &cFailed to open connection!", ex, false);
            return null;
        }
    }

    private boolean isValidResponse(HttpsURLConnection connection) {
        try {
            String content = connection.getContentType();
            // A substring match is used, so "application/json; charset=utf-8" passes.
            if (content == null || !content.contains("application/json")) {
                this.RandomUtils.sendConsoleError("&cError! &cThe response is not JSON!", false);
                return false;
            }

            int code = connection.getResponseCode();
            // HttpURLConnection.getResponseCode returns -1 when the response has no valid status
            // line.
            if (code <= -1) {
                this.RandomUtils.sendConsoleError("&cError! &cInvalid HTTP response code!", false);
                return false;
            }

            if (code != 200) {
                this.RandomUtils.sendConsoleError("&cError! &cUnexpected HTTP response code: &5" + code, false);
                return false;
            }

            return true;
        } catch (IOException ex) {
            this.RandomUtils.sendConsoleError("&cError! &cFailed to retrieve HTTP response!", ex, false);
            return false;
        }
    }

    private JsonObject readJsonResponse(HttpsURLConnection connection) {
        // The outer try closes the stream, and the inner try closes the reader and the stream
        // under it. Both catch blocks only log, and control then falls through to the null return.
        try (InputStream stream = connection.getInputStream()) {
            if (stream == null) {
                this.RandomUtils.sendConsoleError("&cError! &cInput stream cannot be null!", false);
                return null;
            }

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {

                if (this.Gson == null) {
                    this.RandomUtils.sendConsoleError("&cError! &cGson cannot be null!", false);
                    this.Gson = new Gson();
                }
                // Gson returns null when the body is empty, which is logged and passed back as
                // null.
                JsonObject Json = this.Gson.fromJson(reader, JsonObject.class);

                if (Json == null) {
                    this.RandomUtils.sendConsoleError("&cError! &cJSON cannot be null!", false);
                }
                return Json;
            } catch (JsonSyntaxException | JsonIOException | IOException ex) {
                this.RandomUtils.sendConsoleError("&cError! &cFailed to read the JSON response!", ex, false);
            }
        } catch (IOException ex) {
            this.RandomUtils.sendConsoleError("&cError! &cFailed to read the JSON response!", ex, false);
        }

        return null;
    }

    /**
     * Each setting sits in its own try, so a failure in one is logged and the remaining settings
     * are still applied.
     */
    public void setUrlConnection(HttpsURLConnection connection) throws IOException {
        try {
            connection.setRequestMethod("GET");
        } catch (ProtocolException | SecurityException ex) {
            this.RandomUtils.sendConsoleError("&cError! &cGET calls are allowed from the website!", ex, false);
        }
        try {
            // setReadTimeout and setConnectTimeout throw IllegalArgumentException for negative
            // values, which the catch below logs.
            connection.setReadTimeout(this.RandomUtils.getSeconds(CacheConf.SetReadTimeout));
            connection.setConnectTimeout(this.RandomUtils.getSeconds(CacheConf.SetConnectTimeout));
        } catch (IllegalArgumentException ex) {
            this.RandomUtils.sendConsoleError("&cError! &cThe timeout value must be positive!", ex, false);
        }

        try {
            connection.setUseCaches(CacheConf.SetUseCaches);
        } catch (IllegalStateException ex) {
            this.RandomUtils.sendConsoleError("&cError! &cThe connection is established already!", ex, false);
        }
    }

    public void closeConnection(HttpsURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        } else {
            this.RandomUtils.sendConsoleError("&cError! &cURLConnection cannot be null!", false);
        }
    }

    public String getResult(JsonObject Json, String... values) {
        if (Json == null || values == null || values.length == 0) {
            this.RandomUtils.sendConsoleError("&cError! &cJSON cannot be null, and values cannot be null or empty!", false);
            return CacheConf.Unknown;
        }

        JsonObject currentJson = Json;

        for (int i = 0; i < values.length - 1; i++) {
            String value = values[i];

            if (currentJson.has(value) && currentJson.get(value).isJsonObject()) {
                currentJson = currentJson.getAsJsonObject(value);
            } else {
                this.RandomUtils.sendConsoleError("&cError! &cJSON does not contain the value &5'" + value + "' &cat index! &8(&5" + (i + 1) + "&8)", false);
                return CacheConf.Unknown;
            }
        }

        String finalValue = values[values.length - 1];
        if (currentJson.has(finalValue)) {
            // Primitive values are turned into text, so the number 0 becomes "0".
            return currentJson.get(finalValue).getAsString();
        } else {
            this.RandomUtils.sendConsoleError("&cError! &cFinal value &5'" + finalValue + "' &cis not found!", false);
            return CacheConf.Unknown;
        }
    }

    /**
     * defaultValue is the answer for a missing value: it is returned when value is null or
     * CacheConf.Unknown. Otherwise a case-insensitive compare decides.
     */
    public boolean checkResult(String value, String secondValue, boolean defaultValue) {
        // A null value also ends up here, because the equals call inside checkUnknown returns
        // defaultValue for null.
        if (checkUnknown(value, defaultValue)) {
            return defaultValue;
        }
        return equals(value, secondValue, defaultValue);
    }

    public boolean checkUnknown(String value, boolean defaultValue) {
        return equals(value, CacheConf.Unknown, defaultValue);
    }

    private boolean equals(String value, String secondValue, boolean defaultValue) {
        if (value == null || secondValue == null) {
            return defaultValue;
        }
        return value.equalsIgnoreCase(secondValue);
    }

    public boolean checkStatus(JsonObject Json) {
        // A missing status gives CacheConf.Unknown, which checkResult maps to its default false,
        // so it counts as a failure like any value other than a case-insensitive "ok".
        if (Json == null || !checkResult(getResult(Json, "status"), "ok", false)) {
            this.RandomUtils.sendConsoleError("&cError! &cJSON cannot be null, or the API status is not &5'ok'&c!", false);
            return false;
        }
        return true;
    }

}
