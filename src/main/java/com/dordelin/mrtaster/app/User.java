package com.dordelin.mrtaster.app;

/**
 * The signed-in user. G loads these fields from the preferences at start; LoginActivity and
 * MainActivity.dialogLogout write them back.
 */
public class User {
    public static boolean isLogin = false;
    public static String token = "";
    public static String name = "";
    public static String mobile = "";
    public static String avatar = "";
}
