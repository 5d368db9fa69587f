/*
 * Source-only annotation grouping the string names JPEG and PNG for a format value.
 */
package com.welnolix.background.remover.model.constImpl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FormatType {
	String JPEG = "JPEG";
	String PNG = "PNG";
}
