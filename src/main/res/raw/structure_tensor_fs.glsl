// Structure tensor of the mask alpha from Sobel gradients.
// Out: r = gx*gx, g = gy*gy, b = gx*gy * 0.5 + 0.5 (gradients scaled into [-1,1]).
precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec2 size;

float a(float x, float y) {
    return texture2D(inputImageTexture, textureCoordinate + vec2(x, y) / size).a;
}

void main() {
    float gx = (a(1.0, -1.0) + 2.0 * a(1.0, 0.0) + a(1.0, 1.0)
              - a(-1.0, -1.0) - 2.0 * a(-1.0, 0.0) - a(-1.0, 1.0)) * 0.25;
    float gy = (a(-1.0, 1.0) + 2.0 * a(0.0, 1.0) + a(1.0, 1.0)
              - a(-1.0, -1.0) - 2.0 * a(0.0, -1.0) - a(1.0, -1.0)) * 0.25;
    gl_FragColor = vec4(gx * gx, gy * gy, gx * gy * 0.5 + 0.5, 1.0);
}
