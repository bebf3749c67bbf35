/*
 * Declares b_2 as a Validator subclass that adds no members.
 */
package ru.branora.a;

public class b_2 extends Validator {
}
