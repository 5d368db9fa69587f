/*
 * Initializes the library at startup. AppHelper.context is set first because later steps read it,
 * then EncryptShaderUtil, which CdnFailover needs to read ad.json. A signature check, analytics,
 * the CDN (with no listeners) and feedback messaging follow.
 */
package app.init;

import android.content.Context;

import androidx.core.app.AppHelper;

import app.analytics.EventTracker;
import app.cdn.CdnManager;
import app.security.SignatureChecker;

import com.welnolix.feedback.FeedbackConfig;
import com.welnolix.feedback.message.MessageManager;
import com.lightcone.utils.EncryptShaderUtil;

public class AppBootstrap {

    public static void init(Context context, InitParams params){
        AppHelper.context = context;
        EncryptShaderUtil.instance.init(context);
        SignatureChecker.verifyIfEnabled(context,true);
        EventTracker.init(AppHelper.context);
        CdnManager.getInstance().initCdn(params.selfName,params.otherName, params.providerName,null,null);
        FeedbackConfig.getInstance();
        FeedbackConfig.version = params.listener;
        MessageManager.getInstance().init(params.selfName);
    }
}
