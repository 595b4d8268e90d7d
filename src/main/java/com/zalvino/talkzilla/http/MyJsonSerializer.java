package com.zalvino.talkzilla.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.zalvino.phone.integration.IntegrationObject;

import java.lang.reflect.Type;

public class MyJsonSerializer implements JsonSerializer<IntegrationObject> {

	@Override
	public JsonElement serialize(IntegrationObject object, Type typeOfSrc,
			JsonSerializationContext context) {

		// The result is a single JSON string primitive, not an object. It is built from the
		// runtime class name and from context.toString() with its first two characters dropped.
		return new JsonPrimitive("[" + "{\"class\":" + object.getClass().getName()
				+ "," + context.toString().substring(2));
	}
}
