/*
 * Pairs an analytics parameter key with a Serializable value, and holds shared key strings, screen
 * names and two ready-made "method" parameters. The create overloads box the primitive they
 * receive, so a Param's value is a Boolean, Long, Double or String. Both fields are public and
 * final, so a built Param never changes which key or value object it holds.
 */
package com.sellalin.elegant.coinalarm.Utils.Firebase;

import java.io.Serializable;

public class Param {

    public static final String DESCRIPTION = "description";
    public static final String COUNT = "count";
    public static final String COEFFICIENT = "coefficient";
    public static final String POSITION = "position";
    public static final String IS_MATCH = "is_match";
    public static final String DO_NOT_SHOW_AGAIN = "do_not_show_again";

    public static final String SCREEN_TAB_SEARCH = "tab_search";
    public static final String SCREEN_SYMPATHY = "sympathy";
    public static final String SCREEN_MY_PROFILE = "my_profile";
    public static final String SCREEN_PROFILE = "profile";
    public static final String SCREEN_REG = "login";
    public static final String SCREEN_NAME = "screen_name";
    public static final String SCREEN_CONFIRM = "confirmation";

    /**
     * Both constants share the key "method" and differ only in their value, so a receiver tells
     * them apart by value.
     */
    public static final Param METHOD_SWIPE_MENU = create("method", "swipe_menu");
    public static final Param METHOD_CONTEXT_MENU = create("method", "context_menu");

    public final String key;
    public final Serializable value;

    /**
     * Accepts any Serializable, including null; nothing here checks the key or the value.
     */
    public Param(String key, Serializable value) {
        this.key = key;
        this.value = value;
    }

    public static Param createSource(String source){
        return create("source", source);
    }

    /**
     * The boolean is autoboxed, so the stored value is a Boolean.
     */
    public static Param create(String key, boolean value){
        return new Param(key, value);
    }

    /**
     * An int argument widens to this overload, so create("count", 5) stores Long 5, not Integer 5.
     */
    public static Param create(String key, long value){
        return new Param(key, value);
    }

    /**
     * A float argument widens to this overload, so create("coefficient", 1.5f) stores Double 1.5.
     */
    public static Param create(String key, double value){
        return new Param(key, value);
    }

    public static Param create(String key, String value){
        return new Param(key, value);
    }
}
