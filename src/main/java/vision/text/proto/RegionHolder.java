/*
 * Empty abstract type naming the parameter of LineBuilder's constructor.
 */
package vision.text.proto;

abstract class RegionHolder {}
