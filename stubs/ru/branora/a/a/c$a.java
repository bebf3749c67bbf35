// Stand-in for the program's string holder: hands its argument back unchanged, decodes nothing.
package ru.branora.a.a;

public class c$a {
    public static String n(String s) {
        return s;
    }
}
