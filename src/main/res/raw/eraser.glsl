// One eraser brush stamp: reads the mask (inputImageTexture2) and writes the updated mask.
// mode 0 erases (mask alpha down), mode 1 restores the input image (inputImageTexture).
// radius is a fraction of the width, ratio = width / height, currPoint in texture coordinates.
// smart limits the stamp to pixels whose colour is close to the colour under the brush centre.
precision mediump float;
varying highp vec2 textureCoordinate;
varying highp vec2 textureCoordinate2;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform highp vec2 currPoint;
uniform float radius;
uniform float ratio;
uniform float hardness;
uniform float alpha;
uniform int smart;
uniform int mode;

void main() {
    vec4 src = texture2D(inputImageTexture, textureCoordinate);
    vec4 mask = texture2D(inputImageTexture2, textureCoordinate2);
    highp vec2 d = textureCoordinate - currPoint;
    float dist = length(vec2(d.x, d.y / ratio));
    float w = clamp((radius - dist) / max(radius * (1.0 - hardness), 0.0001), 0.0, 1.0) * alpha;
    if (smart == 1) {
        vec3 center = texture2D(inputImageTexture, currPoint).rgb;
        w *= 1.0 - smoothstep(0.15, 0.35, distance(src.rgb, center));
    }
    if (mode == 0) {
        gl_FragColor = mask * (1.0 - w);
    } else {
        gl_FragColor = mix(mask, vec4(src.rgb, 1.0), w);
    }
}
