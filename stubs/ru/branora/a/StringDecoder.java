// Stand-in for the program's string holder: hands its argument back unchanged, decodes nothing.
package ru.branora.a;

public class StringDecoder {
    public static String decode(String s) {
        return s;
    }
}
