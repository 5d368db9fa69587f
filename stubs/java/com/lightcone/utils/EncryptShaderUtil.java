package com.lightcone.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the loader library that reads the app's shaders and bundled files: it reads raw
 * resources and assets as they are, with no decoding.
 */
public final class EncryptShaderUtil {
    public static final EncryptShaderUtil instance = new EncryptShaderUtil();
    private Context context;

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getShaderStringFromRaw(int rawId) {
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public String getShaderStringFromAsset(String path) {
        byte[] data = getBinFromAsset(path);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public byte[] getBinFromAsset(String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
