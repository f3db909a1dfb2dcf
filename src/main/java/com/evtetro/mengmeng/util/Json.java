/*
 * Wraps one shared Jackson ObjectMapper that ignores unknown properties, so server fields a VO
 * lacks do not stop parsing. Each method prints any exception and returns null, so null means
 * either empty input or a failure.
 */
package com.evtetro.mengmeng.util;

import java.util.List;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

/**
 * json转换
 */
public class Json {

	private static final ObjectMapper mapper = new ObjectMapper();

	static {
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public static String toJson(Object object) {
		try {
			return mapper.writeValueAsString(object);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 内容为空或解析出错时为null
	 */
	public static <T> T toObject(String json, Class<T> clazz) {
		// Empty input, or the text "null", returns null without calling the parser.
		if (json == null || json.length() == 0 || "null".equals(json))
			return null;
		try {
			return mapper.readValue(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static <T> List<T> toListObject(String json, Class<T> clazz) {
		if (json == null || json.length() == 0 || "null".equals(json))
			return null;
		try {
			// constructCollectionType makes the elements instances of clazz; a plain List.class
			// would give maps.
			return mapper.readValue(json, TypeFactory.defaultInstance().constructCollectionType(List.class, clazz));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
