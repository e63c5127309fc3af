package c.d.b.z;

import com.google.gson.JsonObject;
import com.koushikdutta.ion.future.ResponseFuture;

/**
 * Declares one no-argument method returning a ResponseFuture over JsonObject.
 */
public interface GsonFutureBuilder {
	
	public ResponseFuture<JsonObject> asJsonObject();

}
