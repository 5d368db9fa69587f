// Edge tangent from the smoothed structure tensor: eigenvector of the smaller eigenvalue.
// Out: rg = tangent * 0.5 + 0.5, b = anisotropy (0 flat .. 1 clear edge).
precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;

void main() {
    vec3 t = texture2D(inputImageTexture, textureCoordinate).rgb;
    float e = t.r;
    float g = t.g;
    float f = t.b * 2.0 - 1.0;
    float root = sqrt((e - g) * (e - g) + 4.0 * f * f);
    float l1 = 0.5 * (e + g + root);
    float l2 = 0.5 * (e + g - root);
    vec2 v = vec2(l1 - e, -f);
    vec2 tangent = length(v) > 0.0 ? normalize(v) : vec2(0.0, 1.0);
    float anisotropy = l1 + l2 > 0.0 ? (l1 - l2) / (l1 + l2) : 0.0;
    gl_FragColor = vec4(tangent * 0.5 + 0.5, anisotropy, 1.0);
}
