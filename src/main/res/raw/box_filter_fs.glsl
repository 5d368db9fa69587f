// 5x5 box blur of the mask; size is the target size in pixels.
precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec2 size;

void main() {
    highp vec2 texel = 1.0 / size;
    vec4 sum = vec4(0.0);
    for (int y = -2; y <= 2; y++) {
        for (int x = -2; x <= 2; x++) {
            sum += texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * texel);
        }
    }
    gl_FragColor = sum / 25.0;
}
