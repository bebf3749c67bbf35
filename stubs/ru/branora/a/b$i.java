// Stand-in for the program's string holder: hands its argument back unchanged, decodes nothing.
package ru.branora.a;

public class b$i {
    public static String t(String s) {
        return s;
    }
}
