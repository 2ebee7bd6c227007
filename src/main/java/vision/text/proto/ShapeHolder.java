/*
 * Empty abstract class with no members, adding no state or behavior.
 */
package vision.text.proto;

abstract class ShapeHolder {}
