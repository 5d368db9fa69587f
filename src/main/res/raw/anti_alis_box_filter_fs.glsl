// Anti-aliasing: 3x3 tent-weighted box filter (1 2 1) over the target size in pixels.
precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec2 size;

void main() {
    highp vec2 texel = 1.0 / size;
    vec4 sum = vec4(0.0);
    for (int y = -1; y <= 1; y++) {
        for (int x = -1; x <= 1; x++) {
            float w = (2.0 - abs(float(x))) * (2.0 - abs(float(y)));
            sum += texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * texel) * w;
        }
    }
    gl_FragColor = sum / 16.0;
}
