/*
 * A checked exception whose constructor hands its message to Exception.
 */
package ru.branora.a;

public class d_2 extends Exception {
    public d_2(String message, int code) {
        super(message);
    }
}
