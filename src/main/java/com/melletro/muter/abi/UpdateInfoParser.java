package com.melletro.muter.abi;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** Reads the back-end's update announcement (JSON); null for an empty answer. */
public class UpdateInfoParser {
    private static final UpdateInfoParser INSTANCE = new UpdateInfoParser();

    public static UpdateInfoParser getInstance() {
        return INSTANCE;
    }

    public UpdateInfo parse(InputStream in) {
        return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), UpdateInfo.class);
    }
}
