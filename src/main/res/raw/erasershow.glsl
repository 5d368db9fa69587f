// Shows the input image (inputImageTexture) where the eraser mask (inputImageTexture2) keeps it.
// isRestore: erased parts show as a faint red ghost, so they can be found and restored.
// isSelect: the kept part is tinted blue.
precision mediump float;
varying highp vec2 textureCoordinate;
varying highp vec2 textureCoordinate2;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform int isRestore;
uniform int isSelect;

void main() {
    vec4 img = texture2D(inputImageTexture, textureCoordinate);
    float m = texture2D(inputImageTexture2, textureCoordinate2).a;
    vec4 color = img * m;
    if (isSelect == 1) {
        color.rgb = mix(color.rgb, vec3(0.0, 0.0, color.a), 0.3);
    }
    if (isRestore == 1) {
        color += vec4(mix(img.rgb, vec3(img.a, 0.0, 0.0), 0.5), img.a) * 0.4 * (1.0 - m);
    }
    gl_FragColor = color;
}
