package com.welnolix.background.remover.model;

import c.d.a.a.t;

/**
 * One display name per language code. The constructor takes in last, not in field order.
 */
public class LocalizedCategory {

    @t("en")
    public String en;
    @t("zh")
    public String zh;
    @t("zh-Hans")
    public String zhHans;
    @t("zh-Hant")
    public String zhHant;

    @t("in")
    public String in;
    @t("ja")
    public String ja;
    @t("ms")
    public String ms;
    @t("es")
    public String es;
    @t("ru")
    public String ru;

    public LocalizedCategory() {
    }

    public LocalizedCategory(String en, String zh, String zhHans, String zhHant, String ja, String ms, String es, String ru, String in) {
        this.en = en;
        this.zh = zh;
        this.zhHans = zhHans;
        this.zhHant = zhHant;
        this.ja = ja;
        this.ms = ms;
        this.es = es;
        this.ru = ru;
        this.in = in;
    }
}
