// Stand-in for the program's string holder: hands its argument back unchanged, decodes nothing.
package ru.branora.a.c;

public class b$a {
    public static String R(String s) {
        return s;
    }
}
