/*
 * Empty abstract type naming the parameter of ScoreBuilder's constructor.
 */
package vision.text.proto;

abstract class FeatureHolder {}
