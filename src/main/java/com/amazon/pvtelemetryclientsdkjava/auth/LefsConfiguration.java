/*
 * Immutable host, path and server-parameter holder; Lombok's constructor takes them in that field
 * order.
 */
package com.amazon.pvtelemetryclientsdkjava.auth;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class LefsConfiguration {
    private final String host;
    private final String path;
    private final Map<String, String> serverParams;
}
