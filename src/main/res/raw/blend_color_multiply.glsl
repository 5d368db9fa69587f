// Blends the (premultiplied) texture over the solid backdrop colour. Multiply: backdrop * texture.
precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec4 color;
uniform float opacity;

void main() {
    vec4 t = texture2D(inputImageTexture, textureCoordinate);
    vec3 s = t.rgb / max(t.a, 0.0001);
    vec3 r = color.rgb * s;
    gl_FragColor = vec4(mix(color.rgb, r, t.a), 1.0) * opacity;
}
