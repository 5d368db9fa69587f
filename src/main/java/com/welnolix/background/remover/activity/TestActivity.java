/*
 * Developer screen with one button. The button reads a JSON array of event names from the app's
 * assets and prints generated Java methods to standard output.
 */
package com.welnolix.background.remover.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;

import com.welnolix.background.remover.binding.TestActivityBinding;
import com.welnolix.background.remover.util.FileUtils;

import java.util.List;

public class TestActivity extends AppCompatActivity {

    private TestActivityBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = TestActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.gaGenerator.setOnClickListener(this::generateGaEvents);
    }

    // Prints a GaManager method stub for every event name listed in ga_test.json.
    public void generateGaEvents(View v) {
        String text = FileUtils.readAssetText("ga_test.json");
        // The asset must hold a JSON array of strings, and each string fills all three
        // placeholders.
        List<String> contentList = JSON.parseArray(text, String.class);
        StringBuilder sb = new StringBuilder();
        for (String s : contentList) {
            // For example, the name open_edit yields a method open_edit() that sends event
            // "open_edit" and returns "open_edit".
            sb.append(String.format("public static String %s() {\n" +
                "            GaManager.sendEvent(C, \"%s\");\n" +
                "            return  \"%s\";\n" +
                "        }\n", s, s, s));
        }
        // The text is only printed, not saved; on Android, System.out output ends up in the device
        // log.
        System.out.print(sb.toString());
    }


}
