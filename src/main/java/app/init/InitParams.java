/*
 * Carries startup settings into AppBootstrap.init. Only the last four constructor arguments are
 * stored; the others are accepted and not kept.
 */
package app.init;

import com.welnolix.feedback.FeedbackVersion;

public final class InitParams {

    final String selfName;
    final String otherName;
    final String providerName;
    final FeedbackVersion listener;

    public InitParams(String dg, String dij, String er, String gk, boolean ox, boolean pc,
                      boolean ta, String pn, String selfName, String otherName,
                      String providerName, FeedbackVersion listener) {
        this.selfName = selfName;
        this.otherName = otherName;
        this.providerName = providerName;
        this.listener = listener;
    }
}
