/*
 * Declares g as a subclass of f that adds no members.
 */
package ru.branora.a;

public class g extends f {
}
