/*
 * Gson serializer that renders each Date as a JSON string using the pattern given at construction.
 */
package app.backup;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * Writes dates as text in the given pattern.
 */
public class DateSerializer implements JsonSerializer<Date> {

	private final String pattern;

	public DateSerializer(String pattern) {
		this.pattern = pattern;
	}

	@Override
	public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
		// A new SimpleDateFormat per call avoids sharing that non-thread-safe class, and a bad
		// pattern only fails here, on first use.
		return new JsonPrimitive(new SimpleDateFormat(pattern).format(date));
	}
}
