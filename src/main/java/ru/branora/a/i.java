/*
 * Declares i as a subclass of f that adds no members.
 */
package ru.branora.a;

public class i extends f {
}
