/*
 * Single-method factory for ResourceParams that may throw ContentException.
 */
package com.amazon.avod.prs;

import com.amazon.avod.content.ContentException;

public interface ResourceParamsCreator {
    ResourceParams create() throws ContentException;
}
