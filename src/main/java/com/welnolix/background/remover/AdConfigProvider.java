/*
 * Builds the InitParams passed to AppBootstrap.init at startup, with the feedback channel fixed
 * once in a static initializer.
 */
package com.welnolix.background.remover;

import android.content.Context;

import app.init.InitParams;

import com.welnolix.background.remover.util.AppUtils;
import com.welnolix.feedback.FeedbackVersion;

public final class AdConfigProvider {
   private static final FeedbackVersion channel;

   static {
      AppUtils.isSupported();
      channel = FeedbackVersion.VERSION_GP;
   }

   /**
    * context is not read; each call returns a new InitParams holding the same literal values.
    */
   public static InitParams createAdConfig(Context context) {
      return new InitParams("ADMOB_AD_UNIT_ID_1", "ADMOB_AD_UNIT_ID_2", "", "", true, true, true, "ADMOB_APP_ID", "SERVICE_APP_ID", "", "wb", channel);
   }
}
