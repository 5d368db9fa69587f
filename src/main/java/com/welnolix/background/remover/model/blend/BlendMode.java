/*
 * Source-only annotation whose string constants name the blend modes that BlendFactory turns into
 * raw resource ids.
 */
package com.welnolix.background.remover.model.blend;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface BlendMode {
	String LINEARBURN = "LinearBurn";
	String COLORBURN = "ColorBurn";
	String MULTIPLY = "Multiply";
	String NORMAL = "Normal";
}
