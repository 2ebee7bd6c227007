/*
 * Empty abstract class with no members; it cannot be instantiated directly.
 */
package vision.text.proto;

abstract class ModelTag {}
