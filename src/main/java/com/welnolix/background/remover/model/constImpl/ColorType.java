/*
 * Source-only annotation grouping four integer color type codes, NORMAL through COLOR_PICKER,
 * numbered 0 to 3.
 */
package com.welnolix.background.remover.model.constImpl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ColorType {
	int NORMAL = 0;
	int NONE = 1;
	int PALETTE = 2;
	int COLOR_PICKER = 3;
}
