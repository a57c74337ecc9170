/*
 * Turns objects into JSON text and back with a supplied Gson instance, as an implementation of
 * Parser. toJson writes through a Gson JsonWriter into a string. fromJson reads the whole string
 * through a JsonReader that is lenient only for the main read. It returns null for null,
 * zero-length or whitespace-only input and rejects input that has content after the first value.
 * Both methods require the gson field to be non-null when they are called, and they turn I/O and
 * syntax problems into Gson's unchecked exceptions.
 */
package com.orhanobut.hawk;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.Objects;

@SuppressWarnings("WeakerAccess")
public final class GsonParser implements Parser {
  public final Gson gson;

  public GsonParser(Gson gson) {
    this.gson = gson;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toJson(Object body) {
    Objects.requireNonNull(gson);
    StringWriter writer = new StringWriter();
    try {
      if (body == null) {
        // A null body is written as the JSON literal null.
        gson.toJson(JsonNull.INSTANCE, gson.newJsonWriter(writer));
      } else {
        // Serializes body by its runtime class, not by a declared type.
        gson.toJson(body, body.getClass(), gson.newJsonWriter(writer));
      }
    } catch (IOException e) {
      throw new JsonIOException(e);
    }
    return writer.toString();
  }

  /**
   * {@inheritDoc}
   */
  @SuppressWarnings("unchecked")
  @Override
  public <T> T fromJson(String content, Type type) throws JsonSyntaxException {
    // TextUtils.isEmpty is true for both null and a zero-length string, so both give null.
    if (TextUtils.isEmpty(content)) {
      return null;
    }

    Objects.requireNonNull(gson);
    Object result = null;
    if (content != null) {
      JsonReader reader = gson.newJsonReader(new StringReader(content));
      boolean oldLenient = reader.isLenient();
      boolean isEmpty = true;
      // Lenient mode is forced only for this read, and the reader's previous setting is put back
      // in finally.
      reader.setLenient(true);
      try {
        // Peeking first tells an empty document from a cut-off one. For example, content of only
        // spaces throws EOFException while isEmpty is still true and gives null, but "{" passes
        // peek and fails inside read with JsonSyntaxException.
        reader.peek();
        isEmpty = false;
        result = gson.getAdapter(TypeToken.get(type)).read(reader);
      } catch (EOFException e) {
        // An empty document yields null
        if (!isEmpty) {
          throw new JsonSyntaxException(e);
        }
      } catch (IllegalStateException e) {
        throw new JsonSyntaxException(e);
      } catch (IOException e) {
        throw new JsonSyntaxException(e);
      } catch (AssertionError e) {
        throw new AssertionError("AssertionError (GSON 2.8.5): " + e.getMessage(), e);
      } finally {
        reader.setLenient(oldLenient);
      }

      if (result != null) {
        try {
          // This runs after leniency has been restored, so content such as "1 2", which leaves a
          // second value unread, ends in an exception.
          if (reader.peek() != JsonToken.END_DOCUMENT) {
            throw new JsonIOException("JSON document was not fully consumed.");
          }
        } catch (MalformedJsonException e) {
          throw new JsonSyntaxException(e);
        } catch (IOException e) {
          throw new JsonIOException(e);
        }
      }
    }
    return (T) result;
  }
}
