/*
 * Empty abstract class with no members; usable only as a type or superclass.
 */
package vision.text.proto;

abstract class TagMarker {}
