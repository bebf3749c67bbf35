// Stand-in for the program's string holder: hands its argument back unchanged, decodes nothing.
package ru.branora.a.d;

public class e {
    public static String T(String s) {
        return s;
    }
}
