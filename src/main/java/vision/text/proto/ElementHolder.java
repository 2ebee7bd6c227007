/*
 * Empty abstract type naming the parameter of ListBuilder's constructor.
 */
package vision.text.proto;

abstract class ElementHolder {}
