/*
 * Source-only annotation grouping the language code strings zh and en.
 */
package com.welnolix.background.remover.model.constImpl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface LanguageType {
	String ZH = "zh";
	String EN = "en";
}
