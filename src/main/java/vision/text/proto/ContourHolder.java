/*
 * Empty abstract type naming the parameter of PolygonBuilder's constructor.
 */
package vision.text.proto;

abstract class ContourHolder {}
