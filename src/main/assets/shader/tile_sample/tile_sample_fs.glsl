// Samples a texture tiled over the viewport. A viewport pixel is mapped into the tile-origin
// area (matVPCSYS2TileOriginAreaCSYS), wrapped into one tile when tileMode is not 0, then mapped
// to texture pixels (matTileOriginAreaCSYS2TexCSYS) and divided by texSize.
precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float opacity;
uniform highp vec2 vpSize;
uniform highp vec2 tileOriginAreaSize;
uniform highp vec2 texSize;
uniform int tileMode;
uniform highp mat4 matVPCSYS2TileOriginAreaCSYS;
uniform highp mat4 matTileOriginAreaCSYS2TexCSYS;

void main() {
    highp vec2 p = (matVPCSYS2TileOriginAreaCSYS * vec4(textureCoordinate * vpSize, 0.0, 1.0)).xy;
    if (tileMode != 0) {
        p = mod(p, tileOriginAreaSize);
    }
    highp vec2 uv = (matTileOriginAreaCSYS2TexCSYS * vec4(p, 0.0, 1.0)).xy / texSize;
    vec4 color = texture2D(inputImageTexture, uv);
    if (uv.x < 0.0 || uv.y < 0.0 || uv.x > 1.0 || uv.y > 1.0) {
        color = vec4(0.0);
    }
    gl_FragColor = color * opacity;
}
