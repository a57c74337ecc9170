/*
 * Represents a file on a Parse server. It is either built locally from a name and bytes for
 * upload, or read from server JSON that carries its name and url. The MIME type sent with an
 * upload is inferred from the file's extension. uploadInBackground posts the bytes to
 * /files/<fileName> through the shared HttpClient, and a ParseSaveCallback tied to this file
 * passes the result to the caller's callback. toJSON emits the typed File reference used inside
 * other objects.
 */
package com.eldalix.ttm.backend.common.core.network.parseapi.datetypes;

import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.network.IJSONable;
import com.eldalix.ttm.backend.common.core.network.http.HttpClient;
import com.eldalix.ttm.backend.common.core.network.http.HttpRequest;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseApiRequest;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFileUploadCallback;

import java.util.logging.Logger;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import responsehandlers.ParseSaveCallback;

import uploadtasks.UploadResponseCallback;

public class ParseFile implements IJSONable {

    /**
     * A local file is marked dirty because it holds bytes that aren't on the server yet; name and
     * url stay null here.
     */
    public ParseFile(String name, byte[] data) {
        this.fileName = name;
        this.data = data;
        this.dirty = true;
        inferContentType();
    }

    /**
     * Returns null instead of throwing if building the JSON fails. A null name or url leaves that
     * key out, since org.json's put with a null value removes the key.
     */
    @Nullable
    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("__type", "File");
            json.put("name", this.name);
            json.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    public String name;

    public String url;

    public String fileName;

    public byte[] data;

    /**
     * True only for files built from bytes; files built from JSON keep false.
     */
    public boolean dirty = false;

    public static final Logger logger = TMLog.getLogger(ParseFile.class, LogLevel.verbose.level);

    /**
     * The shared client whose activeRequests map and delegate carry out the upload.
     */
    public final HttpClient httpClient = HttpClient.getInstance();

    /**
     * A missing name or url becomes an empty string through optString. data and fileName stay
     * null, so uploadInBackground sends nothing for such a file.
     */
    public ParseFile(JSONObject json) {
        name = json.optString("name");
        url = json.optString("url");
        inferContentType();
    }

    public void uploadInBackground(IParseFileUploadCallback iParseFileUploadCallback) {
        // Without bytes nothing is sent and the callback is never invoked.
        if (data == null) {
            logger.warning("Can't upload file without data!");
            return;
        }

        String requestPath = "/files/" + fileName;
        ParseApiRequest uploadFileRequest = new ParseApiRequest(requestPath, "POST", true);
        // Replaces the request's default JSON content type with the inferred MIME type, for
        // example image/png for a .png file.
        uploadFileRequest.contentType = contentType.toString();
        HttpRequest request = uploadFileRequest.toHttpRequest();
        byte[] dataToSend = data;
        ParseSaveCallback uploadCallback = new ParseSaveCallback(this, iParseFileUploadCallback);
        // Register the callback for this request, then hand the data to the transport
        httpClient.activeRequests.put(request, uploadCallback);
        // UploadResponseCallback gets the same request object that the callback was just stored
        // under in activeRequests.
        httpClient.delegate.httpUploadFileAsync(request, dataToSend, new UploadResponseCallback(httpClient, request, 0));
    }


    public ContentType contentType = ContentType.json;

    /**
     * Prefers name over fileName and takes the text from the last dot onward, lowercased; for
     * example, photo.JPEG gives .jpeg and then image/jpeg. Names without a dot, and extensions
     * such as .gif, leave the current type unchanged, which is json by default.
     */
    public final void inferContentType() {
        String contentType = null;
        if (name != null) {
            contentType = name;
        } else if (fileName != null) {
            contentType = fileName;
        } else return;

        int pos = contentType.lastIndexOf(".");
        if (pos < 0) return;

        String ext = contentType.substring(pos).toLowerCase();
        switch (ext) {
            case ".jpg":
            case ".jpeg":
                this.contentType = ContentType.jpeg;
                break;
            case ".png":
                this.contentType = ContentType.png;
                break;
            case ".ogg":
                this.contentType = ContentType.audio;
                break;
        }
    }

    /**
     * toString gives the MIME string that uploadInBackground sets as the request's content type.
     */
    public enum ContentType {
        json,
        jpeg,
        png,
        audio,
        ;

        @Override
        public String toString() {
            switch (this) {
                case json:
                    return "application/json";
                case jpeg:
                    return "image/jpeg";
                case png:
                    return "image/png";
                case audio:
                    return "audio/ogg";
                default:
                    return "";
            }
        }
    }
}
