/*
 * Keeps one shared Gson instance, built lazily with HTML escaping turned off, to convert objects
 * to and from JSON text, and reads single members of a JsonObject as typed values. Each parse
 * helper follows the same pattern: it gets the member by name and converts it. On a
 * NullPointerException or UnsupportedOperationException it logs a message through LogTools and
 * returns a fallback instead of throwing. Callers must therefore check for null, or for "" in the
 * string case, rather than catch.
 */
package cn.solreren.services;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.math.BigDecimal;

import talvimex.sip.utils.StringTools;

/**
 * Json工具类
 */
public class GsonTools
{
	/**
	 * Created on first use by getBuildGson and then reused by every conversion in this class.
	 */
	private static Gson gson;

	public static Gson getBuildGson()
	{
		// The first check skips the lock once the instance exists. The second check runs under the
		// class lock and stops two threads that both saw null from each building an instance.
		if(gson == null)
		{
			synchronized(GsonTools.class)
			{
				if(gson == null)
				{
					GsonBuilder builder = new GsonBuilder();
					builder.disableHtmlEscaping();
					gson = builder.create();
				}
			}
		}
		return gson;
	}

	public static String toJson(Object obj)
	{
		// A null object yields null rather than the JSON text "null".
		if(obj == null) return null;
		return getBuildGson().toJson(obj);
	}

	public static <T> T fromJson(String json, Type classOfT)
	{
		// Text that StringTools.isNull reports as empty gives null, and so does any exception
		// thrown while parsing, so a caller cannot tell bad JSON from absent JSON.
		if(StringTools.isNull(json)) return null;
		try
		{
			return getBuildGson().fromJson(json, classOfT);
		}
		catch(Exception ex)
		{
			return null;
		}
	}

	public static ReturnData getReturnData(String json)
	{
		// Null when fromJson fails or the text is empty.
		return ((ReturnData)fromJson(json, ReturnData.class));
	}

	public static String parseJsonNodeAsString(JsonObject jsonObject, String name)
	{
		try
		{
			// jsonObject.get returns null for an absent member, so a missing name or a null
			// jsonObject ends in the NullPointerException branch. A member holding JSON null or an
			// object ends in the UnsupportedOperationException branch.
			return jsonObject.get(name).getAsString();
		}
		catch(NullPointerException e)
		{
			LogTools.error(GsonTools.class, "parseJsonNodeAsString json的属性" + name + "为空");
		}
		catch(UnsupportedOperationException e)
		{
			LogTools.error(GsonTools.class, "parseJsonNodeAsString json的属性" + name + "不支持转换");
		}
		// Unlike the other readers, this one returns an empty string on failure, not null.
		return "";
	}

	public static JsonObject parseJsonNodeAsObject(JsonObject jsonObject, String name)
	{
		try
		{
			return jsonObject.get(name).getAsJsonObject();
		}
		catch(NullPointerException e)
		{
			LogTools.error(GsonTools.class, "parseJsonNodeAsObject json的属性" + name + "为空");
		}
		catch(UnsupportedOperationException e)
		{
			LogTools.error(GsonTools.class, "parseJsonNodeAsObject json的属性" + name + "不支持转换");
		}
		return null;
	}

	public static JsonArray parseJsonNodeAsArray(JsonObject jsonObject, String name)
	{
		try
		{
			return jsonObject.get(name).getAsJsonArray();
		}
		catch(NullPointerException e)
		{
			LogTools.error(GsonTools.class, "parseJsonNodeAsArray json的属性" + name + "为空");
		}
		catch(UnsupportedOperationException e)
		{
			LogTools.error(GsonTools.class, "parseJsonNodeAsArray json的属性" + name + "不支持转换");
		}
		return null;
	}

	public static Integer parseJsonNodeAsInt(JsonObject jsonObject, String name)
	{
		try
		{
			// The numeric readers return boxed types so that null can signal failure.
			return jsonObject.get(name).getAsInt();
		}
		catch(NullPointerException e)
		{
			LogTools.error(GsonTools.class, "parseJsonNodeAsInt json的属性" + name + "为空");
		}
		catch(UnsupportedOperationException e)
		{
			LogTools.error(GsonTools.class, "parseJsonNodeAsInt json的属性" + name + "不支持转换");
		}
		return null;
	}

	public static Long parseJsonNodeAsLong(JsonObject jsonObject, String name)
	{
		try
		{
			return jsonObject.get(name).getAsLong();
		}
		catch(NullPointerException e)
		{
			LogTools.error(GsonTools.class, "parseJsonNodeAsLong json的属性" + name + "为空");
		}
		catch(UnsupportedOperationException e)
		{
			LogTools.error(GsonTools.class, "parseJsonNodeAsLong json的属性" + name + "不支持转换");
		}
		return null;
	}

	public static Boolean parseJsonNodeAsBoolean(JsonObject jsonObject, String name)
	{
		try
		{
			return jsonObject.get(name).getAsBoolean();
		}
		catch(NullPointerException e)
		{
			LogTools.error(GsonTools.class, "parseJsonNodeAsBoolean json的属性" + name + "为空");
		}
		catch(UnsupportedOperationException e)
		{
			LogTools.error(GsonTools.class, "parseJsonNodeAsBoolean json的属性" + name + "不支持转换");
		}
		return null;
	}

	public static Double parseJsonNodeAsDouble(JsonObject jsonObject, String name)
	{
		try
		{
			return jsonObject.get(name).getAsDouble();
		}
		catch(NullPointerException e)
		{
			LogTools.error(GsonTools.class, "parseJsonNodeAsDouble json的属性" + name + "为空");
		}
		catch(UnsupportedOperationException e)
		{
			LogTools.error(GsonTools.class, "parseJsonNodeAsDouble json的属性" + name + "不支持转换");
		}
		return null;
	}

	public static Float parseJsonNodeAsFloat(JsonObject jsonObject, String name)
	{
		try
		{
			return jsonObject.get(name).getAsFloat();
		}
		catch(NullPointerException e)
		{
			LogTools.error(GsonTools.class, "parseJsonNodeAsFloat json的属性" + name + "为空");
		}
		catch(UnsupportedOperationException e)
		{
			LogTools.error(GsonTools.class, "parseJsonNodeAsFloat json的属性" + name + "不支持转换");
		}
		return null;
	}

	public static BigDecimal parseJsonNodeAsBigDecimal(JsonObject jsonObject, String name)
	{
		try
		{
			return jsonObject.get(name).getAsBigDecimal();
		}
		catch(NullPointerException e)
		{
			LogTools.error(GsonTools.class, "parseJsonNodeAsBigDecimal json的属性" + name + "为空");
		}
		catch(UnsupportedOperationException e)
		{
			LogTools.error(GsonTools.class, "parseJsonNodeAsBigDecimal json的属性" + name + "不支持转换");
		}
		return null;
	}

	public static Byte parseJsonNodeAsByte(JsonObject jsonObject, String name)
	{
		try
		{
			return jsonObject.get(name).getAsByte();
		}
		catch(NullPointerException e)
		{
			LogTools.error(GsonTools.class, "parseJsonNodeAsByte json的属性" + name + "为空");
		}
		catch(UnsupportedOperationException e)
		{
			LogTools.error(GsonTools.class, "parseJsonNodeAsByte json的属性" + name + "不支持转换");
		}
		return null;
	}

	/**
	 * Unlike the others, this reader is an instance method, so calling it needs a GsonTools
	 * object.
	 */
	public Number parseJsonNodeAsNumber(JsonObject jsonObject, String name)
	{
		try
		{
			// Returns the member's Number without choosing a concrete Java type.
			return jsonObject.get(name).getAsNumber();
		}
		catch(NullPointerException e)
		{
			LogTools.error(GsonTools.class, "parseJsonNodeAsNumber json的属性" + name + "为空");
		}
		catch(UnsupportedOperationException e)
		{
			LogTools.error(GsonTools.class, "parseJsonNodeAsNumber json的属性" + name + "不支持转换");
		}
		return null;
	}
}
