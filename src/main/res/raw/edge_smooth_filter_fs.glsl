// Smooths the mask along the edge: Gaussian line average of inputImageTexture in the tangent
// direction read from inputImageTexture2 (rg = tangent * 0.5 + 0.5, b = anisotropy).
precision mediump float;
varying highp vec2 textureCoordinate;
varying highp vec2 textureCoordinate2;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform vec2 size;

void main() {
    vec3 field = texture2D(inputImageTexture2, textureCoordinate2).rgb;
    highp vec2 dir = (field.rg * 2.0 - 1.0) / size;
    vec4 center = texture2D(inputImageTexture, textureCoordinate);
    vec4 sum = center;
    float total = 1.0;
    for (int i = 1; i <= 4; i++) {
        float s = float(i);
        float w = exp(-s * s / 8.0);
        sum += (texture2D(inputImageTexture, textureCoordinate + dir * s)
              + texture2D(inputImageTexture, textureCoordinate - dir * s)) * w;
        total += 2.0 * w;
    }
    gl_FragColor = mix(center, sum / total, field.b);
}
