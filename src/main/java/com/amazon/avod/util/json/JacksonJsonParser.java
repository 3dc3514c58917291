package com.amazon.avod.util.json;

/**
 * A Jackson Parser that supports both JsonNode and Jackson streaming parsing.
 * @param <T> Type of object that can be parsed by implementing parser.
 *
 */
public interface JacksonJsonParser<T> extends JacksonJsonNodeParser<T>,
                                              JacksonJsonStreamParser<T> { }
