// Stand-in for the program's string holder: hands its argument back unchanged, decodes nothing.
package ru.branora.a.a;

public class c$d {
    public static String c(String s) {
        return s;
    }
}
