/*
 * Serializes objects to JSON through one shared Jackson ObjectMapper, and rethrows Jackson's
 * checked JsonProcessingException as an unchecked IllegalArgumentException so that callers need no
 * throws clause.
 */
package com.branovik.base.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 对象工具
 */
public class BeanUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * 对象转为JSON字符串
     */
    public static String ObjectToString(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
