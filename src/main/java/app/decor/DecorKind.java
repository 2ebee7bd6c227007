/*
 * Fixed set of three decoration kinds, with no data or behaviour of their own.
 */
package app.decor;

public enum DecorKind {
    GLITTER,
    BUBBLE,
    BLOSSOM
}
