/*
 * Empty abstract class serving as LabelBuilder's constructor parameter type.
 */
package vision.text.proto;

abstract class LabelTagB {}
