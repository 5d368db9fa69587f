// Gaussian smoothing of the structure tensor over kRadius pixels (9x9 taps spaced kRadius/4).
// The tensor encoding is affine, so the encoded values are averaged directly.
precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float kRadius;
uniform vec2 size;

void main() {
    highp vec2 stride = kRadius / (4.0 * size);
    vec4 sum = vec4(0.0);
    float total = 0.0;
    for (int y = -4; y <= 4; y++) {
        for (int x = -4; x <= 4; x++) {
            vec2 o = vec2(float(x), float(y));
            float w = exp(-dot(o, o) / 8.0);
            sum += texture2D(inputImageTexture, textureCoordinate + o * stride) * w;
            total += w;
        }
    }
    gl_FragColor = sum / total;
}
