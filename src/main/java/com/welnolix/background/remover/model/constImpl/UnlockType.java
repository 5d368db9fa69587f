/*
 * Source-only annotation grouping two integer codes, with UNLOCK as 0 and PRO as 1.
 */
package com.welnolix.background.remover.model.constImpl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface UnlockType {
	int UNLOCK = 0;
	int PRO = 1;
}
