/*
 * Maps a BlendMode name to its raw resource id; an unmatched name throws when App.debug is set and
 * falls back to the multiply resource otherwise.
 */
package com.welnolix.background.remover.model.blend;

import com.welnolix.background.remover.App;
import com.welnolix.background.remover.R;

public class BlendFactory {

	public static int getRawIdByBlend(String blend) {
		// A null blend throws NullPointerException from the string switch before any case is
		// tried.
		switch (blend) {
			case BlendMode.COLORBURN:
				return R.raw.blend_color_colorburn;
			case BlendMode.LINEARBURN:
				return R.raw.blend_color_linearburn;
			case BlendMode.MULTIPLY:
				return R.raw.blend_color_multiply;
			case BlendMode.NORMAL:
				return R.raw.blend_color_normal;
		}
		if (App.debug) {
			throw new IllegalStateException("无对应blend");
		} else {
			return R.raw.blend_color_multiply;
		}
	}
}
