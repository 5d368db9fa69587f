// Replaces the colour with overColor, keeping the input's alpha (premultiplied output).
precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec4 overColor;

void main() {
    float a = texture2D(inputImageTexture, textureCoordinate).a * overColor.a;
    gl_FragColor = vec4(overColor.rgb * a, a);
}
