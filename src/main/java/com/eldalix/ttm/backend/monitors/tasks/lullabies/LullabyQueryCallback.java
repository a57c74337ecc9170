/*
 * Serves as both a Parse cloud-function callback and a listener-notification callback, and the
 * type tag decides what the stored target is. Tag 0 parses a library lullaby list for a
 * GetParseLibraryLullabiesCallback. Tag 1 hands the result array to ParseLullaby.parseList for a
 * GetParseLullabiesCallback. Other tags forward only the exception to an ErrorCallback. When used
 * as a listener callback, the target must be a LullabyEditor, whose audio file and recorder state
 * decide whether saving is allowed.
 */
package com.eldalix.ttm.backend.monitors.tasks.lullabies;

import com.eldalix.ttm.backend.common.audioeditor.AudioEditor;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LullabyQueryCallback implements IParseFunctionCallback, SafeListener.SafeListenerCallback {
    public final int type;
    /**
     * Its runtime class must match the tag: an editor for listener calls, or the callback type
     * that the chosen switch branch casts to.
     */
    public final Object target;

    public LullabyQueryCallback(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void call(Object listenerObject) {
        AudioEditor editor = (LullabyEditor) this.target;
        LullabyEditorListener listener = (LullabyEditorListener) listenerObject;
        // Saving is possible once an audio file exists and recording has stopped
        listener.onCanSaveChanged(editor.audioFile != null && !editor.recorder.recording);
    }

    @Override
    public final void done(JSONObject response, ParseException exception) {
        switch (type) {
            case 0:
                LullabiesCloudCode.GetParseLibraryLullabiesCallback libraryLullabiesCallback = (LullabiesCloudCode.GetParseLibraryLullabiesCallback) target;
                if (exception != null) {
                    // A server or network failure skips parsing entirely.
                    libraryLullabiesCallback.onError(exception);
                    return;
                }
                JSONArray results = response.optJSONArray("result");
                ArrayList<ParseLibraryLullaby> lullabies = new ArrayList<>();
                // Non-object array entries are skipped, but an object that fails to parse adds a
                // null, so callers must accept null elements.
                for (int i = 0; i < results.length(); i++) {
                    JSONObject item = results.optJSONObject(i);
                    if (item != null) {
                        ParseLibraryLullaby parseLibraryLullaby;
                        try {
                            String identifier = item.getString("identifier");
                            String categoryValue = item.getString("category");
                            LullabyCategory lullabyCategory;
                            // Maps the server's category string to the enum; an unrecognised value
                            // such as "music" throws, and that item becomes null.
                            switch (categoryValue) {
                                case "lullaby":
                                    lullabyCategory = LullabyCategory.LULLABY;
                                    break;
                                case "color_noise":
                                    lullabyCategory = LullabyCategory.COLOR_NOISE;
                                    break;
                                case "nature":
                                    lullabyCategory = LullabyCategory.NATURE;
                                    break;
                                case "household":
                                    lullabyCategory = LullabyCategory.HOUSEHOLD;
                                    break;
                                case "traveling":
                                    lullabyCategory = LullabyCategory.TRAVELING;
                                    break;
                                default:
                                    throw new Exception("Unknown lullaby category: " + categoryValue);
                            }

                            item.optString("name");
                            // duration and looped are required; a missing key throws JSONException
                            // and the item becomes null.
                            parseLibraryLullaby = new ParseLibraryLullaby(identifier, lullabyCategory, item.getLong("duration"), item.getBoolean("looped"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            parseLibraryLullaby = null;
                        }

                        lullabies.add(parseLibraryLullaby);
                    }
                }
                // The list is delivered even when some entries are null or the array is empty.
                libraryLullabiesCallback.onSuccess(lullabies);
                return;
            case 1:
                LullabiesCloudCode.GetParseLullabiesCallback lullabiesCallback = (LullabiesCloudCode.GetParseLullabiesCallback) target;
                if (exception != null) {
                    lullabiesCallback.onError(exception);
                    return;
                }
                lullabiesCallback.onSuccess(ParseLullaby.parseList(response.optJSONArray("result")));
                return;
            default:
                // On success the exception is null and is passed through unchanged; the response
                // body is ignored.
                ErrorCallback errorCallback = (ErrorCallback) target;
                errorCallback.onError(exception);
                return;
        }
    }
}
