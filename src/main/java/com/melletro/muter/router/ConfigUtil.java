package com.melletro.muter.router;

/**
 * The values that the router's links carry, by name. No remote settings are served to this build, so a
 * name is its own value: CommonData's page addresses are both the name and the address.
 */
public class ConfigUtil {
    public static String getConfig(String name) {
        return name;
    }
}
