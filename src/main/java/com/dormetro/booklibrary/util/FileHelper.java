/*
 * Saves and loads single objects as UTF-8 JSON files in the app's private files directory using
 * Gson. Reading returns null when the file is missing or cannot be parsed. Writing replaces the
 * whole file and only logs failures, so callers get no signal when a save did not happen.
 */
package com.dormetro.booklibrary.util;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * 读写保存在应用目录下的 JSON 文件。
 */
public class FileHelper {

    public static <T> T readObjectFromJsonFile(Context context, String fileName, Class<T> cls) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            return null;
        }
        // try-with-resources closes the stream even when Gson throws.
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            return new Gson().fromJson(reader, cls);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void writeObjectToJsonFile(Context context, String fileName, Object object) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(context.getFilesDir(), fileName)), "UTF-8")) {
            new Gson().toJson(object, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
