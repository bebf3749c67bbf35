// Stand-in for the program's string holder: hands its argument back unchanged, decodes nothing.
package ru.branora.a.b;

public class b$d {
    public static String w(String s) {
        return s;
    }
}
