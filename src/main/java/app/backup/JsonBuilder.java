package app.backup;

import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Gathers Gson settings; finish() builds the Gson that JsonUtil writes with.
 */
public class JsonBuilder {

	private final GsonBuilder builder = new GsonBuilder();
	private Gson gson;

	public void registerTypeAdapter(Type type, Object adapter) {
		builder.registerTypeAdapter(type, adapter);
	}

	public void finish() {
		gson = builder.create();
	}

	Gson getGson() {
		return gson != null ? gson : builder.create();
	}
}
