/*
 * Holds one category name in several languages for Jackson, with each field bound to a JSON key
 * such as "zh-Hans".
 */
package com.welnolix.background.remover.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LocalizedCategory {

    @JsonProperty("en")
    public String en;
    @JsonProperty("zh")
    public String zh;
    @JsonProperty("zh-Hans")
    public String zhHans;
    @JsonProperty("zh-Hant")
    public String zhHant;

    @JsonProperty("in")
    public String in;
    @JsonProperty("ja")
    public String ja;
    @JsonProperty("ms")
    public String ms;
    @JsonProperty("es")
    public String es;
    @JsonProperty("ru")
    public String ru;

    /**
     * No-argument constructor for Jackson, which then fills the public fields.
     */
    public LocalizedCategory() {
    }

    /**
     * The parameter in comes last, unlike the field order, so positional callers must pass it at
     * the end.
     */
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
