package app.backup;

import java.lang.reflect.ParameterizedType;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * JSON through Gson. fromJson reads the target type from the subclass's type argument:
 * {@code new JsonUtil<List<DataBean>>(){}.fromJson(text)}.
 */
public class JsonUtil<T> {

	/**
	 * Gson instances are thread-safe, so a single one is shared.
	 */
	private static final Gson GSON = new Gson();

	public T fromJson(String json) {
		// Works only on an anonymous subclass with a concrete type argument. A plain new
		// JsonUtil<X>() fails here with ClassCastException.
		ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
		return GSON.fromJson(json, type.getActualTypeArguments()[0]);
	}

	public static String toJson(Object value) {
		return GSON.toJson(value);
	}

	public static String toJson(Object value, GsonBuilder builder) {
		return builder.create().toJson(value);
	}
}
