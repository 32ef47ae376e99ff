/*
 * Gson deserializer that turns a JSON string primitive holding exactly "" into null and passes
 * every other element back to the context. Numbers, booleans, objects, arrays and non-empty
 * strings go to context.deserialize unchanged.
 */
package com.prinenor.indeemo.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

public final class EmptyStringAsNullTypeAdapter<T> implements JsonDeserializer<T>
{
  private EmptyStringAsNullTypeAdapter()
  {
  }

  @Override public T deserialize(final JsonElement element, final java.lang.reflect.Type type,
    final JsonDeserializationContext context) throws JsonParseException
  {
    if (element.isJsonPrimitive())
    {
      final JsonPrimitive primitive = element.getAsJsonPrimitive();
      if (primitive.isString())
      {
        final String text = primitive.getAsString();
        // Only a truly empty string counts; " " is not empty and is deserialized normally.
        if (text.isEmpty())
          return null;
      }
    }

    return context.deserialize(element, type);
  }
}
