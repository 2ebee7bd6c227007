/*
 * Empty abstract class; AnnotationListBuilder takes it as its constructor parameter type.
 */
package vision.text.proto;

abstract class AnnotationTag {}
