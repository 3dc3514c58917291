/*
 * Empty marker interface; Jackson drops null-valued properties when serialising implementations.
 */
package com.amazon.avod.prs;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public interface ResourceParams {}
