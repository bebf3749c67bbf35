// Stand-in for the program's string holder: hands its argument back unchanged, decodes nothing.
package ru.branora.a.c;

public class c$c {
    public static String P(String s) {
        return s;
    }
}
