/*
 * Empty abstract class with no fields or methods, usable only as a type or superclass.
 */
package vision.text.proto;

abstract class OptionTag {}
