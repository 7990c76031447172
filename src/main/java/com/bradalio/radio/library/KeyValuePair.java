/*
 * Pairs a public string key with a value; Firebase mapping ignores extra properties.
 */
package com.bradalio.radio.library;

@com.google.firebase.database.IgnoreExtraProperties
public class KeyValuePair {

    public String key;
    public String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
