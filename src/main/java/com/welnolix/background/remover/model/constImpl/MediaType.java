/*
 * Source-only annotation grouping integer media codes IMAGE, VIDEO and ICON_CAMERA, numbered 0 to
 * 2.
 */
package com.welnolix.background.remover.model.constImpl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MediaType {
	int IMAGE = 0;
	int VIDEO = 1;
	int ICON_CAMERA = 2;
}
