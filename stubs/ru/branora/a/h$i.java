// Stand-in for the program's string holder: hands its argument back unchanged, decodes nothing.
package ru.branora.a;

public class h$i {
    public static String C(String s) {
        return s;
    }
}
