/*
 * Source-only annotation grouping integer item kinds BG, IMAGE, STICKER and TEXT, numbered from 1.
 */
package com.welnolix.background.remover.model.constImpl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ItemBaseType {
	int BG = 1;
	int IMAGE = 2;
	int STICKER = 3;
	int TEXT = 4;
}
