/*
 * Wraps a java.util.Date and converts it to and from Parse's typed date JSON. That JSON is an
 * object tagged with __type Date whose iso field holds the timestamp. Parsing goes through
 * DateHelper. Output is formatted in UTC with millisecond precision.
 */
package com.eldalix.ttm.backend.common.core.network.parseapi.datetypes;

import com.eldalix.ttm.backend.common.core.network.IJSONable;
import com.eldalix.ttm.backend.common.core.utils.DateHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseDate implements IJSONable {
    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("__type", "Date");
            TimeZone timeZone = TimeZone.getTimeZone("UTC");
            // Builds a new formatter on each call. The literal Z suffix is correct only because
            // the zone is set to UTC on the next lines.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            format.setTimeZone(timeZone);
            json.put("iso", format.format(date));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public Date date;

    public ParseDate(JSONObject json) {
        try {
            // A missing iso key gives an empty string. If DateHelper throws ParseException, the
            // stack trace is printed and date stays null.
            date = DateHelper.parseDate(json.optString("iso"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
