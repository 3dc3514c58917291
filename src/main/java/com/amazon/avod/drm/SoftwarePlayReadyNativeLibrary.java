/*
 * Names the one native library to load for software PlayReady licensing; the loading itself is
 * inherited from the base class.
 */
package com.amazon.avod.drm;

import com.amazon.avod.media.framework.libraries.LoadableNativeLibraryBase;
import com.google.common.collect.Lists;

import java.util.List;

public class SoftwarePlayReadyNativeLibrary extends LoadableNativeLibraryBase {
	public static final String PLAY_READY_LIBRARY = "AIVPlayReadyLicensing";

	@Override
	public List<String> getLibraryNames() {
		// Each call returns a new mutable list holding only that name.
		return Lists.newArrayList(PLAY_READY_LIBRARY);
	}
}
