package com.zalvino.talkzilla.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.zalvino.phone.integration.IntegrationObject;

import java.lang.reflect.Type;
import java.util.Map;

public class MyJsonSerializer implements JsonSerializer<IntegrationObject> {

	@Override
	public JsonElement serialize(IntegrationObject object, Type typeOfSrc,
			JsonSerializationContext context) {

		// The object's fields after a "class" field naming its runtime class, as RESTfullClient
		// sends a request: {"class":"com.x.Foo","a":1}.
		JsonObject json = new JsonObject();
		json.addProperty("class", object.getClass().getName());
		for (Map.Entry<String, JsonElement> field : context.serialize(object, object.getClass()).getAsJsonObject().entrySet())
			json.add(field.getKey(), field.getValue());
		return json;
	}
}
