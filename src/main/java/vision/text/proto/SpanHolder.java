/*
 * Empty abstract type naming the parameter of QuadBuilder's constructor.
 */
package vision.text.proto;

abstract class SpanHolder {}
