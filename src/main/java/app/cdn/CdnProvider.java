/*
 * One CDN endpoint: a dispatch base URL, a source base URL and a name. The no-arg constructor and
 * the dis, name and src JSON keys let JsonUtils build lists from ad.json and do.json.
 */
package app.cdn;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class CdnProvider {
    public static final CdnProvider ALIYUN = new CdnProvider("https://resdispatch.cdn-cn.example/", "https://res.cdn-cn.example/", "aliyun");
    public static final CdnProvider GZY = new CdnProvider("https://dispatch.cdn-global.example/", "https://src.cdn-global.example/", "gzy");
    @JsonProperty("dis")
    public String dispatchUrl;
    @JsonProperty("name")
    public String name;
    @JsonProperty("src")
    public String srcUrl;

    public CdnProvider() {
    }

    public CdnProvider(String dispatchUrl, String srcUrl, String name) {
        this.dispatchUrl = dispatchUrl;
        this.srcUrl = srcUrl;
        this.name = name;
    }
}
